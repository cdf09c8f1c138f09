/*
 * Adds an application count and an application collection to the single application-name query.
 */
package com.ibm.apc.brain.subscriber;

import com.ibm.apc.placemap.artefacts.Appl;

import java.util.Collection;

public interface ApplSubscriber extends SmallestApplSubscriber {
	int howManyAppls();
	Collection<Appl> getApplList();
}
