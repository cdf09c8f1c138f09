/*
 * Supplies one application name, typed by the primitive application type.
 */
package com.ibm.apc.brain.subscriber;

import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;

public interface SmallestApplSubscriber {
	PrimName<PrimAppl> getLIDsmallestApplInList();
}
