/*
 * Supplies one fixed integer penalty weight for each kind of placement constraint violation
 * through getters; the values are static constants, so every instance returns the same numbers
 * unless a subclass overrides a getter.
 */
package com.ibm.apc.brain.utils;

public class ConstraintScores {
	
	private static final int APPL_ALLOCATION_RESTRICTION 		= 109;
	private static final int APPL_COLLOCATION_RESTRICTION 		=  73;
	/**
	 * Six of the count and stack weights share the value 23, so breaching maxNodes and falling
	 * short of the overall minimum add the same penalty.
	 */
	private static final int APPL_MINIMUM_NODES 				=  23;
	private static final int APPL_MAXIMUM_NODES 				=  23;
	private static final int APPL_MINIMUM_OVERALL				=  23;
	private static final int APPL_MAXIMUM_OVERALL				=  23;
	private static final int CNTR_MAXIMUM_ABOVE_INST			=  23;
	private static final int CNTR_MINIMUM_ABOVE_INST			=  23;
	/**
	 * The capacity weight is the lowest and is added once for each node and demand kind that is
	 * over capacity.
	 */
	private static final int CAPACITY							=  11;

	public int getScoreApplAllocationRestriction()
	{
		return APPL_ALLOCATION_RESTRICTION;
	}

	public int getScoreApplCollocationRestriction()
	{
		return APPL_COLLOCATION_RESTRICTION;
	}
	
	public int getScoreApplMinimumBLCIs()
	{
		return APPL_MINIMUM_NODES;
	}

	public int getScoreApplMaximumBLCIs()
	{
		return APPL_MAXIMUM_NODES;
	}
	
	public int getScoreApplMinimumOverall()
	{
		return APPL_MINIMUM_OVERALL;
	}

	public int getScoreApplMaximumOverall()
	{
		return APPL_MAXIMUM_OVERALL;
	}
	
	public int getScoreCntrMinimumAboveInst()
	{
		return CNTR_MINIMUM_ABOVE_INST;
	}

	public int getScoreCntrMaximumAboveInst()
	{
		return CNTR_MAXIMUM_ABOVE_INST;
	}

	public int getScoreCapacity()
	{
		return CAPACITY;
	}

}
