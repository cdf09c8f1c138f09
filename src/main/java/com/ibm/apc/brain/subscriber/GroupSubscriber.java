/*
 * Exposes the application group names and how many there are.
 */
package com.ibm.apc.brain.subscriber;

import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.util.Collection;

public interface GroupSubscriber {
	int howManyApplGroups();
	Collection<PrimName<PrimGrup>> getApplGroupList();
}
