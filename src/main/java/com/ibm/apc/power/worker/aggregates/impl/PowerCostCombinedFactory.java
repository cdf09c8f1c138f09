package com.ibm.apc.power.worker.aggregates.impl;

import com.ibm.apc.power.worker.aggregates.PowerCostCombined;
import com.ibm.apc.supermap.SuperMap;

//ToDo: Plug in a smarter mechanism for selecting this...
@SuppressWarnings("unused")
public class PowerCostCombinedFactory {
	
	private PowerCostCombinedFactory() {
		//no op
	}
	
	/**
	 * Always returns a PowerCostCombinedImpl; HomogeneousAllCostCombined is never chosen here.
	 */
	static public PowerCostCombined getPowerCostCombined(SuperMap superMap) {
		return new PowerCostCombinedImpl(superMap);
	}
}
