package com.ibm.apc.placemap.changes.change;

import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

/**
 *
 * This is the Cntr Instance Change interface. The possible change types inside
 * are documented also on the ChangeType obj. 
 *
 */
public interface CntrInstChange<I, P> extends Change<PrimName<PrimCntr>, PrimInstName<PrimCntr>, I, P> {
	// nothing to see here
}
