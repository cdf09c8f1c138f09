package com.ibm.apc.placemap.changes.pretext;

import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

/**
 * This is the pretext for Cntr Inst objects.
 *
 */
public interface PretextCntrInst extends Pretext {
	/**
	 * Return the owning name.
	 *
	 * @return the owner name
	 */
	public PrimInstName<PrimCntr> getOwningName();
}
