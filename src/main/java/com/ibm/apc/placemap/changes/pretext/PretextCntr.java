package com.ibm.apc.placemap.changes.pretext;

import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

/**
 * This is the pretext for Cntr objects.
 *
 */
public interface PretextCntr extends Pretext {
	/**
	 * Return the owning name.
	 *
	 * @return the owner name
	 */
	public PrimName<PrimCntr> getOwningName();
}
