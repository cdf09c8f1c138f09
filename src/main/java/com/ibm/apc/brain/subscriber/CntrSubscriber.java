/*
 * Exposes the collection of containers known to an implementer.
 */
package com.ibm.apc.brain.subscriber;

import com.ibm.apc.placemap.artefacts.Cntr;

import java.util.Collection;

public interface CntrSubscriber {
	Collection<Cntr> getCntrList();
}
