package com.ibm.apc.brain.mapping.applgroup;

import com.ibm.apc.brain.mapping.CapacityHelpers;
import com.ibm.apc.brain.mapping.HowToPlaceAppl;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.utility.GroupUtility;
import com.ibm.apc.brain.utility.GroupUtilityTransactional;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.ApplTransactional;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

/**
 * Application group wrapper whose utility comes from the group's total satisfied demand under the
 * driving load-dependent demand. It keeps look-ahead state so that instance removals can be tried
 * one after another.
 */
public class ApplGroupWrapperZonedImpl extends ApplGroupWrapperImpl implements
		ApplGroupWrapper {

	private static final long serialVersionUID = -3713547961790009189L;

	/**
	 * Every GroupUtilityTransactional this class creates gets this delta, through myDelta.
	 */
	private static final float UTILITY_DELTA = 0.05f;

	/** This instance's derivative calculus delta */
	private float myDelta;

	{
		myDelta = UTILITY_DELTA;
	}

	public ApplGroupWrapperZonedImpl(ApplGroupWrapperZonedImpl groupZoned) {
		super(groupZoned);
	}

	/**
	 * A mini-class for carrying around modified applgroup utilities during
	 * look-ahead.
	 */
	private static class LookAheadUtilities {
		/**
		 * The applInst argument is not kept; only the group allocation left after removing it is
		 * recorded.
		 */
		public LookAheadUtilities(ApplInstance applInst, float pSatisfiedDemand) {
			satisfiedDemand = pSatisfiedDemand;
		}

		final float satisfiedDemand;
	}

	/**
	 * A list of LookAheadUtilities, useful in determining the candidate for
	 * removal that gives the maximum AppGroup utility after removing the offending
	 * group's instance.
	 */
	private LinkedList<LookAheadUtilities> lookAheadUtilities;

	{
		lookAheadUtilities = GenericsHelpers.newLinkedList();
	}

	/**
	 * Returns the placement of the first application in the group that has
	 * unsatisfied demand and can be placed above the chosen container instance,
	 * or null if there is none.
	 */
	public HowToPlaceAppl getTopmostPlaceableAppl(PrimInstName<PrimCntr> topmostCntrInstToPlaceIn,
			Collection<PrimInstName<PrimCntr>> cntrInstsWithRoomForThatAppl, Collection<PrimInstName<PrimCntr>> sliversWithRoomForThatAppl) {
		// The reference bottom container instance is the given topmost one if set, else the bottom
		// of the first container instance with room, else the bottom of the first sliver. With all
		// three null or empty the call throws.
		PrimInstName<PrimCntr> bottommostCntrInst;
		if (null != topmostCntrInstToPlaceIn) {
			bottommostCntrInst = topmostCntrInstToPlaceIn;
		} else if (null != cntrInstsWithRoomForThatAppl && cntrInstsWithRoomForThatAppl.size() > 0) {
			Iterator<PrimInstName<PrimCntr>> iter = cntrInstsWithRoomForThatAppl.iterator();
			bottommostCntrInst = map.getBottomCntrInstance(iter.next());
		} else if (null != sliversWithRoomForThatAppl && sliversWithRoomForThatAppl.size() > 0) {
			Iterator<PrimInstName<PrimCntr>> iter = sliversWithRoomForThatAppl.iterator(); // even if multicolored, look at one
			bottommostCntrInst = map.getBottomCntrInstance(iter.next());
		} else {
			throw new IllegalArgumentException("Impossible.");
		}
		float curAlloc = getCurrentAllocation();
		// Spare demand is the capped demand minus what is already satisfied, e.g. 10 capped and 7
		// satisfied leaves 3. With nothing spare, null is returned before any application is
		// examined.
		float spareDemand = getCappedLDDemand() - curAlloc;
		HowToPlaceAppl bestAppl = null;
		if (spareDemand <= 0.0f) { return bestAppl; }
		
		// The order of getApplications decides which application is returned, since the first one
		// that can be placed wins.
		for (PrimName<PrimAppl> applName : getApplications()) {
			if (map.getUnsatisfiedDemand(applName, map.getExtantDemands().getDrivingLDdemand()) <= 0.0f) {
				continue;
			}
				bestAppl = map.howCanApplBePlacedAboveCntrInst(applName,
					bottommostCntrInst, cntrInstsWithRoomForThatAppl, sliversWithRoomForThatAppl, false);

			if (null != bestAppl) {
				break;
			}
		}
		
		return bestAppl;
	}


	/** {@inheritDoc} */
	public float getMaxAllocation(PrimName<PrimAppl> applName) {
		float total = 0.0f;

		if (getApplications().contains(applName)) {
			// Only the driving load-dependent demand counts, and the cast requires the application
			// to be transactional.
			total += ((ApplTransactional) map.getAppl(applName)).getDemand(map.getExtantDemands().getDrivingLDdemand());
		} else {
			throw new IllegalArgumentException(applName + " not in "
					+ getName());
		}

		return total;
	}

	/** {@inheritDoc} */
	public float getMinimumAllocation(PrimName<PrimAppl> applName, float pCappedLDDemand) {
		float retVal = 0.0f;
		if (getApplications().contains(applName)) {
			Appl appl = map.getAppl(applName);
			retVal += getAllocation(appl, pCappedLDDemand);
		} else {
			throw new IllegalArgumentException(applName + " not in "
					+ getName());
		}

		return retVal;
	}

	/** {@inheritDoc} */
	public float getTotalAllocation(float pCappedLDDemand) {
		float retVal = 0.0f;
		Appl appl = map.getAppl(getTopmostAppl());
		retVal += getAllocation(appl, pCappedLDDemand);
		return retVal;
	}


	/**
	 * Takes the utility function's allocation at the given capped demand, raised to zero if
	 * negative and replaced by the function's maximum if infinite. When the appl has a node limit
	 * (maxNodes below Integer.MAX_VALUE), the result is also capped by the capacity of its best
	 * maxNodes nodes.
	 */
	float getAllocation(Appl appl, float pCappedLDDemand) {
		float allocation = 0.0f;
		allocation = appl.getUtilityFunction().getAllocation(pCappedLDDemand);
		if (allocation < 0) {
			allocation = 0.0f;
		}
			if (Float.isInfinite(allocation)) {
				allocation = appl.getUtilityFunction().getMaxAllocation();
		}
		if (appl.getMaxNodes() < Integer.MAX_VALUE) {
			allocation = Math.min(allocation, getMaxAllocation(appl, appl
					.getMaxNodes()));
		}
		return allocation;
	}

	/**
	 * Sums effective available capacity times threshold fraction over at most nodeLimit
	 * bottom-level nodes the appl could run above, keeping those with the most capacity. A
	 * nodeLimit of zero or less gives 0.
	 */
	private float getMaxAllocation(Appl appl, int nodeLimit) {
		float nodeLimitAllocation = 0.0f;

		Demand demand = map.getExtantDemands().getDrivingLDdemand();

		// we have a node limit; we'd better find the nodes
		Comparator<CntrInstance> comp = new Comparator<CntrInstance>() {

			public int compare(CntrInstance pO1, CntrInstance pO2) {

				// Bottom-level instances sort by effective available capacity, ascending. Instance
				// name breaks ties so that equal-capacity nodes stay distinct entries in the
				// TreeSet.
				if ((pO1.isBottomLevelCntrInst()) && (pO2.isBottomLevelCntrInst())) {
					float cap1 = CapacityHelpers.getEffectiveAvailableCapacity(map.getPlaceMap(), pO1, demand);
					float cap2 = CapacityHelpers.getEffectiveAvailableCapacity(map.getPlaceMap(), pO2, demand);
					float diff = cap1 - cap2;
					if (0.0f == diff) {
						diff = pO1.getInstName().compareTo(pO2.getInstName());
					}

					if (diff < 0) {
						return -1;
					} else if (diff > 0) {
						return 1;
					} else {
						return 0;
					}
				}

				// one or both are non BLCIs
				return (-1);
			}
		};

		TreeSet<CntrInstance> topInstNames = GenericsHelpers.newTreeSet(comp);
		Collection<CntrInstance> routableBLNodes = null;
		if (nodeLimit > 0) {

			// because we have a node limit, find the nodes with most
			// capacity
			routableBLNodes = map.getBottomLevelCntrInstsApplCouldRunAbove(appl);
			Iterator<CntrInstance> iter = routableBLNodes.iterator();
			while (iter.hasNext()) {
				CntrInstance cntrInst = iter.next();
				// Once the set is full, its smallest node (first) is swapped out for any larger
				// one. With limit 2 and capacities 4, 1, 6 the set ends holding 4 and 6.
				if (topInstNames.size() >= nodeLimit) {
					// we have nodeLimit nodes, see if the current node has more
					// capacity than the one with the least capacity at top of
					// nodeInsts
					CntrInstance winner = topInstNames.first();
					if (comp.compare(winner, cntrInst) < 0) {
						// it does, replace it
						topInstNames.remove(winner);
						topInstNames.add(cntrInst);
					}
				} else {
					topInstNames.add(cntrInst);
				}
			}
		}

		for (Iterator<CntrInstance> iter1 = topInstNames.iterator(); iter1.hasNext();) {
			CntrInstance cntrInst = iter1.next();
			float maxAlloc = CapacityHelpers.getEffectiveAvailableCapacity(map.getPlaceMap(), cntrInst, demand);
			// Only the threshold fraction of each node's available capacity counts toward the
			// limit.
			maxAlloc *= cntrInst.getThresholdFraction(demand);
			nodeLimitAllocation += maxAlloc;
		}
		return nodeLimitAllocation;
	}

	/** {@inheritDoc} */
	public GroupUtility considerRemovingInstance(ApplInstance applInst) {
		GroupUtilityTransactional retVal = new GroupUtilityTransactional(getName(), myDelta);
		PrimName<PrimAppl> instAppl = applInst.getPrimName();
		Appl instApplObj = map.getAppl(applInst.getPrimName());
	
		float curAlloc = 0.0f;
		// Removals chain: each call starts from the allocation left by the previous look-ahead
		// step. From 10, removing instances of demand 2 then 3 gives 8 then 5. Only
		// resetInstanceRemoveSupport clears the chain.
		if (lookAheadUtilities.isEmpty()) {
			curAlloc = getCurrentAllocation();
		} else {
			LookAheadUtilities applLookAhead = lookAheadUtilities.getLast();
			curAlloc = applLookAhead.satisfiedDemand;
		}
		curAlloc -= applInst.getDemand(map.getExtantDemands().getDrivingLDdemand());
		LookAheadUtilities applInstAlloc = new LookAheadUtilities(applInst,
				curAlloc);

		lookAheadUtilities.add(applInstAlloc);
		// The utility is taken at the whole group's remaining allocation, through the utility
		// function of the removed instance's application.
		retVal.setApplUtility(instAppl, instApplObj.getUtilityFunction()
				.getUtility(curAlloc));

		return retVal;
	}


	/**
	 * Get the utility of the appl group for the map as it currently is.
	 * 
	 * @return {@inheritDoc}
	 */
	public GroupUtility getUtility() {
		GroupUtilityTransactional retVal = new GroupUtilityTransactional(getName(), myDelta);

		retVal.initializeFromMap(map);

		return retVal;
	}

	/** {@inheritDoc} */
	public float getUtility(PrimName<PrimAppl> name) {
		// The group's total allocation, not just this application's, is fed to this application's
		// utility function.
		float curAlloc = getCurrentAllocation();

		Appl appl = map.getAppl(name);

		return appl.getUtilityFunction().getUtility(curAlloc);
	}

	/**
	 * @return the delta
	 */
	public float getUtilityDelta() {
		return myDelta;
	}

	/**
	 * Resets the class to a new point of reference: clears the look-ahead
	 * state and returns the group's current utility.
	 */
	public GroupUtility resetInstanceRemoveSupport(PrimInstName<PrimCntr> selectedCntr) {
		// Clearing first makes the next removal start again from the map's current allocation;
		// selectedCntr is not used.
		lookAheadUtilities.clear();
		GroupUtility retVal = new GroupUtilityTransactional(getName(), myDelta);

		for (PrimName<PrimAppl> applName : getApplications()) {
			retVal.setApplUtility(applName, getUtility(applName));
		}

		return retVal;
	}

	/** {@inheritDoc} */
	public GroupUtility resetInstanceRemoveSupport(PrimInstName<PrimCntr> cntrInst, List<PrimInstName<PrimAppl>> applInstNamesToRemove) {
		// Only instances of the topmost application are subtracted. Each one is added to the
		// look-ahead chain, and the last one's utility overwrites the topmost application's entry.
		GroupUtility retVal = resetInstanceRemoveSupport(cntrInst);

		// warn the class that it has an appl instance to remove, and
		// apply the difference to that utility

		PrimName<PrimAppl> topmostAppl = getTopmostAppl();
		// shortcut: even for multicolored AGs, we just need to know the alloc.
		{
			Appl instApplObj = map.getAppl(topmostAppl);

			float curAlloc = getCurrentAllocation();
			for (PrimInstName<PrimAppl> applInstToRemove : applInstNamesToRemove) {
				ApplInstance applInstObj = map.getApplInst(applInstToRemove);

				if (instApplObj.getName().equals(applInstObj.getPrimName())) {
					
					curAlloc -= applInstObj.getDemand(map.getExtantDemands().getDrivingLDdemand());
					LookAheadUtilities applInstAlloc = new LookAheadUtilities(
							applInstObj, curAlloc);
					lookAheadUtilities.add(applInstAlloc);
					retVal.setApplUtility(topmostAppl, instApplObj
							.getUtilityFunction().getUtility(curAlloc));
				}
			}
		}


		return retVal;
	}

	/**
	 * Returns true if the group utility is better than that before (alternative
	 * is instance on system.) NB: This method is to be invoked AFTER
	 * considerRemovingInstance, since that call will place the
	 * removalCandidate in the ApplGroup's look-ahead collection.
	 * 
	 * @return {@inheritDoc}
	 */
	public boolean canRemove(ApplInstance instance, GroupUtility currentGU,
			GroupUtility pretestGU) {
		// The result depends only on the two utilities; with no pretest utility it is false.
		boolean isBetterUtility = false;

		if (null != pretestGU) {
			isBetterUtility = currentGU.isBetterThan(pretestGU);
		}

		return isBetterUtility;
	}

	/** {@inheritDoc} */
	public GroupUtility getUtilityOfStopping(ApplInstance applInst) {
		// Always starts from the current allocation and leaves the look-ahead chain untouched.
		GroupUtility retVal = new GroupUtilityTransactional(getName(), myDelta);
		PrimName<PrimAppl> instAppl = applInst.getPrimName();
		Appl instApplObj = map.getAppl(applInst.getPrimName());
		float curAlloc = getCurrentAllocation();
		curAlloc -= applInst.getDemand(map.getExtantDemands().getDrivingLDdemand());
		retVal.setApplUtility(instAppl, instApplObj.getUtilityFunction()
				.getUtility(curAlloc));

		return retVal;
	}

	public boolean canRunOnNode(PlaceMapInside pm, CntrInstance placeCandidate) {
		// A MANUAL application met before any application that can run above the candidate makes
		// the answer false, so the order of getApplications matters.
		for (PrimName<PrimAppl> appName : getApplications()) {
			Appl appl = pm.getAppl(appName);
			if (appl.getOperationalMode().equals(OperationalMode.MANUAL)) {
				return false;
			}
			
			if (CapacityHelpers.canApplRunAboveBLCI(pm.getPlaceMap(), appl, placeCandidate)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Sum of satisfied driving demand over every application in the group.
	 */
	float getCurrentAllocation() {
		float curAlloc = 0.0f;
		for (PrimName<PrimAppl> applName : getApplications()) {
			curAlloc += map.getSatisfiedDemandAppl(applName, map.getExtantDemands().getDrivingLDdemand());
		}

		return curAlloc;
	}
}
