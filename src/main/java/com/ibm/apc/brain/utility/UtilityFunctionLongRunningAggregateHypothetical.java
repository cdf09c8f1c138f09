/*
 * Combines the utility functions of several long-running applications into one
 * allocation-to-utility curve for hypothetical placements. For each application it samples the
 * allocation needed to reach each fixed target utility, storing per-sample allocation and utility
 * vectors plus the highest utility per sample. Changes are applied lazily: updateJob only queues
 * an application, and each query first resamples every queued application and empties the queue.
 * Queries then binary-search the samples and interpolate linearly between the two bracketing ones,
 * mapping allocation to a utility value or vector, or utility back to allocation.
 */
package com.ibm.apc.brain.utility;

import com.ibm.apc.brain.jobs.AllocationVector;
import com.ibm.apc.brain.jobs.UtilityVector;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.ApplLongRunning;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.ws.xd.placement.bizgrid.impl.UtilityFunctionLongRunning;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

import java.util.Collection;
import java.util.Map;

/**
 * Combined/Aggregate Long Running Utility Function
 */
public class UtilityFunctionLongRunningAggregateHypothetical implements UtilityFunction {

	private static final long serialVersionUID = 3459438759374597345L;

	// Allocations are sampled at 25 different target utilities; values in between
	// are interpolated linearly
	private static final float targetUtilities[] = new float[] {
			Float.NEGATIVE_INFINITY, 
			-100f, -50f, -10f, -8f, -6f, -4f, -3f, -2f, -1f, -0.5f, -0.3f, -0.2f, -0.1f, 
			     0, 
			 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f
	};

	/**
	 * Every array below is sized to this count, and both binary searches assume exactly this
	 * length.
	 */
	private static final int noSamples = targetUtilities.length;

	/**
	 * Entry k holds each application's allocation at targetUtilities[k]; the searches assume the
	 * values getAllocation() returns do not decrease with k.
	 */
	protected final AllocationVector[] allocations = new AllocationVector[targetUtilities.length];
	protected final UtilityVector[] utilities = new UtilityVector[targetUtilities.length];

	protected final Map<PrimName<PrimAppl>, UtilityFunction> utilityFunctions;
	/**
	 * Highest utility across applications at each sample, refreshed in reallyUpdateJob and
	 * searched by getAllocation.
	 */
	protected float[] maxUtilities = new float[targetUtilities.length];

    /**
     * Applications whose samples must be recomputed before the next query; keyed by name, so
     * repeated updates collapse to the latest object.
     */
    protected final Map<PrimName<PrimAppl>, ApplLongRunning> applsThatAreInvalidated;
	
	public UtilityFunctionLongRunningAggregateHypothetical(
			Collection<? extends ApplLongRunning> applications) {

		utilityFunctions = GenericsHelpers.newLinkedHashMap();
		applsThatAreInvalidated = GenericsHelpers.newLinkedHashMap();
		initialize (applications);	
	}
	
	// Copy Constructor
	public UtilityFunctionLongRunningAggregateHypothetical(
	        UtilityFunctionLongRunningAggregateHypothetical copy) {

        // New maps, so queuing on or recording functions in the copy leaves the original's maps
        // unchanged; the application and function objects in them are shared.
        utilityFunctions = GenericsHelpers.newLinkedHashMap(copy.utilityFunctions);
        applsThatAreInvalidated = GenericsHelpers.newLinkedHashMap(copy.applsThatAreInvalidated);

        for (int i = 0; i < allocations.length; i++) {
            // Each sample slot gets new vector objects built from the original's, and maxUtilities
            // is copied element by element.
            allocations[i] = new AllocationVector(copy.allocations[i]);
            utilities[i] = new UtilityVector(copy.utilities[i]);
            maxUtilities[i] = copy.maxUtilities[i];
        }
    }

	/**
	 * Assigns each application a position in the vectors and marks all of them for update
	 * 
	 * @param applications
	 */
	private void initialize(Collection<? extends ApplLongRunning> applications)
	{
    	// Generate positions of different applications to make vectors
        Map<PrimName<PrimAppl>, Integer> applToPositionMap = GenericsHelpers.newLinkedHashMap();
        int i = 0;

        for (ApplLongRunning appl : applications)
        {
            PrimName<PrimAppl> name = appl.getName();
            // Positions follow the collection's iteration order, from 0 to n-1, and fix each
            // application's slot in every UtilityVector.
            applToPositionMap.put(name, i++);
            // Every application starts queued, so the first query samples all of them.
            applsThatAreInvalidated.put(name, appl);
        }

        for (int sample = 0; sample < noSamples; sample++) {
            // Allocation vectors start empty and are filled per application by reallyUpdateJob.
            allocations[sample] = new AllocationVector();
            utilities[sample] = new UtilityVector(applications, applToPositionMap);
        }
    }
	
	public void updateJob (ApplLongRunning job)
	{
	    // No sampling happens here; the job is resampled on the next getUtilityVector, getUtility
	    // or getAllocation call.
	    applsThatAreInvalidated.put(job.getName(), job);
	}
	
	private void reallyUpdateJob(ApplLongRunning appl)
	{
        UtilityFunctionLongRunning utilityFunction = appl.getUtilityFunctionLR();

        float maxUtility = utilityFunction.getMaximumUtility();
        float maxSpeed = appl.getMaximumSpeed();
        float remainingWork = utilityFunction.getRemainingWork();

        PrimName<PrimAppl> applName = appl.getName();
        // Registers the function so the vector interpolation builds an alpha for this application.
        utilityFunctions.put(applName, utilityFunction);
        float allocation;
        float utility;
        float target;

        for (int sample = 0; sample < noSamples; sample++)
        {
            target = targetUtilities[sample];
            allocation = utilityFunction.getAllocation(target);

            // A NaN allocation is treated as no allocation at maximum utility
            if (Float.isNaN(allocation)) {
                allocations[sample].setAllocation(applName, 0);
                utilities[sample].setUtility(applName, maxUtility);
            }
            // Any allocation above maximum speed gets transformed to maximum speed
            else if (allocation >= maxSpeed)
            {
                allocations[sample].setAllocation(applName, maxSpeed);
                utilities[sample].setUtility(applName, maxUtility);
            }

            // Handle cases where remaining work is zero
            else if (0 == allocation && 0 == remainingWork) {
                allocations[sample].setAllocation(applName, allocation);
                utilities[sample].setUtility(applName, maxUtility);
            }
            else {
                allocations[sample].setAllocation(applName, allocation);
                // Otherwise the application reaches exactly the target: target 0.5 needing
                // allocation 3 with maximum speed 8 stores 3 and 0.5.
                utilities[sample].setUtility(applName, target);
            }
            // Recomputed for every sample on each update, so a lower utility for one application
            // can also lower the stored maximum.
            maxUtilities[sample] = utilities[sample].getHighestUtility();
        }
	}

	public UtilityVector getUtilityVector(float targetAllocation) {

	    boolean changed = false;
	    for (ApplLongRunning job: applsThatAreInvalidated.values())
	    {
            reallyUpdateJob(job);
            changed = true;
	    }
	    // Clearing only after the loop keeps the queue intact while it is iterated;
	    // reallyUpdateJob never touches it.
	    if (changed) { applsThatAreInvalidated.clear(); }

	    return getScaledResult(allocations, utilities, utilityFunctions, targetAllocation);
	}

	public float getUtility(float targetAllocation) {

        // Flushes the queue the same way before interpolating.
        boolean changed = false;
        for (ApplLongRunning job: applsThatAreInvalidated.values())
        {
            reallyUpdateJob(job);
            changed = true;
        }
        if (changed) { applsThatAreInvalidated.clear(); }

	    // Maps a total allocation to the highest application utility by interpolating
	    // maxUtilities.
	    return getScaledResult(allocations, maxUtilities, targetAllocation);
	}

	public float getAllocation(float targetUtility) {

        boolean changed = false;
        for (ApplLongRunning job: applsThatAreInvalidated.values())
        {
            reallyUpdateJob(job);
            changed = true;
        }
        if (changed) { applsThatAreInvalidated.clear(); }

	    // Reverse direction: searches maxUtilities for the target and interpolates the allocation.
	    return getScaledResult(maxUtilities, allocations, targetUtility);
	}

	public float getMaxAllocation() {
		// Reports no upper bound on the combined allocation.
		return Float.MAX_VALUE;
	}

	public String toString() {
		return "{UtilityFunctionLongRunningAggregateHypothetical}";
	}

	public String verboseToString() {
		return toString();
	}

	public float getAllocationDerivative (float allocation)
	{
		throw new UnsupportedOperationException ("AWOOGA UTILITY IMPLEMENT ME");
	}

	public float getDemandFactor()
	{
		throw new UnsupportedOperationException ("AWOOGA UTILITY IMPLEMENT ME");
	}

	/*
	 * Linear interpolation of the utility between the two sampled allocations
	 * surrounding the target allocation.
	 */
	protected static float getScaledResult(
	        AllocationVector[] allocations,
            float[] utilities,
            float target)
	{
	    // Last sample whose allocation is at most target; a target below sample 0 still gives 0,
	    // so the formula then extrapolates from samples 0 and 1.
	    int i = binarySearch(allocations, target);
	    int i1 = i+1;

	    float AA = utilities[i];
	    if (i1 >= noSamples) {
	        // Utility is going to be flat
	        return AA;
	    }

	    float a = allocations[i].getAllocation();
	    float b = allocations[i1].getAllocation();

	    // Avoid possible div-by-zero
	    if (a - b == 0)
	    {
	        return AA;
	    }
	    // Lets not deal with -Inf until we've really met demand
	    else if (AA == Float.NEGATIVE_INFINITY)
	    {
	        return Float.NEGATIVE_INFINITY;
	    }
	    else
	    {
	        // Example: allocations 2 and 4 with utilities 0.2 and 0.4 give 0.3 at target 3.
	        return AA + (utilities[i1] - AA) * (target - a) / (b - a);
	    }
	}
	
   protected static UtilityVector getScaledResult(
           AllocationVector[] allocations,
           UtilityVector[] utilities,
           Map<PrimName<PrimAppl>, UtilityFunction> utilityFunctions,
           float target)
    {
        int i = binarySearch(allocations, target);
        int i1 = i+1;

        if (i1 >= noSamples) {
            // Utility is going to be flat
            return utilities[i];
        }

        float a = allocations[i].getAllocation();
        float b = allocations[i1].getAllocation();

        // Avoid possible div-by-zero
        if (a - b == 0)
        {
            return utilities[i];
        }

        // f is the linear position of target between the two samples; delta is the relative growth
        // of the total allocation from a to b.
        float f = (target - a) / (b - a);
        float delta = (b / a - 1);

        Map<PrimName<PrimAppl>, Float> alphas = GenericsHelpers.newLinkedHashMap();
        for (PrimName<PrimAppl> applName : utilityFunctions.keySet())
        {
            float aa = allocations[i].getAllocation(applName);
            float bb = allocations[i1].getAllocation(applName);

            // Relative growth of this application's own allocation between the two samples.
            float delta1 = (bb / aa - 1);

            // Applications whose allocation does not change, or starts at zero, move by the plain
            // fraction f.
            if (0 == delta1 || 0 == aa) {
                alphas.put(applName, f);
            }
            else {
                // Scales the fraction by total growth over own growth: with a=10, b=20 and target
                // 15 (f=0.5, delta=1), an own allocation going from 2 to 6 (delta1=2) gets alpha
                // 0.25.
                alphas.put(applName, f * (delta / delta1));
            }
        }

        return new UtilityVector(utilities[i], utilities[i1], allocations[i], allocations[i1], alphas, utilityFunctions);
    }
	
    protected static float getScaledResult(float[] utilities,
            AllocationVector[] allocations,
            float target)
	{
        // Searches utilities rather than allocations, so it assumes maxUtilities does not decrease
        // across samples.
        int i = binarySearch(utilities, target);
        int i1 = i + 1;

        float a = allocations[i].getAllocation();
        if (i1 >= noSamples) {
            // Utility is going to be flat in the allocated region - e.g. when just met demand
            return a;
        }

        float AA = utilities[i];
        float BB = utilities[i1];

        // Avoid possible div-by-zero
        if (AA - BB == 0)
        {
            return a;
        }
        // Lets not deal with -Inf until we've really met demand
        // Cope with infinity stuff properly otherwise
        else if ((Float.isInfinite(AA) && AA < 0) || AA == (-Float.MAX_VALUE))
        {
            // A lower bracket of negative infinity or -Float.MAX_VALUE yields allocation 0 instead
            // of interpolating across an infinite gap.
            return 0f;
        }
        else
        {
            // Example: utilities 0.2 and 0.4 at allocations 2 and 4 give allocation 3 for target
            // 0.3.
            return a + (allocations[i1].getAllocation() - a)
                    * (target - AA)
                    / (BB - AA);
        }
    }
    
    /**
     * Returns the last index whose value is not greater than the given one
     * (only assumes vector is non-decreasing, not non-zero)
     */
    private static int binarySearch(float[] utilities, float util)
    {
        int first = 0;
        // Bounded by noSamples, not the array length, so arrays passed here must have exactly
        // noSamples entries.
        int last = noSamples;
        // Keeps utilities[first] <= util (or first == 0) while the span halves until one index
        // remains: if entries 3 to 5 equal util, 5 is returned, and if every entry exceeds util, 0
        // is returned.
        while (last - first > 1)
        {
            int middle = (first + last) >>> 1;
            if (utilities[middle] <= util)
            {
                first = middle;
            }
            else
            {
                last = middle;
            }
        }
        return first;
    }

    private static int binarySearch(AllocationVector[] allocations, float alloc)
    {
        // Same search over each vector's getAllocation() value, returning the last sample not
        // above alloc.
        int first = 0;
        int last = noSamples;
        while (last - first > 1)
        {
            int middle = (first + last) >>> 1;
            if (allocations[middle].getAllocation() <= alloc)
            {
                first = middle;
            }
            else
            {
                last = middle;
            }
        }
        return first;
    }
}
