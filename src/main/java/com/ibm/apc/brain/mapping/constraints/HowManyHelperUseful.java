/*
 * Fixed snapshot of one count against a range: the constructor runs the inherited gap helpers once
 * on the given count and stores the results, and the accessors only return them.
 */
package com.ibm.apc.brain.mapping.constraints;

public class HowManyHelperUseful extends HowManyHelperAbstract {
	private final int numNeeded, numStartable, numStoppable;
	private final int curr;

	public HowManyHelperUseful(int min, int max, int curr) {
		super(min, max);
		numNeeded = this.howManyNeeded(curr);
		numStartable = this.howManyStartable(curr);
		numStoppable = this.howManyStoppable(curr);
		this.curr = curr;
	}

	@Override
	public int howManyCurr() {
		return curr;
	}

	@Override
	public int howManyNeeded() {
		return numNeeded;
	}

	@Override
	public int howManyStartable() {
		return numStartable;
	}

	@Override
	public int howManyStoppable() {
		return numStoppable;
	}

	@Override
	public String toString() {
		return "[curr=" + curr + ",numNeeded=" + numNeeded
				+ ",numStartable=" + numStartable
				+ ",numStoppable=" + numStoppable
				+ "]";
	}

	/**
	 * Range 0..0 with count 0, so every accessor reports 0.
	 */
	public static final HowManyHelperAbstract DEFAULT = new HowManyHelperUseful(
			0, 0, 0);
}
