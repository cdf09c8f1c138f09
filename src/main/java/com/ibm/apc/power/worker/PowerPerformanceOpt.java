package com.ibm.apc.power.worker;

import com.ibm.apc.brain.InAndOutPlaceMaps;
import com.ibm.apc.brain.Placement;
import com.ibm.apc.brain.mapping.CapacityHelpers;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.PlaceMapUpconverter;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.brain.mapping.changes.pretext.impl.PretextScratchImpl;
import com.ibm.apc.brain.utility.SystemUtility;
import com.ibm.apc.brain.utils.ScoreConstraintViolations;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.changes.pretexts.Pretexts;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.power.worker.aggregates.impl.PowerCostCombinedFactory;
import com.ibm.apc.power.worker.aggregates.impl.PowerCostCombinedImpl;
import com.ibm.apc.power.worker.constants.PowerConstants;
import com.ibm.apc.supermap.SuperMap;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class attempts to maximize the power/performance utility of a place map.
 */
public class PowerPerformanceOpt {

	private static final String fullClassName = PowerPerformanceOpt.class.getName();

	private static final String className = null;

	private static final Logger logger = Logger.getLogger(fullClassName, PowerConstants.RESOURCE_BUNDLE_NAME);

	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private PowerPerformanceOpt() {}
	/**
	 * First run an initial place and then consider each BLCI in turn trying to get closer to the optimal allocation.
	 * Starting at the full configuration we repeatedly consider taking BLCIs down using 
	 * {@link #findBestBLCIToRemove(SuperMap, PlaceMapInside)} to pick the best ones to drop. Then starting again from
	 * the initial placement result we repeatedly consider putting back ignored BLCIs in list order.
	 * 
	 * @param superMap All known knowledge mapped together, currently this is only the pre place state.
	 * @return Placement starting configuration and the determined power/performance configuration.
	 */
	public static InAndOutPlaceMaps place(SuperMap superMap) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(className, "place");
		}

		// The driving demand is read once from the input map and used to size each BLCI's capacity
		// in both phases.
		Demand drivingLDdemand = superMap.getPlaceMap().getExtantDemands().getDrivingLDdemand();

		superMap.dropMapDump(logger, Level.FINE, className,
			"place", "**BEGIN POWER-PLACEMENT INPUT DUMP**", "**END POWER-PLACEMENT INPUT DUMP**");

		// Both lists feed the FINER report, and turnedOn also selects which pretexts are returned.
		Collection<PrimInstName<PrimCntr>> turnedOn = GenericsHelpers.newArrayList();

		Collection<PrimInstName<PrimCntr>> turnedOff = GenericsHelpers.newArrayList();

		PlaceMapInside combinedMap = PlaceMapUpconverter.upconvertMap(superMap.getPlaceMap());

		// Some of the calls need the availability from the map so precalculate this.
		for (ApplGroupWrapper afgw : combinedMap.getApplGroupWrapperList()) {
			afgw.setMap(combinedMap);
		}

		/**
		 *  Create the helper used to compute the ideal allocation and the achieved utility.
		 */
		PlmtUtility plmtUtility = new PlmtUtility(superMap);

		/**
		 * Determine the ideal allocation if everything is placed.
		 */
		float bestPossibleAllocation = plmtUtility.getBestAllocation(PlaceMapUpconverter.upconvertMap(superMap.getPlaceMap()));

		/**
		 * Run an initial placement.
		 */
		InAndOutPlaceMaps initialResult = Placement.place(superMap.getPlaceMap());

		/**
		 * Work out the current capacity.
		 */
		float currentAllocation = getCurrentCapacity(superMap.getPlaceMap());

		// This is the utility of the input map before the initial placement. It is the baseline
		// the off phase must beat.
		float currentUtility = plmtUtility.getUtility(superMap.getPlaceMap());

		/**
		 * Keep the state of the best result so far.
		 */
		InAndOutPlaceMaps afterPlaceResult = initialResult;

		/**
		 * We will make a list of the changes required later.
		 */
		Pretexts usefulTurnOffPretexts = initialResult.getPretexts().dup();

		/**
		 * Start out by using this as the inMap incase we make no changes and we need to include something useful
		 * in this field.
		 */
		PlaceMap originalMapCopy = initialResult.getInMap().dup();

		/**
		 * Take a copy of the current output map.
		 */
		PlaceMap turnedOffMap = initialResult.getOutMap().dup();

		/**
		 * Start the loop to consider turning off BLCIs.
		 */
		while(bestPossibleAllocation < currentAllocation) {

			/**
			 * Find the BLCI that wastes the most or has the best power saving.
			 */
			PrimInstName<PrimCntr> bestBLCIToRemove = findBestBLCIToRemove(superMap, PlaceMapUpconverter.upconvertMap(turnedOffMap));

			// The loop runs only while capacity exceeds the ideal allocation. With an ideal of 8
			// and a capacity of 10 a removal is tried, and one that brings capacity to 8 or below
			// ends the loop.
			if (null == bestBLCIToRemove) {
				
				if (logger.isLoggable(Level.FINER)) {					
					logger.logp(Level.FINER, className,	"place", "[OFF] No more BLCIs to turn off.");
				}

				break;
			}

			boolean removalWasHelpful = false;

			if (logger.isLoggable(Level.FINER)) {	

				logger.logp(Level.FINER, className,
					"place", "[OFF] Considering turning off BLCI: " + bestBLCIToRemove);
			}

			// We need to deduct this BLCIs capacity from the total if we get rid of it.
			PlaceMap liveMapCopy = turnedOffMap.dup();

			PlaceMapInside workMapInside = PlaceMapUpconverter.upconvertMap(liveMapCopy);

			// This works on a copy, so turnedOffMap stays at the last accepted state when the
			// candidate is rejected.
			stopUsingBLCI(bestBLCIToRemove, workMapInside);

			// Capacity remaining once this BLCI is turned off.
			float allocationWithoutLastBLCI = currentAllocation
				- CapacityHelpers.getEffectiveCapacity(liveMapCopy, liveMapCopy.getCntrInst(bestBLCIToRemove), drivingLDdemand);

			// Need to set this field just in case we care.
			for (ApplGroupWrapper afgw : workMapInside.getApplGroupWrapperList()) {
				afgw.setMap(workMapInside);
			}

			SystemUtility utilityOfBest = workMapInside.getIdealUtility();

			// This estimate comes from the ideal utility before any placement, so the costly
			// Placement.place call runs only for candidates that may help.
			float utilityWithoutLastBLCI = plmtUtility.getUtility(liveMapCopy, utilityOfBest);

			SystemUtility utilityWithLastBLCI = new SystemUtility();

			utilityWithLastBLCI.initializeFromMap(turnedOffMap);

			boolean mayBeHelpful = false;

			/**
			 * When both utilities are infinite they cannot be compared directly, so the system utilities with and
			 * without the BLCI are compared instead.
			 */
			if(Float.isInfinite(currentUtility) && Float.isInfinite(utilityWithoutLastBLCI)) {

				// The removal may help when the state that keeps the BLCI is not better than the
				// ideal state without it.
				mayBeHelpful = !utilityWithLastBLCI.isBetterThan(utilityOfBest);
			}
			else {

				mayBeHelpful = utilityWithoutLastBLCI > currentUtility;
			}

			if(mayBeHelpful) {

				InAndOutPlaceMaps placementWithOut = Placement.place(liveMapCopy);

				float updatedUtility = plmtUtility.getUtility(placementWithOut.getOutMap());

				// utilityOfBest is reused and overwritten with the real outcome of the placement.
				utilityOfBest.initializeFromMap(placementWithOut.getOutMap());

				boolean isHelpful = false;

				if(Float.isInfinite(currentUtility) && Float.isInfinite(utilityWithoutLastBLCI)) {

					isHelpful = !utilityWithLastBLCI.isBetterThan(utilityOfBest);
				}
				else {

					isHelpful = updatedUtility > currentUtility;
				}

				/**
				 * Is this helpful in a saving.
				 */
				if (isHelpful) {

					// A removal is kept only when the new placement has no constraint violations
					// at all, even if utility rose.
					if (0 == meetsMinima(placementWithOut.getOutMap())) {

						afterPlaceResult = placementWithOut;
						// Note the new best utility.
						currentUtility = updatedUtility;
						// Important so we can stop eventually.
						removalWasHelpful = true;
						if (logger.isLoggable(Level.FINER)) {

							logger.logp(Level.FINER, className,
								"place", "[OFF]  Turning this BLCI off helps: " + bestBLCIToRemove);
						}
						turnedOff.add(bestBLCIToRemove);
						// Note the new map so far.
						turnedOffMap = placementWithOut.getOutMap().dup();
						// New best saving.
						currentAllocation = allocationWithoutLastBLCI;
						// Prepare for the changes to file.
						usefulTurnOffPretexts.addAll(placementWithOut.getPretexts());
					}
				}
			}

			// A single rejected candidate ends the phase. The chooser would offer the same BLCI
			// again for the same map, so no other candidate is tried.
			if (!removalWasHelpful) {

				if (logger.isLoggable(Level.FINER)) {

					logger.logp(Level.FINER, className,
						"place", "[OFF]  Turning this BLCI off does not help: " + bestBLCIToRemove);
				}

				break;
			}
		}

		/**
		 * We will now use the initial placement result and turn logical containers on one at a time.
		 */

		/**
		 * Start again from the initial output map.
		 */
		PlaceMap turnedOnMap = initialResult.getOutMap().dup();

		/**
		 * The changes for this phase also start again from the initial placement result.
		 */
		Pretexts usefulTurnOnPretexts = initialResult.getPretexts().dup();

		/**
		 * Re-establish the power capacity.
		 */
		float currentPowerCapacity = getCurrentCapacity(turnedOnMap);

		// Cleared once the capacity exceeds the ideal allocation and no constraints are violated.
		boolean stillSomeUsefulBLCIsToConsider = true;

		// currentUtility carries over from the off phase, so an addition must beat the best
		// utility reached there even though this phase restarts from the initial output map.
		while(stillSomeUsefulBLCIsToConsider) {

			/**
			 * Find the first ignored BLCI.
			 */
			PrimInstName<PrimCntr> bestBLCIToPlaceOn = findBestBLCIToAdd(turnedOnMap);

			if (null == bestBLCIToPlaceOn) {
				
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, className,
						"place", "[ON ] No more BLCIs to turn on.");
				}
				
				break;
			}

			boolean additionWasHelpful = false;

			/**
			 * Whilst we still have some useful BLCIs consider but only until we have solved the problem of applications that
			 * are unplaced.
			 */
			if (currentPowerCapacity > bestPossibleAllocation && 0 == meetsMinima(turnedOnMap)) {
				
				// The flag is cleared before this candidate is tried, so it is still evaluated and
				// the loop ends after this pass.
				stillSomeUsefulBLCIsToConsider = false;
			}

			if (logger.isLoggable(Level.FINER)) {	

				logger.logp(Level.FINER, className,
					"place", "[ON ] Considering turning on BLCI: " + bestBLCIToPlaceOn);
			}

			PlaceMap liveMapCopy = turnedOnMap.dup();

			PlaceMapInside workMapInside = PlaceMapUpconverter.upconvertMap(liveMapCopy);

			startUsingBLCI(bestBLCIToPlaceOn, workMapInside);

			// Capacity available once this BLCI is turned on.
			float powerAllocationWithLastBLCI = currentPowerCapacity
				+ CapacityHelpers.getEffectiveCapacity(liveMapCopy, liveMapCopy.getCntrInst(bestBLCIToPlaceOn), drivingLDdemand);

			// Need to set this field just in case we care.
			for (ApplGroupWrapper afgw : workMapInside.getApplGroupWrapperList()) {
				afgw.setMap(workMapInside);
			}

			SystemUtility utilityOfBest = workMapInside.getIdealUtility();

			float utilityWithLastBLCI = plmtUtility.getUtility(liveMapCopy, utilityOfBest);

			SystemUtility utilityWithoutLastBLCI = new SystemUtility();

			utilityWithoutLastBLCI.initializeFromMap(turnedOnMap);

			boolean mayBeHelpful = false;

			/**
			 * When both utilities are infinite they cannot be compared directly, so the system utilities with and
			 * without the BLCI are compared instead.
			 */
			if(Float.isInfinite(currentUtility) && Float.isInfinite(utilityWithLastBLCI)) {

				mayBeHelpful = utilityOfBest.isBetterThan(utilityWithoutLastBLCI);
			}
			else {

				mayBeHelpful = utilityWithLastBLCI > currentUtility;
			}

			if(mayBeHelpful) {

				InAndOutPlaceMaps placementWithOn = Placement.place(liveMapCopy);

				float updatedUtility = plmtUtility.getUtility(placementWithOn.getOutMap());

				utilityOfBest.initializeFromMap(placementWithOn.getOutMap());

				boolean isHelpful = false;

				if(Float.isInfinite(currentUtility) && Float.isInfinite(updatedUtility)) {

					isHelpful = utilityOfBest.isBetterThan(utilityWithoutLastBLCI);
				}
				else {

					isHelpful = updatedUtility > currentUtility;
				}

				/**
				 * Is this helpful in a saving, or does it reduce the constraint violations.
				 */
				if (isHelpful || meetsMinima(placementWithOn.getOutMap()) < meetsMinima(turnedOnMap) ) {

					// An addition is accepted when utility improves or the violation score drops,
					// so unlike the off phase it may leave some minima unmet. Acceptance also
					// replaces any result kept from the off phase.
					afterPlaceResult = placementWithOn;
					// Note the new best utility.
					currentUtility = updatedUtility;
					// Important so we can stop eventually.
					additionWasHelpful = true;
					if (logger.isLoggable(Level.FINER)) {

						logger.logp(Level.FINER, className,
							"place", "[ON ]  Turning this BLCI on helps: " + bestBLCIToPlaceOn);
					}
					// A non-empty turnedOn list makes the result carry the on-phase pretexts, and
					// the off-phase pretexts are then dropped.
					turnedOn.add(bestBLCIToPlaceOn);
					// Note the new map so far.
					turnedOnMap = placementWithOn.getOutMap().dup();
					// New capacity.
					currentPowerCapacity = powerAllocationWithLastBLCI;
					// Prepare for the changes to file.
					usefulTurnOnPretexts.addAll(placementWithOn.getPretexts());
				}
			}
			else {

				// Even when the estimate shows no gain, a placement is still tried while minima
				// are unmet, because a newly used container may let unplaced applications fit.
				if(meetsMinima(turnedOnMap) > 0) {

					InAndOutPlaceMaps placementWithOn = Placement.place(liveMapCopy);

					float updatedUtility = plmtUtility.getUtility(placementWithOn.getOutMap());

					// The updated place was successful if the unsatisfied minima are lower than the last best.
					if(meetsMinima(placementWithOn.getOutMap()) < meetsMinima(turnedOnMap)) {

						// Acceptance here rests on violations alone, so currentUtility can go
						// down, and later candidates are then measured against that lower value.
						afterPlaceResult = placementWithOn;
						// Note the new best utility.
						currentUtility = updatedUtility;
						// Important so we can stop eventually.
						additionWasHelpful = true;
						if (logger.isLoggable(Level.FINER)) {

							logger.logp(Level.FINER, className,
								"place", "[ON ]  Turning this BLCI on helps: " + bestBLCIToPlaceOn);
						}
						turnedOn.add(bestBLCIToPlaceOn);
						// Note the new map so far.
						turnedOnMap = placementWithOn.getOutMap().dup();
						// New capacity.
						currentPowerCapacity = powerAllocationWithLastBLCI;
						// Prepare for the changes to file.
						usefulTurnOnPretexts.addAll(placementWithOn.getPretexts());
					}
				}
			}

			if (!additionWasHelpful) {

				if (logger.isLoggable(Level.FINER)) {

					logger.logp(Level.FINER, className,
						"place", "[ON ]  Turning this BLCI on does not help: " + bestBLCIToPlaceOn);
				}

				break;
			}
		}

		if (logger.isLoggable(Level.FINER)) {

			logger.logp(Level.FINER, className,
				"place", "[OFF] Recommending that the following BLCIs are turned off:");

			if (0 == turnedOff.size()) {
				
				logger.logp(Level.FINER, className,
					"place", "[OFF]  (none)");
			}
			else {
				
				for (PrimInstName<PrimCntr> name : turnedOff) {
					logger.logp(Level.FINER, className, "place", "[OFF]  " + name);
				}
			}

			logger.logp(Level.FINER, className,
				"place", "[ON ] Recommending that the following BLCIs are turned on:");

			if (0 == turnedOn.size()) {
				
				logger.logp(Level.FINER, className,
					"place", "[ON ]  (none)");
			}
			else {
				
				for (PrimInstName<PrimCntr> name : turnedOn) {
					logger.logp(Level.FINER, className, "place", "[ON ]  " + name);
				}
			}
		}

		// Fill in the inMap
		afterPlaceResult.setInMap(originalMapCopy);

		// Set the pretexts
		afterPlaceResult.setPretexts
			(turnedOn.isEmpty() ? usefulTurnOffPretexts : usefulTurnOnPretexts,	originalMapCopy.getConfig().getNameFactories().getChangeIDCreator());

		if (logger.isLoggable(Level.FINE)) {

			// This SuperMap is built only for the FINE output dump and copies the value and cost
			// functions so the dump matches the input dump.
			SuperMap drop = new SuperMap(superMap.getSuperMapConfig(), afterPlaceResult.getOutMap());

			drop.setPerApplGroupValueFunction(superMap.getPerApplGroupValueFunctions());

			drop.setPerNodeCostFunction(superMap.getPerNodeCostFunction());

			drop.dropMapDump(logger, Level.FINE, className,
				"place", "**BEGIN POWER-PLACEMENT OUTPUT DUMP**", "**END POWER-PLACEMENT OUTPUT DUMP**");
		}

		if (logger.isLoggable(Level.FINER)) {

			logger.exiting(className, "place");
		}

		return afterPlaceResult;
	}

	/**
	 * Asks the combined power cost for the BLCI that is best to turn off, if there is one.
	 *
	 * @param superMap - Original configuration with capacities etc.
	 * @param workMapInside - The current map to examine.
	 * @return PrimInstName for the best BLCI to turn off, or null if there is none.
	 */
	private static PrimInstName<PrimCntr> findBestBLCIToRemove(SuperMap superMap, PlaceMapInside workMapInside) {

		PrimInstName<PrimCntr> bestBLCIToRemove = null;

		// The cast assumes the factory returns this implementation. A null from it means no BLCI
		// is worth removing.
		CntrInstance givenIt = ((PowerCostCombinedImpl) PowerCostCombinedFactory.getPowerCostCombined(superMap))
			.getBestBLCIToRemove(workMapInside);

		if (null != givenIt) {

			bestBLCIToRemove = givenIt.getInstName();
		}

		return bestBLCIToRemove;
	}

	/**
	 * Picks the first ignored bottom level container instance.
	 *
	 * @param turnedOnMap  The current PlaceMap for turned on equipment.
	 * @return PrimInstName for the BLCI to turn on, or null if none is ignored.
	 */
	private static PrimInstName<PrimCntr> findBestBLCIToAdd(PlaceMap turnedOnMap) {

		Collection<CntrInstance> bottomCntrInstances = turnedOnMap.getCntrInstBottomList();

		PrimInstName<PrimCntr> bestBLCIToAdd = null;

		// List order alone decides; the first ignored BLCI is returned with no ranking.
		for (CntrInstance blci : bottomCntrInstances) {

			PrimInstName<PrimCntr> current = blci.getInstName();

			if (turnedOnMap.isIgnored(current)) {

				bestBLCIToAdd = current;
				break;
			}
		}

		return bestBLCIToAdd;
	}

	/**
	 * Empties the given BLCI and marks it as ignored.
	 *
	 * @param bestBLCIToRemove - the BLCI to stop using.
	 * @param workMapInside - The map to modify.
	 */
	private static void stopUsingBLCI(PrimInstName<PrimCntr> bestBLCIToRemove, PlaceMapInside workMapInside) {

		CntrInstance removedInstance = workMapInside.getCntrInst(bestBLCIToRemove);

		// The pretexts recorded here go to a scratch object that is thrown away. The changes that
		// are kept come from the later Placement.place call.
		workMapInside.emptyBLCIIncludingDisposable(bestBLCIToRemove,
			new PretextScratchImpl(workMapInside.getConfig().getNameFactories().getChangeIDCreator()));

		// The BLCI is marked ignored only after it has been emptied.
		removedInstance.ignoreThis();
	}

	/**
	 * Marks the given BLCI as no longer ignored.
	 *
	 * @param bestBLCIToPlaceOn - the BLCI to start using.
	 * @param workMapInside - The map to modify.
	 */
	private static void startUsingBLCI(PrimInstName<PrimCntr> bestBLCIToPlaceOn, PlaceMapInside workMapInside) {

		CntrInstance addedInstance = workMapInside.getCntrInst(bestBLCIToPlaceOn);

		// Only the ignore mark is cleared. Work is moved onto the BLCI by the following placement.
		addedInstance.unignoreThis();
	}

	/**
	 * This help method allows us to consider which BLCIs to take out of the map.
	 *
	 * @param map - the input map with ignores set
	 * @return the total capacity of all non ignored BLCIs that allow placement of some non administrative application
	 */
	static private float getCurrentCapacity(PlaceMap map) {

		float capacity = 0.0F;

		Collection<CntrInstance> bottomCntrInstances = map.getCntrInstBottomList();

		for (CntrInstance cntrInstance : bottomCntrInstances) {

			if (false == map.isIgnored(cntrInstance.getInstName())) {

				// A BLCI that no non-administrative application may use adds nothing. With active
				// BLCIs of 4 and 6 where only the 6 allows such an application, the result is 6.
				if (canPlaceAppl(map, cntrInstance)) {

					capacity += CapacityHelpers.getEffectiveCapacity(map, cntrInstance, map.getExtantDemands().getDrivingLDdemand());
				}
			}
		}
		return capacity;
	}

	private static boolean canPlaceAppl(PlaceMap map, CntrInstance cntrInstance) {

		Collection<Appl> applList = map.getApplList();

		for (Appl appl : applList) {

			if (false == appl.getIsAdministrative()) {

				// The first non-administrative application allowed on this container is enough. An
				// empty application list gives false.
				if (appl.getAllocationRestriction(cntrInstance.getInstName())) {

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A helper function to report the constraint violation score of a map.
	 * 
	 * @param map - To be assessed.
	 * @return - A quality rating in the form of a constraint score.
	 */
	private static int meetsMinima(PlaceMap map) {

		// 0 means no violations and higher is worse, so callers use == 0 for acceptance and < for
		// improvement.
		return ScoreConstraintViolations.scoreConstraintViolations(map, true, null).violationScore;
	}
}
