/*
 * Defines the callbacks a placement map sends to its listeners. setMap binds the map, and each
 * creation, property change or removal of an application or container instance is announced twice,
 * before and after it happens. A listener that indexes instances by their properties can drop them
 * in the first call and reinsert them in the second.
 */
package com.ibm.apc.brain.subscriber;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;

public interface Subscriber {
	void setMap(PlaceMapInside map);
	String getSubsName();
	void instAboutToBeCreated(ApplInstance elem);
	void instHasBeenCreated(ApplInstance elem);
	void instPropertiesAboutToChange(ApplInstance elem);
	void instPropertiesHaveChanged(ApplInstance elem);
	void instAboutToBeRemoved(ApplInstance elem);
	void instHasBeenRemoved(ApplInstance elem);
	void instAboutToBeCreated(CntrInstance elem);
	void instHasBeenCreated(CntrInstance elem);
	void instPropertiesAboutToChange(CntrInstance elem);
	void instPropertiesHaveChanged(CntrInstance elem);
	void instAboutToBeRemoved(CntrInstance elem);
	void instHasBeenRemoved(CntrInstance elem);
}
