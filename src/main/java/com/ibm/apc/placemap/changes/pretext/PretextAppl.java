package com.ibm.apc.placemap.changes.pretext;

import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;

/**
 * This is the pretext for Appl objects.
 *
 */
public interface PretextAppl extends Pretext {
	/**
	 * Return the owning name.
	 *
	 * @return the owner name
	 */
	public PrimName<PrimAppl> getOwningName();
}
