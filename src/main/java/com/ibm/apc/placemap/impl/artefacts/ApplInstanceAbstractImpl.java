/*
 * Holds the state shared by application instances. The superclass keeps the names, the containing
 * instance and the demands. This level adds a thickness limit that can be changed later, plus the
 * pin target and blind object set at construction.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

public abstract class ApplInstanceAbstractImpl extends PrimInstanceAbstractImpl<PrimAppl> implements ApplInstance {
	private static final long serialVersionUID = 3794659855950765062L;

	private float thicknessLimit;
	
	protected ApplInstanceAbstractImpl(PrimName<PrimAppl> primName, PrimInstName<PrimCntr> containingInstName, PrimInstName<PrimAppl> instName, Demands demands, float thicknessLimit, PrimInstName<PrimCntr> pinToPrimInstName, Object blindObject) {
		// Note the argument order: the instance name goes to the superclass as its name, and the
		// application name goes as its prim name.
		super(instName/* name*/, primName, containingInstName, demands);
		this.thicknessLimit = thicknessLimit;
		this.pin(pinToPrimInstName);
		this.setBlindObject(blindObject);
	}

	@Override
	public float getThicknessLimit() {
		return this.thicknessLimit;
	}

	@Override
	public void setThicknessLimit(float limit) {
		this.thicknessLimit = limit;
	}

}
