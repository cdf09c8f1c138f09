package com.ibm.apc.power.worker.aggregates.impl;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.CntrInstance;

import java.util.Collection;
import java.util.SortedSet;

/**
 * 
 * Nodes ordered by how readily they can be stopped; should be made pluggable in due course
 * 
 *
 */
public class NodesSortedByStoppability {
	
	/**
	 * TODO: A dull little helper class.  Should probably be left in the dusty corner it lurks in, once we've 
	 * plugged in a "real" stoppability metric
	 */
	public static class MaxStoppingUtilityHelper
	implements Comparable<MaxStoppingUtilityHelper>
	{
		
		/**
		 * Identity of a helper is this node alone; equals, hashCode and the final tie-break all
		 * rest on it.
		 */
		public final CntrInstance cntrInst;
		
		/**
		 * Count of applications above the node, the things that would have to move before it can
		 * stop.
		 */
		public final int noInstances;
		
		public final float averageCost;
		
		public MaxStoppingUtilityHelper(CntrInstance cntrInst, int noInstances, float averageCost)
		{
			this.cntrInst = cntrInst;
			this.noInstances = noInstances;
			this.averageCost = averageCost;
		}
		
		public String toString()
		{
			return cntrInst +
				" [noInstances=" + noInstances + "] " +
				"[averageCost=" + averageCost + "]";
		}
		
		/**
		 * Basically we want something that depends only on the ID of the CntrInstance
		 */
		public int hashCode()
		{
			return cntrInst.hashCode();
		}
		
		/**
		 * Again, we must use the CntrInstance as a basis
		 * @param obj est la autre.
		 * @return True if they're the same (as per the CntrInstances, not as per ObjectIds)
		 */
		public boolean equals(Object obj)
		{
			boolean ret = false;
			
			if ((null == obj) || (!(obj instanceof MaxStoppingUtilityHelper)))
			{
				ret = false;
			}
			else
			{
				CntrInstance that = ((MaxStoppingUtilityHelper) obj).cntrInst;
				
				if ((null != that) && (this.cntrInst.equals(that)))
				{
					ret = true;
				}
			}//of else
			
			return ret;
		}//of equals
		
		/**
		 * Order is fewest instances first, then highest average cost, then instance name. Equal
		 * nodes compare as 0, so the TreeSet holds one helper per node.
		 */
		public int compareTo(MaxStoppingUtilityHelper that)
		{
			float diff;
			
			if (this.equals(that))
			{
				diff = 0;
			}
			else
			{
				//we want nodes that are likely to be easy to empty to sort earliest
				//so, we want
				// -nodes with lowest number of instances
				// -nodes with highest average cost

				//(If this is 2 times more expensive per Watt than the other, we would like 
				// to vacate it that much earlier)
				//We'd prefer to risk fewer app instances whilst doing so, so we look at number of instances first
				//Result: If this has fewer instances than that,  we should sort earlier, that is
				// this < that, so diff must be negative
				diff = this.noInstances - that.noInstances; 
				
				// Cost tie-break, e.g. this at 0.5 and that at 0.3 gives -0.2, so the dearer node
				// sorts first.
				if (0 == diff)
				{
					//now, the tie break: 
					//if this has a higher average energy price, we should evict it faster, that is,
					//it should sort earlier than that: diff (this-that) should be negative
					diff = that.averageCost - this.averageCost;
				}
				
				// Same count and same cost: the name keeps distinct nodes from colliding in the
				// TreeSet.
				if (0 == diff)
				{
					//so there are two with the same instances, and costing exactly the same.
					//Here you go, here's a tie-breaker.
					//TODO consider doing something duller, comparing InstIDs
					diff = this.cntrInst.getInstName().compareTo(that.cntrInst.getInstName());
				}
				
				//  The implementor must also ensure that the relation is transitive: 
				// (x.compareTo(y)>0 && y.compareTo(z)>0) implies x.compareTo(z)>0.
			}
			
			// diff is a float, so only its sign is passed back.
			return (diff < 0) ? -1 : ((diff > 0) ? 1 : 0);
		}//of compareTo
		
		
	}//of class MaxStoppingUtilityHelper
	
	/**
	 * Now that we have stopping utility helpers, let's keep them ordered.
	 */
	public SortedSet<MaxStoppingUtilityHelper> nodesInOrderOfExamination 
		= GenericsHelpers.newTreeSet();
	
	protected PlaceMapInside mapM;
	
	/**
	 * pcc.blcis arrives cheapest first, but the order kept here comes from compareTo alone. Each
	 * node is looked up by name in mapM.
	 */
	public NodesSortedByStoppability(PlaceMapInside mapM, PowerCostCombinedImpl pcc) {
		this.mapM = mapM;
		
		for (PowerCostCombinedImpl.BLCIWithPower blci : pcc.blcis) {
			//Filter criteria.  Do we want to examine this node for removal?
			if (shouldThisNodeBeAdded(mapM.getCntrInst(blci.blci.getInstName())))			
				nodeAfterHelper(
						mapM.getCntrInst(blci.blci.getInstName()), 
						nodesInOrderOfExamination,
						blci.averageCost);
		}//of for
		
	}//of constructor

	//note: a little dumb until we have a better way of judging a node's stoppability 
	//(e.g. for hint that will change)
	private Collection<MaxStoppingUtilityHelper> nodeAfterHelper(CntrInstance cntrInst, 
		Collection<MaxStoppingUtilityHelper> nodeUtilityOrdered, float averageCost) 
	{
		// A node that is already in the set is not added again.
		nodeUtilityOrdered.add(
				new MaxStoppingUtilityHelper(
						cntrInst, 
						mapM.getApplsAboveCntrInst(cntrInst).size(),//the number of things to be moved
						averageCost));
		
		return nodeUtilityOrdered;
	}// of nodeAfterHelper

	
	/**
	 * Filter function
	 * @param cntrInst The cntrInst under evaluation
	 * @return True if the node should be added to the collection we sort
	 */
	//if this is something we're likely to want to share, it'll go via an interface.  
	//But chances are, in due course, the stoppability mechanism & criteria will become fully pluggable,
	//and this will disappear.
	protected boolean shouldThisNodeBeAdded(CntrInstance cntrInst) {
		boolean ret = false;
		
		// Ignored nodes are never candidates; the others qualify only if they can be emptied,
		// disposable applications included.
		if (!mapM.isIgnored(cntrInst.getInstName())) ret = mapM.canEmptyBLCIIncludingDisposable(cntrInst);
		
		return ret;
	}
}
