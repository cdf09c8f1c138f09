package com.ibm.apc.brain.mapping.applgroup;

import com.ibm.apc.brain.mapping.CapacityHelpers;
import com.ibm.apc.brain.mapping.HowToPlaceAppl;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.utility.GroupUtility;
import com.ibm.apc.brain.utility.GroupUtilityTransactional;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroupTransactional;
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
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

/**
 * This is our approximation of the utility function for transactional workloads.
 * 
 */
public class ApplGroupWrapperTransactionalImpl extends ApplGroupWrapperImpl
		implements ApplGroupWrapper
{

	private static final long serialVersionUID = -959956654967262223L;

	private final static float UTILITY_DELTA = 0.05f;

	protected float myDelta = UTILITY_DELTA;

	public ApplGroupWrapperTransactionalImpl(ApplGroupTransactional grup) {
		super(grup);
	}

	/**
	 * Only the running satisfied demand after a hypothetical removal is kept. The instance is not
	 * stored.
	 */
	private static class LookAheadUtilities
	{
		final float satisfiedDemand;

		public LookAheadUtilities(ApplInstance inst, float satisfiedDemand) {
			this.satisfiedDemand = satisfiedDemand;
		}
	}

	/**
	 * A chain of hypothetical removals since the last resetInstanceRemoveSupport. Each entry
	 * builds on the one before it.
	 */
	private LinkedList<LookAheadUtilities> lookAheadUtilities = GenericsHelpers
			.newLinkedList();

	/**
	 * Returns how the topmost appl could be placed above the given container
	 * instance, or null if it should not be placed now.
	 */
	public HowToPlaceAppl getTopmostPlaceableAppl(
			PrimInstName<PrimCntr> virtCntrInstName,
			Collection<PrimInstName<PrimCntr>> thisContainersAddlChildren,
			Collection<PrimInstName<PrimCntr>> immovableChildren) {
		HowToPlaceAppl result = null;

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

		PrimName<PrimAppl> topmostAppl = getTopmostAppl();
		Appl theTopmostAppl = this.map.getAppl(topmostAppl);
		float satisfiedLDDemand = this.map.getSatisfiedDemandAppl(topmostAppl,
				this.map.getExtantDemands().getDrivingLDdemand());
		float cappedLDDemand = getCappedLDDemand();
		// The group's cap is compared with the topmost appl's satisfied demand.
		float availableLDDemand = cappedLDDemand - satisfiedLDDemand;

		// Place only if the group's max demand isn't exceeded, the appl still
		// needs resources, and our improvement algorithm for transactional
		// workloads doesn't say "don't place yet".
		if ((availableLDDemand > 0.0f)
				&& (this.map.getUnsatisfiedDemand(topmostAppl,
						this.map.getExtantDemands().getDrivingLDdemand()) > 0.0f)
				&& willImprove(this.map, theTopmostAppl, this.map.getExtantDemands()
						.getDrivingLDdemand(), CapacityHelpers.getEffectiveAvailableCapacityForVirt(
						this.map.getPlaceMap(), this.map.getCntrInst(nodeContainerInstance),
						this.map.getExtantDemands().getDrivingLDdemand()))) {
			result = this.map.howCanApplBePlacedAboveCntrInst(topmostAppl,
					nodeContainerInstance, thisContainersAddlChildren,
					immovableChildren, false);
		}

		return result;
	}

	/**
	 * Returns the driving LD demand of the named application.
	 */
	public float getMaxAllocation(PrimName<PrimAppl> applName) {
		if (getApplications().contains(applName)) {
			ApplTransactional appl = (ApplTransactional) this.map.getAppl(applName);

			return appl
					.getDemand(this.map.getExtantDemands().getDrivingLDdemand());
		}
		throw new IllegalArgumentException(applName + " not in " + getName());
	}

	/**
	 * For the given aggregateAllocation, what is the minimum allocation we would
	 * feel ok about giving up to each application.
	 * 
	 * FIXME : There is a strong duplicative relationship between this function and
	 * getMaxAllocation(). We probably need to keep this list in sync, and worse,
	 * each getMinimumAllocation() must be less than its corresponding
	 * getMaxAllocation() -- making sure this relationship holds will be fragile
	 * without some more reflection.
	 */
	public float getMinimumAllocation(PrimName<PrimAppl> applName,
			float aggregateAllocation) {
		if (getApplications().contains(applName)) {
			Appl appl = this.map.getAppl(applName);
			return getAllocation(appl, aggregateAllocation);
		}
		throw new IllegalArgumentException(applName + " not in " + getName());
	}

	public float getTotalAllocation(float utility) {
		// Only the topmost appl contributes, so the total is that appl's allocation.
		final float totalAllocation = 0.0f;
		Appl app = this.map.getAppl(getTopmostAppl());
		return totalAllocation + getAllocation(app, utility);
	}

	float getAllocation(Appl app, float utility) {
		float result = app.getUtilityFunction().getAllocation(utility);

		// A negative allocation is raised to zero, and an infinite one becomes the utility
		// function's maximum. With a finite max node count, the result is capped by what that many
		// best nodes can provide.
		if (result < 0.0f) {
			result = 0.0f;
		}
		if (Float.isInfinite(result)) {
			result = app.getUtilityFunction().getMaxAllocation();
		}
		if (app.getMaxNodes() < Integer.MAX_VALUE) {
			result = Math.min(result, getMaxAllocation(app, app.getMaxNodes()));
		}

		return result;
	}

	/**
	 * Keeps the maxInstances bottom-level containers with the most effective available capacity
	 * and sums capacity times threshold fraction. Example: max 2, capacities 10, 30, 20, fraction
	 * 0.8 gives (30 + 20) × 0.8 = 40. A max of zero or less gives 0.
	 */
	private float getMaxAllocation(Appl app, int maxInstances) {
		final Demand demand = this.map.getExtantDemands().getDrivingLDdemand();
		Comparator<CntrInstance> comp = new Comparator<CntrInstance>() {

			public int compare(CntrInstance n1, CntrInstance n2) {
				float result = 0.0f;
				// Any pair where either container is not bottom-level compares as -1.
				if ((n1.isBottomLevelCntrInst()) && (n2.isBottomLevelCntrInst())) {
					result = CapacityHelpers.getEffectiveAvailableCapacity(
							ApplGroupWrapperTransactionalImpl.this.map.getPlaceMap(), n1,
							demand)
							- CapacityHelpers.getEffectiveAvailableCapacity(
									ApplGroupWrapperTransactionalImpl.this.map.getPlaceMap(),
									n2, demand);
					if (0.0f == result) {
						result = n1.getInstName().compareTo(n2.getInstName());
					}
					if (result < 0.0f)
						return -1;
					if (result > 0.0f)
						return 1;
					return 0;
				} else {
					return -1;
				}
			}
		};
		TreeSet<CntrInstance> nodes = GenericsHelpers.newTreeSet(comp);

		if (maxInstances > 0) {
			// Make sure we should call this -- 0 and MAX_INT should be shortcuts
			// instead.
			Collection<CntrInstance> cntrInsts = this.map
					.getBottomLevelCntrInstsApplCouldRunAbove(app);

			for (CntrInstance ci : cntrInsts) {
				if (nodes.size() >= maxInstances) {
					// The set is ascending, so first() is the weakest kept container. It is
					// swapped out only for a stronger one.
					CntrInstance weakest = nodes.first();
					if (comp.compare(weakest, ci) < 0) {
						nodes.remove(weakest);
						nodes.add(ci);
					}
				} else {
					nodes.add(ci);
				}
			}
		}
		float result = 0.0f;

		for (CntrInstance ci : nodes) {
			result += CapacityHelpers.getEffectiveAvailableCapacity(this.map
					.getPlaceMap(), ci, demand)
					* ci.getThresholdFraction(demand);
		}

		return result;
	}

	public GroupUtility considerRemovingInstance(ApplInstance inst) {

		GroupUtility utility = new GroupUtilityTransactional(getName(),
				getUtilityDelta());

		// To determine the utility of removing this instance we need to do several
		// things:
		// 1 -- Identify the resources we'll need to claim for our operation. This
		// is the LD Demand of our
		// appl instance
		// 2 -- Determine whether what our utility would be given the this removal.

		PrimName<PrimAppl> applName = inst.getPrimName();
		Appl theAppl = this.map.getAppl(inst.getPrimName());

		float satisfiedLDDemand;
		// Successive calls chain. Satisfied demand 100 with removals of 30 and then 20 gives
		// utilities at 70 and then 50 until the next reset.
		if (!this.lookAheadUtilities.isEmpty()) {
			satisfiedLDDemand = this.lookAheadUtilities.getLast().satisfiedDemand;
		} else {
			satisfiedLDDemand = this.map.getSatisfiedDemandAppl(applName,
					this.map.getExtantDemands().getDrivingLDdemand());
		}

		satisfiedLDDemand -= inst.getDemand(this.map.getExtantDemands()
				.getDrivingLDdemand());

		this.lookAheadUtilities.add(new LookAheadUtilities(inst, satisfiedLDDemand));
		utility.setApplUtility(applName, theAppl.getUtilityFunction().getUtility(
				satisfiedLDDemand));

		return utility;
	}

	public GroupUtility getUtility() {
		GroupUtility utility = new GroupUtilityTransactional(getName(),
				getUtilityDelta());

		utility.initializeFromMap(this.map);

		return utility;
	}

	public float getUtility(PrimName<PrimAppl> applName) {
		Appl appl = this.map.getAppl(applName);
		float satisfiedLDDemand = this.map.getSatisfiedDemandAppl(applName,
				this.map.getExtantDemands().getDrivingLDdemand());
		float utility = appl.getUtilityFunction().getUtility(satisfiedLDDemand);
		return utility;
	}

	public float getUtilityDelta() {
		return this.myDelta;
	}

	protected void setUtilityDelta(float delta) {
		this.myDelta = delta;
	}

	public GroupUtility resetInstanceRemoveSupport(
			PrimInstName<PrimCntr> cntrInstName) {
		// Clearing the chain makes the next considerRemovingInstance start again from the map's
		// current satisfied demand.
		this.lookAheadUtilities.clear();

		GroupUtility utility = new GroupUtilityTransactional(getName(),
				getUtilityDelta());
		PrimName<PrimAppl> topmostApplName = getTopmostAppl();
		utility.setApplUtility(topmostApplName, this.getUtility(topmostApplName));
		return utility;
	}

	public GroupUtility resetInstanceRemoveSupport(
			PrimInstName<PrimCntr> cntrInstName,
			List<PrimInstName<PrimAppl>> cntrInstancesThatWillRemain) {
		GroupUtility utility = this.resetInstanceRemoveSupport(cntrInstName);

		// Since this is a fairly small case, we'll just complete it here.
		// At the moment, this object only supports modeling of one appl, so the
		// remaining
		// instances are simply counted once (no need for a hash to cleanly dedupe).
		// FIXME : If demand is large, and an instName for some appl shows up on
		// remaining
		// multiple times, we'll fail to account for the resulting misallocation.
		PrimName<PrimAppl> topmostApplName = getTopmostAppl();
		Appl theAppl = this.map.getAppl(topmostApplName);
		float satisfiedLDDemand = this.map.getSatisfiedDemandAppl(topmostApplName,
				this.map.getExtantDemands().getDrivingLDdemand());

		// Each listed instance of the topmost appl has its demand subtracted and is pushed onto
		// the chain. Later considerRemovingInstance calls therefore start without it. Instances of
		// other appls are ignored.
		for (PrimInstName<PrimAppl> applInstName : cntrInstancesThatWillRemain) {
			ApplInstance aI = this.map.getApplInst(applInstName);

			// FIXME : This check probably doesn't need to be done if we know how to
			// resetInstanceRemoveSupport() directly.
			if (theAppl.getName().equals(aI.getPrimName())) {
				satisfiedLDDemand -= aI.getDemand(this.map.getExtantDemands()
						.getDrivingLDdemand());
				this.lookAheadUtilities.add(new LookAheadUtilities(aI,
						satisfiedLDDemand));
				utility.setApplUtility(topmostApplName, theAppl.getUtilityFunction()
						.getUtility(satisfiedLDDemand));
			}
		}

		return utility;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canRemove(ApplInstance appl, GroupUtility utility,
			GroupUtility compareUtility) {
		boolean result = false;

		// Without a comparison utility, removal is never allowed.
		if (null != compareUtility) {
			result = utility.isBetterThan(compareUtility);
		}

		return result;
	}

	/**
	 * Return the utility if we stop this application
	 * 
	 * @param appl
	 *          is the application to stop
	 * @return utility of the application stopped
	 */
	public GroupUtility getUtilityOfStopping(ApplInstance appl) {
		GroupUtility utility = new GroupUtilityTransactional(getName(),
				getUtilityDelta());

		PrimName<PrimAppl> applName = appl.getPrimName();
		Appl theAppl = this.map.getAppl(appl.getPrimName());

		// This ignores the look-ahead chain and always starts from the map's current satisfied
		// demand.
		float satisfiedLDDemand = this.map.getSatisfiedDemandAppl(applName,
				this.map.getExtantDemands().getDrivingLDdemand());

		satisfiedLDDemand -= appl.getDemand(this.map.getExtantDemands()
				.getDrivingLDdemand());

		utility.setApplUtility(applName, theAppl.getUtilityFunction().getUtility(
				satisfiedLDDemand));

		return utility;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canRunOnNode(PlaceMapInside pmi, CntrInstance node) {

		Appl appl = pmi.getAppl(this.getTopmostAppl());

		// We don't care about manual apps for checking runOnCriteriaSet.
		if (appl.getOperationalMode().equals(OperationalMode.MANUAL)) {
			return false;
		}

		return CapacityHelpers.canApplRunAboveBLCI(pmi.getPlaceMap(), appl, node);
	}

}
