/*
 * Provides the long-running kind of application instance, adding only a copy method to its
 * abstract base.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.artefacts.ApplInstanceLongRunning;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

public class ApplInstanceLongRunningImpl extends ApplInstanceAbstractImpl implements ApplInstanceLongRunning {
	private static final long serialVersionUID = 2135465281234567890L;

	protected ApplInstanceLongRunningImpl(PrimName<PrimAppl> primName, PrimInstName<PrimCntr> containingInstName, PrimInstName<PrimAppl> instName, Demands demands, float thicknessLimit, PrimInstName<PrimCntr> pinToPrimInstName, Object blindObject) {
		super(primName, containingInstName, instName/*name*/, demands, thicknessLimit, pinToPrimInstName, blindObject);
	}

	@Override
	public ApplInstanceLongRunningImpl dup() {
		// The copy gets deep-copied demands, so changing them leaves the original alone, and it is
		// re-pinned to the same target through the constructor. The input-map flag is not a
		// constructor argument, so it is set afterwards.
		ApplInstanceLongRunningImpl dupLongRunningAI = new ApplInstanceLongRunningImpl(getPrimName(), getContainingInstName(), getInstName(), getDemands().deepCopy(), getThicknessLimit(), pinnedToWhat(), getBlindObject());
		dupLongRunningAI.setWasInInputMap(this.wasInInputMap());
		return dupLongRunningAI;
	}
	
}
