/*
 * Keeps a fixed permitted range for a count and derives the gaps between a current count and that
 * range; subclasses answer the four abstract accessors, typically through the protected helpers.
 */
package com.ibm.apc.brain.mapping.constraints;

import com.ibm.apc.placemap.HowManyHelper;

public abstract class HowManyHelperAbstract implements HowManyHelper {
	public final int minPermitted, maxPermitted;

	public HowManyHelperAbstract(int min, int max) {
		minPermitted = min;
		maxPermitted = max;
	}

	/**
	 * Signed correction into range: with min 2 and max 5, curr 1 gives 1, curr 7 gives -2, and
	 * curr 3 gives 0.
	 */
	protected int howManyNeeded(int curr) {
		int numNeeded;
		if (curr < minPermitted)
			numNeeded = minPermitted - curr;
		else if (curr > maxPermitted)
			numNeeded = maxPermitted - curr;
		else
			numNeeded = 0;
		return numNeeded;
	}

	/**
	 * Room below max, floored at 0; with max 5, curr 1 gives 4 and curr 7 gives 0.
	 */
	protected int howManyStartable(int curr) {
		int numStartable;
		if (curr > maxPermitted)
			numStartable = 0;
		else
			numStartable = maxPermitted - curr;
		return numStartable;
	}

	/**
	 * Surplus above min, floored at 0; with min 2, curr 7 gives 5 and curr 1 gives 0.
	 */
	protected int howManyStoppable(int curr) {
		int numStoppable;
		if (curr < minPermitted)
			numStoppable = 0;
		else
			numStoppable = curr - minPermitted;
		return numStoppable;
	}

	@Override
	public String toString() {
		return "[minPermitted=" + minPermitted + ",maxPermitted="
				+ maxPermitted + "]";
	}

	@Override
	public int minValue() {
		return minPermitted;
	}

	@Override
	public int maxValue() {
		return maxPermitted;
	}

	@Override
	public abstract int howManyCurr();

	@Override
	public abstract int howManyNeeded();

	@Override
	public abstract int howManyStoppable();

	@Override
	public abstract int howManyStartable();
}
