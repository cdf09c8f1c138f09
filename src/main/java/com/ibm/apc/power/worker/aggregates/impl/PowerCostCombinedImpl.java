package com.ibm.apc.power.worker.aggregates.impl;

import com.ibm.apc.brain.mapping.CapacityHelpers;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.power.cost.PowerCostFunction;
import com.ibm.apc.power.worker.aggregates.PowerCostCombined;
import com.ibm.apc.supermap.SuperMap;

import java.util.Comparator;
import java.util.TreeSet;

public class PowerCostCombinedImpl implements PowerCostCombined {

	/*package*/ static class BLCIWithPower {
		final PowerCostFunction pcf; //cache this, for later use
		final CntrInstance blci; //easy retrieval later
		final float averageCost;
		final float capacity;
		
		/**
		 * Average cost is the full-load cost per unit of capacity: a cost of 200 at capacity 100
		 * gives 2.0. A capacity of 0 makes this NaN or infinite.
		 */
		private BLCIWithPower(PlaceMap pm, PowerCostFunction pcf, CntrInstance blci) {
			this.blci = blci;
			this.pcf = pcf;
			capacity = CapacityHelpers.getEffectiveCapacity(pm, blci, pm.getExtantDemands().getDrivingLDdemand());
			averageCost = pcf.totalCost(capacity)/capacity;
		}
	}
	
	
	/**
	 * Cheapest per unit first. Float.compare puts NaN and infinite averages after every finite
	 * one. The name tie-break keeps two nodes with equal averages as separate entries.
	 */
	final TreeSet<BLCIWithPower> blcis = GenericsHelpers.newTreeSet(
			new Comparator<BLCIWithPower>() {
				public int compare(BLCIWithPower o1, BLCIWithPower o2) {
					int ret = Float.compare(o1.averageCost, o2.averageCost);
					
					if (0==ret) ret = o1.blci.getInstName().compareTo(o2.blci.getInstName());
					return ret;
				}});
		
	
	/**
	 * All we want from a SuperMap is the ability to get a CntrInst after, so we can ask it for its
	 * capacity, and the extant demand representing its trajectory
	 * @param superMap Really, we only want to look at the map
	 */
	public PowerCostCombinedImpl(SuperMap superMap) {
		// Every bottom node needs an entry in the per-node cost map, which must be set beforehand;
		// a missing entry leaves pcf null and totalCost fails.
		for (CntrInstance cntrInst : superMap.getPlaceMap().getCntrInstBottomList()) {
			blcis.add(
					new BLCIWithPower(
							superMap.getPlaceMap(), 
							superMap.getPerNodeCostFunction().get(cntrInst.getInstName()), 
							cntrInst));
		}
	}

	/**
	 * Each non-ignored node is costed at its full capacity, whatever the demand on it.
	 */
	public float getCost(PlaceMap pm) {
		float totalCost = 0;
		for (BLCIWithPower bwp : blcis) {
			if (pm.isIgnored(bwp.blci.getInstName())) continue;
			
			totalCost += bwp.pcf.totalCost(bwp.capacity);
		}
		
		return totalCost;
	}

	
	
	/**
	 * Nodes are filled cheapest first, and the slope of the node that reaches the demand is taken
	 * at its partial load: capacities 100 and 100 with demand 150 give the second node's
	 * derivative at 50. Ignored nodes are not skipped, and demand beyond all capacity gives 0.
	 */
	public float getDerivativeCostOfPower(PlaceMap pm, float allThePower) {
		//now work through the PowerCost instances until we have accumulated enough power
		float capacityCounter = 0;
		for (BLCIWithPower blci:blcis) {
			capacityCounter += blci.capacity;
			if (capacityCounter>=allThePower) {
				return blci.pcf.derivative(allThePower - (capacityCounter - blci.capacity));
			}
		}
		
		return 0;
	}
	
	/**
	 * Full cost of each filled node plus the partial cost of the last: with capacities 100 and 100
	 * and demand 150, that is cost(100) plus cost(50). Demand beyond all capacity gives the full
	 * cost of every node.
	 */
	public float getTotalCost(PlaceMap pm, float allThePower) {
		float totalCost = 0;
		float capacityCounter = 0;
		for (BLCIWithPower blci:blcis) {
			// Only reached on the first pass, when allThePower is zero or less, giving 0.
			if (capacityCounter>=allThePower) {
				//done
				return totalCost;
			}
			capacityCounter += blci.capacity;
			
			if (capacityCounter>=allThePower) {
				//done
				totalCost += blci.pcf.totalCost(allThePower - (capacityCounter - blci.capacity));
				return totalCost;
			}
			totalCost += blci.pcf.totalCost(blci.capacity);
		}
		
		return totalCost;
	}

	/**
	 * Sums the cheapest non-ignored nodes while they stay below allThePower and stops at the first
	 * that would reach it: capacities 100, 100 and 100 with demand 250 give 200.
	 */
	public float getCapacityAfterRemovingBestNode(PlaceMap pm, float allThePower) {
		//now work through the PowerCost instances until we have enough capacity
		float capacityCounter = 0;
		for (BLCIWithPower blci:blcis) {
			if (pm.isIgnored(blci.blci.getInstName())) continue;
			
			if ((capacityCounter+blci.capacity)>=allThePower) {
				break;
			}
			capacityCounter += blci.capacity;
		}
		
		return capacityCounter;
	}
	
	/**
	 * The node set is rebuilt on each call. The first in stoppability order is returned, or null
	 * when no node qualifies.
	 */
	public CntrInstance getBestBLCIToRemove(PlaceMapInside mapM) {
		NodesSortedByStoppability nodesSortedByStoppability = new NodesSortedByStoppability(mapM, this);
		CntrInstance ret = null;
		
		if (nodesSortedByStoppability.nodesInOrderOfExamination.size()>0) {
			NodesSortedByStoppability.MaxStoppingUtilityHelper samSam = nodesSortedByStoppability.nodesInOrderOfExamination.first();
			ret = samSam.cntrInst;
		} else 
			ret = null;
		
		return ret;
	}
}
