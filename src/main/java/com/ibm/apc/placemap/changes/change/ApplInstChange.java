package com.ibm.apc.placemap.changes.change;

import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;

/**
 * This is the base definition for a change that the driver needs to perform on
 * the Placement Map for an Appl-Inst.
 *
 */
public interface ApplInstChange<I, P> extends Change<PrimName<PrimAppl>, PrimInstName<PrimAppl>, I, P> {
	// nothing to see here
}
