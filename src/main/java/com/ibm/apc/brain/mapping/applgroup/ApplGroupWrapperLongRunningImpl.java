package com.ibm.apc.brain.mapping.applgroup;

import com.ibm.apc.brain.jobs.UtilityVector;
import com.ibm.apc.brain.mapping.CapacityHelpers;
import com.ibm.apc.brain.mapping.HowToPlaceAppl;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.utility.GroupUtility;
import com.ibm.apc.brain.utility.GroupUtilityLongRunning;
import com.ibm.apc.brain.utility.UtilityFunctionLongRunningAggregateHypothetical;
import com.ibm.apc.brain.utility.UtilityFunctionLongRunningFromPlaceMap;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroupLongRunning;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.ApplLongRunning;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.ws.xd.placement.bizgrid.JobForPlacement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * Wraps a long-running group. orderedApplList holds only the group's appls that can still take
 * more instances, kept in the group's JFP comparator order. The utility function is built lazily
 * from the current map.
 */
public class ApplGroupWrapperLongRunningImpl extends ApplGroupWrapperImpl
		implements ApplGroupWrapper
{

	private static final long serialVersionUID = -8556993293267643108L;

	/**
	 * The delta starts at zero and is replaced on every setMap that receives a different map.
	 */
	private final static float UTILITY_DELTA = 0.0f;

	private float myDelta = UTILITY_DELTA;

	private final ApplGroupLongRunning applGroupLR;

	private UtilityFunctionLongRunningFromPlaceMap utility = null;

	private UtilityFunctionLongRunningAggregateHypothetical hypotheticalUtility = null;

	// FIXME : Why JFP Comparator and not ApplComparator???
	private TreeSet<JobForPlacement> orderedApplList = null;

	public ApplGroupWrapperLongRunningImpl(ApplGroupLongRunning grup) {
		super(grup);
		this.applGroupLR = grup;

		// The list stays empty until setMap fills it. Instance events only adjust entries after
		// that.
		this.orderedApplList = GenericsHelpers.newTreeSet(this.applGroupLR
				.getJFPComparator());
	}

	/**
	 * {@inheritDoc}
	 */
	public ApplGroupWrapper dup() {
		// The copy gets a fresh, empty ordered list. The utility function is copy-constructed, but
		// the hypothetical utility is shared by reference with this object.
		ApplGroupWrapperLongRunningImpl result = (ApplGroupWrapperLongRunningImpl) super
				.dup();
		if (null != result) {
			result.orderedApplList = GenericsHelpers.newTreeSet(result.applGroupLR
					.getJFPComparator());
			if (null != this.utility) {
				result.utility = new UtilityFunctionLongRunningFromPlaceMap(
						this.utility);
			}
			result.hypotheticalUtility = this.hypotheticalUtility;
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public void finalizer(PlaceMapInside placeMap) {
		// Replaces any existing utility function with one built from the given map, the group's
		// appls and the control cycle length.
		this.utility = new UtilityFunctionLongRunningFromPlaceMap(placeMap,
				getApplications(), this.applGroupLR.getControlCycleLength());
	}

	/**
	 * {@inheritDoc}
	 */
	public void setMap(PlaceMapInside placeMap) {
		// Passing the map already held is a no-op, so the list and delta are not recomputed.
		if (placeMap != this.map) {
			super.setMap(placeMap);
			UtilityFunctionLongRunningFromPlaceMap uf = getUtilityInternal();
			if (null != uf) {
				uf.setMap(placeMap);
			}
			// The delta is the smallest ratio over all appls of minTime to the completion window.
			// Example: window 3,600,000 ms = 3600 s, cycle 60 s, remaining work 600 at speed 20
			// gives 30 s; min(60, 30) / 3600 ≈ 0.0083.
			float minRatio = Float.MAX_VALUE;
			for (PrimName applName : getApplications()) {
				ApplLongRunning appl = (ApplLongRunning) placeMap.getAppl(applName);
				float tTime = appl.getCompletionTimeGoal().getTime()
						- appl.getFirstAllowedStartTime().getTime();
				tTime = tTime / 1000.0f; // Convert from mS to S
				float mSpeed = appl.getMaximumSpeed();
				float minTime = 0.0f;
				if (0.0f != mSpeed) {
					minTime = Math.min(this.applGroupLR.getControlCycleLength(),
							appl.getUtilityFunctionLR().getRemainingWork() / mSpeed);
				} else { // Just in case -- appl not running, zero speed. Assume we
					// need a full control cycle.
					minTime = this.applGroupLR.getControlCycleLength();
				}

				// Appls whose goal equals their first allowed start have a zero window and do not
				// affect the ratio.
				if (0.0f != tTime) {
					minRatio = Math.min(minRatio, minTime / tTime);
				}
				// The list is not cleared first, so entries added under an earlier map stay in it.
				if (placeMap.canPlaceMoreInstances(appl)) {
					this.orderedApplList.add(appl);
				}
			}
			// Reached when there are no appls or every window is zero. The delta then falls back
			// to 0.01.
			if (Float.MAX_VALUE == minRatio) { // Paranoid check in case we have no
				// apps.
				minRatio = 0.01f; // FIXME : Determine a reasonable delta when there
				// are no apps.
			}
			setUtilityDelta(minRatio);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public float getUtility(PrimName<PrimAppl> applName) {
		return getUtilityInternal().getUtility(applName);
	}

	/**
	 * {@inheritDoc}
	 */
	public float getUtilityDelta() {
		return this.myDelta;
	}

	private void setUtilityDelta(float delta) {
		this.myDelta = delta;
	}

	/**
	 * {@inheritDoc}
	 */
	public void instHasBeenCreated(ApplInstance inst) {
		super.instHasBeenCreated(inst);
		getUtilityInternal().instHasBeenCreated(inst);
		ApplLongRunning targetAppl = (ApplLongRunning) this.map.getAppl(inst
				.getPrimName());
		// Drops the appl as soon as it cannot take another instance, keeping the list limited to
		// placeable appls.
		if (!this.map.canPlaceMoreInstances(targetAppl)) {
			this.orderedApplList.remove(targetAppl);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void instHasBeenRemoved(ApplInstance inst) {
		super.instHasBeenRemoved(inst);
		ApplLongRunning targetAppl = (ApplLongRunning) this.map.getAppl(inst
				.getPrimName());
		// Adds the appl back once a removal makes room for it again. A TreeSet ignores the add if
		// it is already present.
		if (this.map.canPlaceMoreInstances(targetAppl)) {
			this.orderedApplList.add(targetAppl);
		}
		getUtilityInternal().instHasBeenRemoved(inst);
	}

	/**
	 * This method loads up this object with data it needs in order to be able to
	 * answer subsequent queries about instance removal. This must be called prior
	 * to any questions about removal being asked.
	 * 
	 * @param cntrInstName
	 *            The container instance that must be cleared; this will have no
	 *            instances on it after this operation is completed.
	 * @return A vector of utilities representing the utility state of this grup if
	 *         all affected instances (ie, those on cntrInstName) were removed.
	 *         will NOT be null.
	 */
	public GroupUtility resetInstanceRemoveSupport(
			PrimInstName<PrimCntr> cntrInstName) {
		return resetInstanceRemoveSupport(cntrInstName,
				new ArrayList<PrimInstName<PrimAppl>>());
	}

	/**
	 * This method loads up this object with data it needs in order to be able to
	 * answer subsequent queries about instance removal. This must be called prior
	 * to any questions about removal being asked.
	 * 
	 * @param cntrInstName
	 *            The container instance that must be cleared; this will have no
	 *            instances on it after this operation is completed.
	 * @param cntrInstancesThatWillRemain
	 *            Instances on the named container that will remain after the named
	 *            container is _really_ cleared.
	 * @return A vector of utilities representing the utility state of this grup if
	 *         all the non-remaining instances were removed. will NOT be null.
	 */
	public GroupUtility resetInstanceRemoveSupport(
			PrimInstName<PrimCntr> cntrInstName,
			List<PrimInstName<PrimAppl>> cntrInstancesThatWillRemain) {
		return getGroupUtility(getUtilityInternal().resetInstanceRemoveSupport(
				cntrInstancesThatWillRemain));
	}

	/**
	 * resetInstanceRemoveSupport must have been called prior to this.
	 * 
	 * @param inst
	 * @return The utility of this grup if inst were removed from its current
	 *         container instance.
	 */
	public GroupUtility considerRemovingInstance(ApplInstance inst) {
		return getGroupUtility(getUtilityInternal()
				.considerRemovingInstance(inst));
	}

	/**
	 * {@inheritDoc}
	 */
	public void instPropertiesHaveChanged(ApplInstance inst) {
		super.instPropertiesHaveChanged(inst);
		getUtilityInternal().instPropertiesHaveChanged(inst);
		// Because an instance of an application has changed its properties, this
		// might or might not affect
		// our knowledge of whether it is placeable or not.
		ApplLongRunning myAppl = (ApplLongRunning) this.map.getAppl(inst
				.getPrimName());
		// Removing and re-adding repositions the appl under the comparator. Membership then
		// matches its current placeability.
		this.orderedApplList.remove(myAppl);

		if (this.map.canPlaceMoreInstances(myAppl)) {
			this.orderedApplList.add(myAppl);
		}
	}

	public PrimName<PrimAppl> getTopmostAppl() {
		PrimName<PrimAppl> result = null;
		// Returns null when no appl in the group can take more instances.
		if (0 < this.orderedApplList.size()) {
			result = ((Appl) this.orderedApplList.first()).getName();
		}

		return result;
	}

	public HowToPlaceAppl getTopmostPlaceableAppl(
			PrimInstName<PrimCntr> virtCntrInstName,
			Collection<PrimInstName<PrimCntr>> thisContainersAddlChildren,
			Collection<PrimInstName<PrimCntr>> immovableChildren) {
		HowToPlaceAppl result = null;

		// The node comes from the virtual container if given, else the bottom container of the
		// first additional child, else that of the first immovable child. With none of these the
		// call throws.
		PrimInstName<PrimCntr> nodeContainerInstance = null; // Move this check to
		// a test function

		if (null != virtCntrInstName) {
			nodeContainerInstance = virtCntrInstName;
		} else if ((null != thisContainersAddlChildren)
				&& (0 < thisContainersAddlChildren.size())) {
			nodeContainerInstance = this.map
					.getBottomCntrInstance(thisContainersAddlChildren.iterator()
							.next());
		} else if ((null != immovableChildren) && (0 < immovableChildren.size())) {
			nodeContainerInstance = this.map.getBottomCntrInstance(immovableChildren
					.iterator().next());
		} else {
			throw new IllegalArgumentException("Impossible.");
		}
		// FIXME : Restore check for max demand here

		float totalLDDemand = this.map.getSatisfiedDemandGrup(getName(),
				this.map.getExtantDemands().getDrivingLDdemand());
		// This is the group's cap minus demand already satisfied for the whole group. If the
		// result is not positive, nothing is tried and null is returned.
		float cappedLDDemand = getCappedLDDemand();
		float availableLDDemand = cappedLDDemand - totalLDDemand;
		Collection<PrimInstName<PrimCntr>> possibleTargets = null;

		// With XD_LRJ_FIXUP off, the caller's children are passed through unsorted. With it on, a
		// sorted set is built lazily below.
		if (!this.map.getConfig().XD_LRJ_FIXUP().getValue()) {
			possibleTargets = thisContainersAddlChildren;
		}

		// Otherwise we'd exceed the max demand for this group. No placing for
		// anyone.
		if (availableLDDemand > 0.0f) {
			for (JobForPlacement jfp : this.orderedApplList) {
				Appl possiblyUnplacedAppl = (Appl) jfp;
				PrimName<PrimAppl> applName = possiblyUnplacedAppl.getName();
				float minLDDemand = possiblyUnplacedAppl.getMinLDdemand();
				float unsatisfiedLDDemand = this.map.getUnsatisfiedDemand(applName,
						this.map.getExtantDemands().getDrivingLDdemand());
				// Appls whose unsatisfied demand is non-positive or below their minimum demand are
				// skipped.
				if ((unsatisfiedLDDemand < minLDDemand) || (unsatisfiedLDDemand <= 0.0f)) {
					// Don't try to place this appl in the system. It doesn't need any
					// more resources.
					continue;
				}
				// The set is built once per call, so its order is based on the first appl that
				// reaches this point.
				if (null == possibleTargets) { // Only construct this if we're doing
					// real placement
					possibleTargets = GenericsHelpers
							.newTreeSet(new Comparator<PrimInstName<PrimCntr>>() {

								// The name tie-break keeps distinct containers from comparing
								// equal, which would make the TreeSet drop them.
								public int compare(PrimInstName<PrimCntr> cntrInstName1,
										PrimInstName<PrimCntr> cntrInstName2) {
									// Order by number of instances of this appl
									// (descending), then by number of appl instances
									// above (ascending), then by instName.
									int result = 0;

									int applsAbove1 = ApplGroupWrapperLongRunningImpl.this.map
											.getApplInstsAboveCntrInst(cntrInstName1)
											.size();
									int applsAbove2 = ApplGroupWrapperLongRunningImpl.this.map
											.getApplInstsAboveCntrInst(cntrInstName2)
											.size();
									int applInstsLikeThis1 = ApplGroupWrapperLongRunningImpl.this.map
											.getRIB().getApplInstsLikeThis(applName,
													cntrInstName1).size();
									int applInstsLikeThis2 = ApplGroupWrapperLongRunningImpl.this.map
											.getRIB().getApplInstsLikeThis(applName,
													cntrInstName2).size();

									result = applInstsLikeThis2 - applInstsLikeThis1;

									if (0 == result) {
										result = applsAbove1 - applsAbove2;
									}
									if (0 == result) {
										result = cntrInstName1.compareTo(cntrInstName2);
									}

									return result;
								}
							});
					if (null != thisContainersAddlChildren) {
						possibleTargets.addAll(thisContainersAddlChildren);
					}
				}
				// Appls are tried in list order, and the first non-null placement wins.
				result = this.map.howCanApplBePlacedAboveCntrInst(applName,
						nodeContainerInstance, possibleTargets, immovableChildren,
						false);
				if (null != result)
					break; // Got our answer.
			}
		}

		return result;
	}

	private UtilityFunctionLongRunningFromPlaceMap getUtilityInternal() {
		// Builds the utility function from the current map on first use.
		if (null == this.utility) {
			finalizer(this.map);
		}
		return this.utility;
	}

	private UtilityFunctionLongRunningAggregateHypothetical getUtilityFunctionHypothetical() {
		// Built once from the group's appls on first use and reused afterwards, including by
		// copies.
		if (null == this.hypotheticalUtility) {
			List<ApplLongRunning> applListHypo = GenericsHelpers.newArrayList();
			for (PrimName<PrimAppl> appl : getApplications()) {
				applListHypo.add((ApplLongRunning) this.map.getAppl(appl));
			}
			this.hypotheticalUtility = new UtilityFunctionLongRunningAggregateHypothetical(
					applListHypo);
		}
		return this.hypotheticalUtility;
	}

	/**
	 * {@inheritDoc}
	 */
	public float getMaxAllocation(PrimName<PrimAppl> applName) {
		// Throws for an appl outside this group.
		if (getApplications().contains(applName)) {
			ApplLongRunning appl = (ApplLongRunning) this.map.getAppl(applName);

			return appl
					.getDemand(this.map.getExtantDemands().getDrivingLDdemand());
		}
		throw new IllegalArgumentException(applName + " not in " + getName());
	}

	/**
	 * {@inheritDoc}
	 */
	public float getMinimumAllocation(PrimName<PrimAppl> applName,
			float aggregateAllocation) {
		// Throws for an appl outside this group, like getMaxAllocation.
		if (getApplications().contains(applName)) {
			ApplLongRunning appl = (ApplLongRunning) this.map.getAppl(applName);

			return appl.getMinLDDemand(this.applGroupLR.getControlCycleLength(),
					aggregateAllocation);
		}
		throw new IllegalArgumentException(applName + " not in " + getName());
	}

	/**
	 * {@inheritDoc}
	 */
	public float getTotalAllocation(float utility) {
		return getUtilityFunctionHypothetical().getAllocation(utility);
	}

	/**
	 * Copies each group appl's utility from the vector and tags the result with the current delta.
	 */
	private GroupUtility getGroupUtility(UtilityVector vector) {
		GroupUtility result = new GroupUtilityLongRunning(getName(),
				getUtilityDelta());

		for (PrimName<PrimAppl> app : getApplications()) {
			result.setApplUtility(app, vector.getUtility(app));
		}

		return result;
	}

	public GroupUtility getUtility() {
		return getGroupUtility(getUtilityInternal().getUtilityVector());
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canRemove(ApplInstance appl, GroupUtility utility,
			GroupUtility compareUtility) {
		PrimInstName<PrimCntr> bottomCntrInst = this.map.getBottomCntrInstance(appl
				.getInstName());
		// Only appls ahead of the instance's own appl are scanned. Removal is allowed if any of
		// them is restricted on the instance's bottom container.
		for (JobForPlacement jfp : this.orderedApplList) {
			Appl topApp = (Appl) jfp;
			if (topApp.getName().equals(appl.getPrimName())) { // Stop when we've
				// gotten to the one
				// we care about.
				break;
			}
			if (topApp.getAllocationRestriction(bottomCntrInst)) {
				return true; // Allow if something above us is blocked.
			}
		}

		// Otherwise removal needs a non-null comparison utility that this utility beats.
		if (null != compareUtility) {
			return utility.isBetterThan(compareUtility);
		}
		return false;
	}

	/**
	 * Return the utility if we stop this application
	 * 
	 * @param appl
	 *          is the application to stop
	 * @return utility of the application stopped
	 */
	public GroupUtility getUtilityOfStopping(ApplInstance appl) {
		// Resets removal support for the instance's bottom container with no remaining instances,
		// then evaluates removing just this one.
		this.resetInstanceRemoveSupport(this.map
				.getBottomCntrInstance(appl.getInstName()));
		return this.considerRemovingInstance(appl);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canRunOnNode(PlaceMapInside pmi, CntrInstance node) {

		// Manual appls are skipped. An empty list, or one with only manual appls, returns false.
		for (JobForPlacement jfp : this.orderedApplList) {
			Appl appl = (Appl) jfp;
			// We don't care about manual apps for checking runOnCriteriaSet.
			if (!appl.getOperationalMode().equals(OperationalMode.MANUAL)) {
				if (CapacityHelpers.canApplRunAboveBLCI(pmi.getPlaceMap(), appl,
						node)) {
					return true;
				}
			}
		}
		return false;
	}

}
