package com.ibm.apc.brain.mapping;

import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.demand.Demand;

/**
 * Shifts the load that a load distribution left unassigned onto the
 * application instances that still have room for it: on every node in use,
 * each instance's demand is raised as far as its group's capped demand, the
 * thickness limits and the node packer allow. No demand is lowered.
 */
public class LoadShifter {

	/**
	 * @param pretext receives every change made.
	 */
	public void shiftLoad(PlaceMapInside map, Pretext pretext) {
		Demand ld = map.getExtantDemands().getDrivingLDdemand();
		for (CntrInstance blci : map.getCntrInstBottomList()) {
			if (!map.isInMaintenanceMode(blci.getInstName()) && !map.isIgnored(blci.getInstName())) {
				map.assignAsMuchDemandAsPossible(blci, ld, pretext);
			}
		}
	}
}
