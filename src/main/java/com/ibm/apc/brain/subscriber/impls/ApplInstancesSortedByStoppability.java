/*
 * Builds, for one node, a sorted set of the application instances on it that are not pinned and
 * not in maintenance mode. Instances whose stopping would breach an application's minimums sort
 * last. Within each group the rest sort by descending utility, then by the order they were
 * visited. setMap clears the set and walks every application group. For each group it resets the
 * group's removal support for this node, then asks the group for a utility for each eligible
 * instance. Applications are visited in reverse group-comparator order, and instances within each
 * application in driving-demand order.
 */
package com.ibm.apc.brain.subscriber.impls;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.brain.mapping.application.instances.CompareApplInstDemand;
import com.ibm.apc.brain.pinning.helpers.CompareMeAbstract;
import com.ibm.apc.brain.pinning.helpers.CompareMeLDdemandUtilityDescending;
import com.ibm.apc.brain.utility.GroupUtility;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Unpinned application instances on a node, sorted by how cheaply they can be stopped.
 */
public class ApplInstancesSortedByStoppability {

	protected final String name;
	protected PlaceMapInside map;
	
	/**
	 * Tree set ordered by each element's compareTo. Every element added is a
	 * CompareMeDescendingUtilityMinSat, so those elements compare only with each other.
	 */
	protected final Set<CompareMeAbstract> unpinnedInstances = GenericsHelpers.newTreeSet();
	
	protected final CntrInstance node;
	
	public ApplInstancesSortedByStoppability(final PlaceMapInside map, CntrInstance node, String subsName) {
		this(map, node, subsName, true);
	}
	
	private ApplInstancesSortedByStoppability(final PlaceMapInside map, CntrInstance node, String subsName, boolean notUsed) {
		this.name = subsName;
		this.node = node;
		setMap(map);
	}
	
	@Override
	public String toString() {
		StringBuffer unpinnedInstanceStrings = new StringBuffer(1024);
		for (CompareMeAbstract cma : unpinnedInstances) {
			// The cast holds because every element was added as that subclass.
			unpinnedInstanceStrings.append("[" + cma.inst + ":" + ((CompareMeDescendingUtilityMinSat)cma).utility.toStringShort() + "]" + PlaceConstants.NEWLINE);
		}
		return unpinnedInstanceStrings.toString();
	}

	private void setMap(PlaceMapInside map) {
		this.map = map;
		// Clearing first keeps instances from an earlier walk out of the rebuilt set.
		unpinnedInstances.clear();
		for (ApplGroupWrapper applGroup : map.getApplGroupWrapperList()) {
			recalculateForAllInstsInGroup(applGroup);
		}
	}
	
	// recalculate for ApplGroup located at target NODE
	private GroupUtility recalculateForAllInstsInGroup(ApplGroupWrapper applGroup) {
		
		// -- ApplInstance & ApplGroup mgmt --
		
		final PrimName<PrimGrup> groupName = applGroup.getName();
		// The index starts at the current set size, so order values stay increasing across groups.
		// With 4 elements already stored, this group's instances get 4, 5 and so on.
		int index = unpinnedInstances.size();	// running index
		// The reset comes before any considerRemovingInstance call for this group's instances on
		// this node.
		final GroupUtility utility = applGroup.resetInstanceRemoveSupport(node.getInstName());
		
		// gather all Appls belonging to the ApplGroup within the target NODE & sort in reverse group order
		final Set<Appl> applXAboveNode = GenericsHelpers.newTreeSet(Collections.reverseOrder(applGroup.getComparator()));
		// Keeps only the applications above the node that belong to this group.
		for (Appl elem : map.getApplsAboveCntrInst(node)) {
			if (elem.getApplGroupName().equals(groupName)) applXAboveNode.add(elem);
		}
		
		// -- main loop --
		
		// loop on applXs, in reverse order of the group comparator
		for (Appl applX : applXAboveNode) {
			int instancesAdded = 0;
			// gather all ApplInstances for current ApplX on this Node and sort
			final TreeSet<ApplInstance> tempAIset = GenericsHelpers.newTreeSet(new CompareApplInstDemand(map.getExtantDemands().getDrivingLDdemand()));
			tempAIset.addAll(map.getApplInstsAboveCntrInst(node, applX));

			PrimName<PrimAppl> applName = applX.getName();
			// -- ApplInstance loop --
			
			// loop on Instances, sorted by driving demand
			for (ApplInstance instance : tempAIset) {

				// Flags the last remaining instance of an application already on no more nodes
				// than its minimum. instancesAdded counts only instances kept so far. With 3
				// instances on the node, the first kept one sees 3 left and the third sees 1.
				final boolean safePin = (map.getNumBottomLevelCntrInstancesPlacedUpon(applName) <= applX.getMinNodes() && (tempAIset.size() - instancesAdded) <= 1);
				// With a minimum of 2 instances overall and 3 in total, the first kept instance
				// sees 3 and is not flagged, while the second sees 3-1=2 and is flagged.
				final boolean equal = map.getNumApplInsts(applName) - instancesAdded <= applX.getMinInstancesOverall();
				// Pinned and maintenance-mode instances are skipped without raising
				// instancesAdded, so they do not shrink the remaining counts used above.
				if (instance.isPinned() || map.isInMaintenanceMode(instance.getInstName())) continue;
				// Either flag marks the instance as breaching minimums. The utility comes from the
				// group for this instance, after the reset above.
				CompareMeAbstract element = new CompareMeDescendingUtilityMinSat(instance, applGroup.considerRemovingInstance(instance), index++, (safePin || equal));
				unpinnedInstances.add(element);
				instancesAdded++;
			}
		}
		
		return utility;
	}

	// order for sorting instances: those not violating min policies first, then by utility
	private static class CompareMeDescendingUtilityMinSat extends CompareMeLDdemandUtilityDescending {
		
		private final boolean violatesMinPolicies;
		
		public CompareMeDescendingUtilityMinSat(final ApplInstance instance, final GroupUtility utility, int order, boolean violatesMinPolicies) {
			super(instance, utility, order);
			this.violatesMinPolicies = violatesMinPolicies;
		}

		@Override
		public int compareTo(final CompareMeAbstract cma) {

			// verify obj class and initialize its pointer..
			if (null == cma || !(cma instanceof CompareMeDescendingUtilityMinSat)) throw new ClassCastException("Bogus type: " + cma);

			int result = 0;
			if (this.equals(cma)) {
				return result;
			}
			
			final CompareMeDescendingUtilityMinSat targetCMA = (CompareMeDescendingUtilityMinSat) cma;

			// An instance that breaches minimums sorts after one that does not. When both flags
			// match, the descending-utility and index order decides.
			if (violatesMinPolicies && !targetCMA.violatesMinPolicies) {
				
				result = 1;
				
			} else if (!violatesMinPolicies && targetCMA.violatesMinPolicies) {
			
				result = -1;
			
			} else {
				
				result = super.compareTo(cma);
			}
			return result;
		}
	}
	
	/**
	 * Returns the instances in sorted order: non-breaching ones first, then by descending utility,
	 * then by visit index.
	 */
	public Collection<ApplInstance> getApplInstList() {
		Collection<ApplInstance> instances = GenericsHelpers.<ApplInstance>newArrayList();
		for (CompareMeAbstract cma : unpinnedInstances) {
			instances.add(cma.inst);
		}
		return instances;
	}
}
