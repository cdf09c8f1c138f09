/*
 * Keeps one utility per job in a plain array, located through a shared name-to-index map, and
 * caches a sorted copy that is rebuilt only when needed. setUtility marks the cache stale, and
 * getUtilities re-sorts it. The interpolating constructor works out the utilities for a step
 * between a current allocation and a target allocation.
 */
package com.ibm.apc.brain.jobs;

import com.ibm.apc.algorithms.HeapSort;
import com.ibm.apc.helpers.PrintUtils;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

import java.util.Collection;
import java.util.Map;

/**
 * This class represents a vector of utility values, with one utility value for
 * each job class.
 */
public class UtilityVector {
	private final float[] utility;

	private boolean ordered;

	private final float[] orderedUtility;

	/**
	 * This defines the the index of the job appl in the utility vectors. This
	 * is to allow simple arrays to be used rather than more complicated
	 * structures. In combination with ordered, ordered utilities may used
	 * without the bookkeeping of tracking which element is which.
	 */
	private final Map<PrimName<PrimAppl>, Integer> applNI;

	
	/**
	 * Both arrays start zero-filled and sized to the job count, so the shared index map must give
	 * every job an index below that count.
	 */
	public UtilityVector(Collection<? extends Appl> jobs, Map<PrimName<PrimAppl>, Integer> jobNI) {
		utility = new float[jobs.size()];
		orderedUtility = new float[jobs.size()];
		ordered = false;
		applNI = jobNI;
	}

	
	public UtilityVector(UtilityVector previousUtility, UtilityVector template,
			AllocationVector currentAllocation,
			AllocationVector targetAllocation,
			Map<PrimName<PrimAppl>, Float> deltas,
			Map<PrimName<PrimAppl>, UtilityFunction> ufunct) {
		utility = new float[template.utility.length];
		orderedUtility = new float[template.utility.length];
		ordered = false;
		applNI = template.applNI;

		// Only jobs keyed in deltas are filled, and any other entry keeps the array default of 0.
		for (PrimName<PrimAppl> job : deltas.keySet()) {
			int ni = applNI.get(job);
			if (deltas.get(job) != 0f) {
				float u;
				// A job at negative infinity in both the previous and the template vectors stays
				// there without calling its utility function.
				if ((Float.NEGATIVE_INFINITY == previousUtility.utility[ni])
						&& (Float.NEGATIVE_INFINITY == template.utility[ni]))
					u = Float.NEGATIVE_INFINITY;
				else {
					UtilityFunction uf = ufunct.get(job);
					// The speed is a linear interpolation, so current 10, target 20 and delta 0.5
					// give a speed of 15.
					float speed = currentAllocation.getAllocation(job) + (targetAllocation.getAllocation(job) - currentAllocation.getAllocation(job)) * deltas.get(job);
					u = uf.getUtility(speed);
				}
				utility[ni] = u;
			} else
				utility[ni] = previousUtility.utility[ni];
		}
	}

	
	/**
	 * Copies both arrays element by element, together with the ordered flag, so a valid sorted
	 * cache stays valid in the copy.
	 */
	public UtilityVector(UtilityVector rhs) {
		utility = new float[rhs.utility.length];
		orderedUtility = new float[rhs.orderedUtility.length];
		applNI = rhs.applNI;
		for (int i = 0; i < utility.length; ++i) {
			utility[i] = rhs.utility[i];
			orderedUtility[i] = rhs.orderedUtility[i];
		}
		ordered = rhs.ordered;
	}

	
	@Override
	public String toString() {
		return PrintUtils.print("utility", utility);
	}

	
	public float getUtility(PrimName<PrimAppl> job) {
		return utility[applNI.get(job)];
	}

	
	public void setUtility(PrimName<PrimAppl> job, float u) {
		int ni = applNI.get(job);
		// The flag is cleared only on an actual change, so rewriting an identical value keeps the
		// cached sort.
		if (utility[ni] != u) {
			utility[ni] = u;
			ordered = false;
		}
	}

	
	public float getHighestUtility() {
		float highestUtility = -Float.MAX_VALUE;
		// When sorted, the last cached element is taken as the highest. Otherwise a linear scan
		// runs, and an empty vector returns -Float.MAX_VALUE.
		if (ordered)
			highestUtility = orderedUtility[orderedUtility.length - 1];
		else
			for (float u : utility)
				if (u > highestUtility)
					highestUtility = u;
		return highestUtility;
	}

	
	public float[] getUtilities() {
		if (!ordered) {
			// Each entry of ordering is used as an index into utility, which fills the cache
			// position by position.
			int[] ordering = HeapSort.sortNonDecreasing(utility);
			for (int i = 0; i < ordering.length; ++i)
				orderedUtility[i] = utility[ordering[i]];
			ordered = true;
		}

		// The cached array itself is returned, so a caller that writes into it changes the cache.
		return orderedUtility;
	}
}
