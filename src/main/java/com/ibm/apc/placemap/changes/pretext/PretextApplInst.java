package com.ibm.apc.placemap.changes.pretext;

import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.type.PrimAppl;

/**
 * This is the pretext for Appl Inst objects.
 *
 */
public interface PretextApplInst extends Pretext {
	/**
	 * Return the owning name.
	 *
	 * @return the owner name
	 */
	public PrimInstName<PrimAppl> getOwningName();
}
