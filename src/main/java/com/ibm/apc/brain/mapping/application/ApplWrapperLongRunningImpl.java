package com.ibm.apc.brain.mapping.application;

import com.ibm.apc.brain.mapping.CapacityHelpers;
import com.ibm.apc.brain.mapping.HowToPlaceAppl;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.ApplLongRunning;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.impl.artefacts.ApplInstanceFactory;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.route.Route;

/**
 * Wrapper for long-running applications: a new instance must pass a start-time check, a
 * divisibility check and a capacity check against the node.
 */
public class ApplWrapperLongRunningImpl extends ApplWrapperImpl implements
		ApplWrapper {

	private static final long serialVersionUID = 4734889603934852615L;

	/** The wrapped appl, seen as a long-running appl. */
	private final ApplLongRunning applLR;

	public ApplWrapperLongRunningImpl(ApplLongRunning appl) {
		super(appl);

		applLR = appl;
	}

	/**
	 * @return true if the LR is startable now and after its predetermined start time
	 */
	private boolean isStartableAndAfterStartTime(PlaceMapInside pRunningMap) {
		// Requires both that the LR is startable now and that the map's current time is at or past
		// its first allowed start time, compared in milliseconds.
		return (applLR.isStartableNow() && (pRunningMap.getCurrentTime()
				.getTime() >= applLR.getFirstAllowedStartTime().getTime()));
		
	}

	/**
	 * A non-divisible LR can only get a new instance while it has none.
	 * 
	 * @return {@inheritDoc}
	 */
	public boolean canPlaceMoreInstances(PlaceMapInside runningMap) {
		if (!isStartableAndAfterStartTime(runningMap))
			return false;

		// A divisible LR may always add instances; a non-divisible one only while no container
		// instance holds it.
		return (0 == runningMap.getCntrInstsContainingAppl(getName()).size()) || applLR.isDivisible();
	}

	/**
	 * Checks that the capacity the LR needs fits into the capacity available
	 * on the chosen container instance.
	 * 
	 * @return {@inheritDoc}
	 */
	public boolean verifySpecialCasesForNewApplInst(
			PlaceMapInside currentPlaceMap, HowToPlaceAppl placementOption) {
	
		PrimInstName<PrimCntr> cntrInstToUse = placementOption.getCntrInstName();
		Route route = placementOption.getRoute();
		float routeDemand = 0.0f;
		if (null != route) {
			routeDemand = route.getDemand(currentPlaceMap.getExtantDemands().getDrivingLDdemand());
		}
		float localThicknessLimit = 0.0f;
		float nodeLimit = 0.0f;
		
		CntrInstance cntrInst = currentPlaceMap.getCntrInst(cntrInstToUse);
		float externallyAllocatedUnits = routeDemand;

		// The thickness limit is effective capacity minus route demand, and the node limit is
		// capacity available for virtualization minus route demand. Both use only the driving
		// load-dependent demand.
		localThicknessLimit = CapacityHelpers.getEffectiveCapacity(currentPlaceMap.getPlaceMap(), cntrInst, currentPlaceMap.getExtantDemands().getDrivingLDdemand())
				- externallyAllocatedUnits;
		
		nodeLimit = CapacityHelpers.getEffectiveAvailableCapacityForVirt(currentPlaceMap.getPlaceMap(), cntrInst, currentPlaceMap.getExtantDemands().getDrivingLDdemand())
				- routeDemand;

		// If anything already runs above the bottom container instance, the LR's maximum speed
		// replaces the thickness limit.
		if (currentPlaceMap.getApplsAboveCntrInst(
				currentPlaceMap.getCntrInst(currentPlaceMap.getBottomCntrInstance(cntrInstToUse))).size() > 0) {
			// there is load above
			localThicknessLimit = applLR.getMaximumSpeed();
		}

		float capLimit = localThicknessLimit;

		// A resource-controllable LR needs only the smaller of its minimum load-dependent demand
		// and its maximum speed.
		if (applLR.isResourceControllable()) {
			capLimit = Math.min(getMinLDdemand(), applLR
					.getMaximumSpeed());
		}

		// The candidate is rejected when the needed capacity exceeds the node limit, e.g. 3 needed
		// against 2.5 available; equal values pass.
		if ((capLimit > nodeLimit)) {
			// kill this candidate
			return (false);
		}

		// all done, deliver the placement option
		return (true);
	}

	/** {@inheritDoc} */
	public ApplInstance createInstInCntrInst(PlaceMapInside newPlaceMap,
			PrimInstName<PrimAppl> newAIName, CntrInstance cntrInst, float demand) {
		ApplInstanceFactory applInstFactory = null;

		try {
			PrimInstName<PrimCntr> aboveInstName = newPlaceMap.getBottomCntrInstance(cntrInst.getInstName());
			// The threshold fraction comes from the thickness limit at the bottom container
			// instance beneath cntrInst.
			float thresholdFraction = appl.getThicknessLimit(aboveInstName);
			
			ApplInstance retAI = ApplInstanceFactory.createApplInstance(newAIName, 
					appl, cntrInst.getInstName(), null, null, thresholdFraction);

			float demandForLR = demand;
			
			// we need to check CPUValue to give hungry LRs room to grow if
			// possible
			ApplGroupWrapper applGroupW = newPlaceMap.getApplGroupWrapper(appl.getApplGroupName());
			// When the group's capped demand is below the requested demand, only the group's
			// unsatisfied remainder is given. For example, capped 8, satisfied 5 and requested 10
			// give 3, which is then capped by maximum speed.
			if (applGroupW.getCappedLDDemand() < demand) {
				demandForLR = applGroupW.getCappedLDDemand() - applGroupW.getSatisfiedDemand();
			}
			
			// never give more than the LR's maximum speed
			float speedLimit = applLR.getMaximumSpeed();
			demandForLR = (speedLimit > demandForLR ? demandForLR : speedLimit);

			retAI.setDemand(newPlaceMap.getExtantDemands().getDrivingLDdemand(), demandForLR);

			return createInstInCntrInst(newPlaceMap, retAI);
		} catch (PlaceMapException e) {
			// Callers see a PlaceMapException as an unchecked ClassCastException carrying its
			// message.
			throw new ClassCastException("Error creating instance of '" + this + "' in container '" + cntrInst + "': "
					+ e.getMessage());
		}
	}

	/** {@inheritDoc} */
	public ApplInstance createInstInCntrInst(PlaceMapInside newPlaceMap,
			ApplInstance inApplInst) {
		// tell newPlaceMap about the instance
		newPlaceMap.tellAboutApplInstCreated(inApplInst);

		return inApplInst;
	}

}
