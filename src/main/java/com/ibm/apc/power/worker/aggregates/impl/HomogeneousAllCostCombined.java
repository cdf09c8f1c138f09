package com.ibm.apc.power.worker.aggregates.impl;

import com.ibm.apc.brain.mapping.CapacityHelpers;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.power.cost.PowerCostFunction;
import com.ibm.apc.power.worker.aggregates.PowerCostCombined;

public class HomogeneousAllCostCombined implements PowerCostCombined {
	final PowerCostFunction pcf;
	final CntrInstance typicalNode;

	/**
	 * Every node is costed as if it were the first bottom container instance; an empty bottom list
	 * makes iterator().next() throw here.
	 */
	public HomogeneousAllCostCombined(PlaceMap pm, PowerCostFunction pcf) {
		this.pcf = pcf;
		
		//Check that whilst we are doing the cost calculations, we are dealing with a homogeneous collection of nodes
		//TODO
		
		typicalNode = pm.getCntrInstBottomList().iterator().next();
	}

	public float getCost(PlaceMap pm) {
		float totalCost = 0;
		//for each node in the pm
		for (CntrInstance node : pm.getCntrInstBottomList()) {
			// Ignored nodes add nothing to the cost.
			if (pm.isIgnored(node.getInstName())) continue;//nota bene
			//get the effective demand on that node
			//effective demand depends on the demand drivers for that node, dependent objects, client connections
			//ask the node/cntr instance for its effective demand
			float effDemand = CapacityHelpers.getEffectiveDemandInCntrInst(pm, node, pm.getExtantDemands().getDrivingLDdemand());
						
			//accrue that cost
			totalCost += pcf.totalCost(effDemand);
		}

		return totalCost;
	}

	
	/**
	 * Node count is the demand over one node's capacity, rounded up: 250 over 100 gives 3 nodes at
	 * about 83.3 each. Zero demand gives 0 nodes, and the guard keeps that from dividing by zero.
	 */
	public float getDerivativeCostOfPower(PlaceMap pm, float allThePower) {
		//find out how many nodes are turned on
		int noNodes = (int)Math.ceil((allThePower/CapacityHelpers.getEffectiveCapacity(pm, typicalNode, pm.getExtantDemands().getDrivingLDdemand())));
		
		//now work out the derivative power cost, assuming equal demand on each node
		float derivative = pcf.derivative(noNodes == 0 ? 0 : allThePower/noNodes);
		
		return derivative;
	}
	
	public float getTotalCost(PlaceMap pm, float allThePower) {
		//find out how many nodes are turned on
		int noNodes = (int)Math.ceil((allThePower/CapacityHelpers.getEffectiveCapacity(pm, typicalNode, pm.getExtantDemands().getDrivingLDdemand())));
		
		//now work out the total power cost, assuming equal demand on each node
		float totalCost = pcf.totalCost(noNodes == 0 ? 0 : allThePower/noNodes);
		
		// Each node carries the same share, so one node's cost times the count is the total.
		return totalCost*noNodes;
	}
	
	/**
	 * Capacity left after dropping one of the nodes needed: 250 over 100 needs 3, leaving 200.
	 * With allThePower 0 this returns minus one node's capacity.
	 */
	public float getCapacityAfterRemovingBestNode(PlaceMap pm, float allThePower) {
		//find out how many nodes are turned on
		int noNodes = (int)Math.ceil((allThePower/CapacityHelpers.getEffectiveCapacity(pm, typicalNode, pm.getExtantDemands().getDrivingLDdemand())));

		//now return the capacity for said number of nodes
		return (noNodes-1)*CapacityHelpers.getEffectiveCapacity(pm, typicalNode, pm.getExtantDemands().getDrivingLDdemand());
	}

}
