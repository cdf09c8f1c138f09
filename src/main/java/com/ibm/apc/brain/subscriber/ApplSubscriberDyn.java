/*
 * A map subscriber that also answers per-application queries and returns the application
 * collection.
 */
package com.ibm.apc.brain.subscriber;

import com.ibm.apc.placemap.artefacts.Appl;

import java.util.Collection;

public interface ApplSubscriberDyn extends Subscriber {
	int howManyNeeded(Appl elem);
	boolean anyAppls();
	Collection<Appl> getApplList();
}
