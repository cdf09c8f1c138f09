/*
 * Supplies a list of bottom-level container instances.
 */
package com.ibm.apc.brain.subscriber;

import com.ibm.apc.placemap.artefacts.CntrInstance;

import java.util.List;

public interface NodeSubscriber {
	List<CntrInstance> getCntrInstsBottomList();
}
