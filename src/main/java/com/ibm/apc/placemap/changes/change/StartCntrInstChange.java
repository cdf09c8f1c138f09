package com.ibm.apc.placemap.changes.change;

import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

/**
 * This is the definition for a change that the driver needs to perform on the
 * Placement Map to start a Cntr-Inst.
 *
 */
public interface StartCntrInstChange extends CntrInstChange<CntrInstance, Void> {
	/**
	 * Gives the name of the Cntr instance that contains this instance.
	 * @return name of parent
	 */
	public PrimInstName<PrimCntr> getContainingCntrInstName();
}
