package com.ibm.apc.power.worker.aggregates;

import com.ibm.apc.placemap.PlaceMap;

//ToDo: We should have an interface and Impl, so that according to given parameters, you will get back the most suitable Impl 
public interface PowerCostCombined {
	/**
	 * getCost takes no power figure; the other three size their answer against allThePower, the
	 * total demand to be covered.
	 */
	public float getCost(PlaceMap pm);
	
	public float getTotalCost(PlaceMap pm, float allThePower);
	
	public float getDerivativeCostOfPower(PlaceMap pm, float allThePower);
	
	public float getCapacityAfterRemovingBestNode(PlaceMap pm, float allThePower);
}
