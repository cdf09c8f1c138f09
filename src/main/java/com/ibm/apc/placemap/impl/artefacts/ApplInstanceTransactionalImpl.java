/*
 * Provides the transactional kind of application instance; it differs from the long-running kind
 * only in its class and the interface it implements.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.artefacts.ApplInstanceTransactional;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

public class ApplInstanceTransactionalImpl extends ApplInstanceAbstractImpl implements ApplInstanceTransactional {
	private static final long serialVersionUID = 1238640379832148659L;
	
	protected ApplInstanceTransactionalImpl(PrimName<PrimAppl> primName, PrimInstName<PrimCntr> containingInstName, PrimInstName<PrimAppl> instName, Demands demands,  float thicknessLimit, PrimInstName<PrimCntr> pinToPrimInstName, Object blindObject) {
		super(primName, containingInstName, instName/*name*/, demands, thicknessLimit, pinToPrimInstName, blindObject);
	}
	
	@Override
	public ApplInstanceTransactionalImpl dup() {
		// Builds a copy with its own deep-copied demands and the same names, thickness limit, pin
		// target and blind object. The input-map flag is carried over separately because the
		// constructor does not take it.
		ApplInstanceTransactionalImpl dupTransactionalAI = new ApplInstanceTransactionalImpl(getPrimName(), getContainingInstName(), getInstName(), getDemands().deepCopy(), getThicknessLimit(), pinnedToWhat(), getBlindObject());
		dupTransactionalAI.setWasInInputMap(this.wasInInputMap());
		return dupTransactionalAI;
	}
	
}
