package com.ibm.ws.xd.placement.bizgrid.impl;

import java.io.Serializable;

/**
 * Maps the time a job completes onto the utility of completing then, and
 * back. Completing at the first allowed start time is worth 1, completing at
 * the completion time goal is worth 0, and the utility falls linearly, without
 * bound, as the completion time moves later.
 */
public class UtilityCompletionTimeMap implements Serializable {
	private static final long serialVersionUID = -3260735962749232807L;

	private final long startTime;
	private final long goalTime;

	/**
	 * @param startTime the first allowed start time, in ms
	 * @param goalTime the completion time goal, in ms
	 */
	public UtilityCompletionTimeMap(long startTime, long goalTime) {
		this.startTime = startTime;
		this.goalTime = goalTime;
	}

	private double getSpan() {
		return Math.max(1L, goalTime - startTime);
	}

	/**
	 * @param completionTime in ms
	 * @return the utility of completing then.
	 */
	public float getUtility(double completionTime) {
		return (float) ((goalTime - completionTime) / getSpan());
	}

	/**
	 * @return the latest completion time, in ms, that reaches the given
	 *         utility; +Infinity for -Infinity.
	 */
	public double getCompletionTime(float utility) {
		return goalTime - utility * getSpan();
	}

	@Override
	public String toString() {
		return "UtilityCompletionTimeMap{start=" + startTime + " goal=" + goalTime + "}";
	}
}
