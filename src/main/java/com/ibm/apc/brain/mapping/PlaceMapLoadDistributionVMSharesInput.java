package com.ibm.apc.brain.mapping;

import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Load-distribution input that ranks application groups by capped demand and gives the group at
 * sorted position g an allocation only at target utility levels g and above.
 */
public class PlaceMapLoadDistributionVMSharesInput extends
		PlaceMapLoadDistributionInput {

	public PlaceMapLoadDistributionVMSharesInput(PlaceMapInside map) {
		super(map);
	}

	@Override
	public void configureDemand(boolean capAtLimit, boolean discountPreexisting) {
		/*
		 * This config method does the following: -- stores the map of
		 * application group names to IDs (in `groupNameMap`) -- creates a
		 * sorted transient set of the application groups (in
		 * `sortedApplGroups`), ordered by demand with tie-breakers, to ensure a
		 * deterministic processing order of the application groups -- creates
		 * an ordered set of other data about application groups and
		 * applications to inform the LoadDistribution object what the demand
		 * of the system is
		 */
		// create `groupNameMap`:
		// - it's enough to work just on the wrappers
		{
			// Group numbers follow the wrapper list order, not the sorted order; all per-group
			// arrays below are indexed by this number.
			int groupNum = 0;
			for (ApplGroupWrapper wrapper : map.getApplGroupWrapperList()) {
				groupNameMap.put(wrapper.getName(), groupNum);
				groupNum++;
			}
		}
		// create `sortedApplGroups` (transient)
		Set<ApplGroupWrapper> sortedApplGroups = GenericsHelpers
				.newTreeSet(new Comparator<ApplGroupWrapper>() {
					public int compare(ApplGroupWrapper o1, ApplGroupWrapper o2) {
						int retval = 0;
						float minorCriterion;
						// first: compare on the basis of the capped demand
						{
							// Positive when o1 has the larger capped demand, which puts o1 first.
							minorCriterion = o1.getCappedLDDemand()
									- o2.getCappedLDDemand();
							float demandValue = Math.min(o1.getCappedLDDemand(),
									o2.getCappedLDDemand());
							// kill any small differences in demand
							if (Math.abs(minorCriterion) < demandValue * 0.05) {
								minorCriterion = 0.0f;
							}
						}
						// larger demand of g2 causes g2 to come first
						if (minorCriterion < 0.0f) {
							retval = 1;
						}
						// larger demand of g1 causes g1 to come first
						else if (minorCriterion > 0.0f) {
							retval = -1;
						}
						// no difference?
						else {
							// tie-breaker one: number of instances that were
							// not in the input map
							{
								// counters for both application groups
								int g1NotPlaceds = 0;
								int g2NotPlaceds = 0;
								int g1Totals = 0;
								int g2Totals = 0;
								// Counts every instance of every application in each group, and
								// how many of those were not in the input map.
								PrimName applName;
								for (Iterator<? extends PrimName> applNameIter = o1
										.getApplications().iterator(); applNameIter
										.hasNext();) {
									applName = applNameIter.next();
									for (Iterator<PrimInstName> applInstNameIter = map
											.getApplInstNames(applName)
											.iterator(); applInstNameIter
											.hasNext();) {
										PrimInstName applInstName = applInstNameIter
												.next();
										g1Totals++;
										if (!map.getApplInstWrapper(
												applInstName).wasInInputMap()) {
											g1NotPlaceds++;
										}
									}
								}
								for (Iterator<? extends PrimName> applNameIter = o2
										.getApplications().iterator(); applNameIter
										.hasNext();) {
									applName = applNameIter.next();
									for (Iterator<PrimInstName> applInstNameIter = map
											.getApplInstNames(applName)
											.iterator(); applInstNameIter
											.hasNext();) {
										PrimInstName applInstName = applInstNameIter
												.next();
										g2Totals++;
										if (!map.getApplInstWrapper(
												applInstName).wasInInputMap()) {
											g2NotPlaceds++;
										}
									}
								}
								// fewer not-placeds comes first
								minorCriterion = g1NotPlaceds - g2NotPlaceds;
								if (minorCriterion < 0) {
									retval = -1;
								} else if (minorCriterion > 0) {
									retval = 1;
								} else {
									// tie-breaker two: number of instances
									// (fewer instances comes first)
									minorCriterion = g1Totals - g2Totals;
									if (minorCriterion < 0) {
										retval = -1;
									} else if (minorCriterion > 0) {
										retval = 1;
									} else {
										// tie-breaker three: name comparison
										retval = o1.getName().compareTo(
												o2.getName());
									}
								}
							}
						}
						return retval;
					}
				});
		// Insertion fixes the processing order; g below is the position in this order.
		sortedApplGroups.addAll(map.getApplGroupWrapperList());
		// init all the arrays for later use
		minAllocForAppl = new float[targetUtilities.length][map
				.getNumApplGroups()][];
		avgAllocForGroup = new float[targetUtilities.length][map
				.getNumApplGroups()];
		maxAllocForAppl = new float[map.getNumApplGroups()][];
		// actually do the processing
		int g = 0;
		for (ApplGroupWrapper wrapper : sortedApplGroups) {
			// Look up the group's fixed number, which can differ from its sorted position g.
			int groupNum = groupNameMap.get(wrapper.getName());
			Collection<? extends PrimName> applNameList = wrapper.getApplications();
			// sort the applications with the group's comparator, and record
			// each name's position in the group's list in the name map
			Set<Appl> sortedAppls = GenericsHelpers.newTreeSet(wrapper
					.getComparator());
			{
				int applNum = 0;
				for (PrimName applName : applNameList) {
					// An application the group's comparator deems equal to one already added is
					// left out of sortedAppls but still gets an index, so its array slots keep 0.
					sortedAppls.add(map.getAppl(applName));
					// put the name in the name map
					applNameMap.put(applName, applNum);
					applNum++;
				}
			}
			// figure out the max allocation vector for this->maxAllocForAppl
			{
				// create
				maxAllocForAppl[groupNum] = new float[applNameList.size()];
				// fill
				float[] groupMaxAlloc = maxAllocForAppl[groupNum];
				for (Iterator<Appl> applIter = sortedAppls.iterator(); applIter
						.hasNext();) {
					Appl appl = applIter.next();
					PrimName applName = appl.getName();
					int applNum = applNameMap.get(applName);
					float segmentsPreexisting = 0.0f;
					// The driving demand already satisfied in the map is taken off the maximum;
					// the result is not clamped and may be negative.
					if (discountPreexisting) {
						segmentsPreexisting = map
								.getSatisfiedDemandAppl(applName, map
										.getExtantDemands().getDrivingLDdemand());
					}
					groupMaxAlloc[applNum] = wrapper
							.getMaxAllocation(applName) - segmentsPreexisting;
				}
			}
			// what's the min allocs?
			for (int u = 0; u < g; u++) {
				float[][] minAllocForAppl = this.minAllocForAppl[u];
				float[] avgAllocForGroup = this.avgAllocForGroup[u];
				minAllocForAppl[groupNum] = new float[applNameList.size()];
				avgAllocForGroup[groupNum] = 0.0f;
				float[] groupMinAlloc = minAllocForAppl[groupNum];
				// populate the "minimum" allocations for this demand-supply
				for (Iterator<Appl> applIter = sortedAppls.iterator(); applIter
						.hasNext();) {
					Appl appl = applIter.next();
					PrimName applName = appl.getName();
					int applNum = applNameMap.get(applName);
					groupMinAlloc[applNum] = 0.0f;
				}
			}
			for (int u = g; u < targetUtilities.length; u++) {
				float[][] minAllocForAppl = this.minAllocForAppl[u];
				float[] avgAllocForGroup = this.avgAllocForGroup[u];
				minAllocForAppl[groupNum] = new float[applNameList.size()];
				// initially allocate the whole thing to the first item in
				// this group
				avgAllocForGroup[groupNum] = wrapper.getTotalAllocation(1.0f);
				float[] groupMinAlloc = minAllocForAppl[groupNum];
				// populate the "minimum" allocations for this demand-supply
				// item
				{
					// only the first application of the ordered set gets the
					// allocation
					Iterator<Appl> applIter = sortedAppls.iterator();
					// For a group with no applications the average keeps the undiscounted total
					// and the minimum array stays all zero.
					if (applIter.hasNext()) {
						Appl appl = applIter.next();
						PrimName applName = appl.getName();
						int applNum = applNameMap.get(applName);
						float segmentsNotToInclude = 0.0f;
						if (discountPreexisting) {
							segmentsNotToInclude = map
									.getSatisfiedDemandAppl(applName, map
											.getExtantDemands()
											.getDrivingLDdemand());
						}
						// subtract the preexisting demand from the average
						// allocation
						avgAllocForGroup[groupNum] -= segmentsNotToInclude;
						// Copied before the clamp and cap below, so the minimum may be negative or
						// above the capped demand while the average is not.
						groupMinAlloc[applNum] = avgAllocForGroup[groupNum];
					}
				}
				// clamp at zero
				if (avgAllocForGroup[groupNum] < 0.0f) {
					avgAllocForGroup[groupNum] = 0.0f;
				}
				// average allocation should never exceed the capped demand
				if (capAtLimit) {
					// Applied after the zero clamp, so the result stays within 0 and the capped
					// demand as long as that demand is not negative.
					avgAllocForGroup[groupNum] = Math.min(
							avgAllocForGroup[groupNum],
							wrapper.getCappedLDDemand());
				}
			}
			++g;
		}
	}

	/**
	 * One level per group: n groups give −n, −n+1, …, −1, e.g. 3 groups give −3, −2, −1; no groups
	 * give an empty array.
	 */
	@Override
	float[] getTargetUtilities(PlaceMapInside map) {
		// target utilities run from -n up to -1 for n application groups
		float[] localTargetUtilities = new float[map
				.getApplGroupList().size()];
		for (int u = 0; u < localTargetUtilities.length; u++) {
			localTargetUtilities[u] = -map.getApplGroupList()
					.size()
					+ u;
		}
		return localTargetUtilities;
	}

}
