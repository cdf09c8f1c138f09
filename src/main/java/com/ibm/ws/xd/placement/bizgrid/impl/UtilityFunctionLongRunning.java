package com.ibm.ws.xd.placement.bizgrid.impl;

import java.util.Date;
import java.util.LinkedList;

import com.ibm.ws.xd.placement.bizgrid.JobProfile;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

/**
 * The utility function of a long-running job. The utility of an allocation
 * (a speed) is that of the time at which the job would complete, from the
 * current time, running its remaining work stage by stage at that speed (each
 * stage at no more than its own maximum speed).
 * <p>
 * Times are in ms since the epoch, except where said to be in seconds; work
 * is in speed units times seconds.
 */
public class UtilityFunctionLongRunning implements UtilityFunction {
	private static final long serialVersionUID = 6212906347810313440L;

	/** the job's stages, in order */
	protected LinkedList<JobProfile.Stage> jobSteps;

	private final UtilityCompletionTimeMap utilityCompletionTimeMap;

	private long currentTime;

	private float cpuTimeConsumedThusFar = 0.0f;

	/**
	 * @param jobSteps the job's stages, in order
	 * @param utilityCompletionTimeMap the utility of each completion time
	 * @param startTime the current time, in ms
	 */
	public UtilityFunctionLongRunning(LinkedList<JobProfile.Stage> jobSteps,
			UtilityCompletionTimeMap utilityCompletionTimeMap, long startTime) {
		this.jobSteps = jobSteps;
		this.utilityCompletionTimeMap = utilityCompletionTimeMap;
		this.currentTime = startTime;
	}

	/**
	 * Copy constructor: the copy's clock and work done move independently.
	 */
	public UtilityFunctionLongRunning(UtilityFunctionLongRunning original) {
		this(new LinkedList<JobProfile.Stage>(original.jobSteps), original.utilityCompletionTimeMap,
				original.currentTime);
		this.cpuTimeConsumedThusFar = original.cpuTimeConsumedThusFar;
	}

	/**
	 * @return the work still to do; exactly 0 once the job is done.
	 */
	public float getRemainingWork() {
		float total = 0.0f;
		for (JobProfile.Stage stage : jobSteps) {
			total += stage.getWork();
		}
		return (total <= cpuTimeConsumedThusFar) ? 0.0f : total - cpuTimeConsumedThusFar;
	}

	/**
	 * @return the seconds needed to complete the remaining work at the given
	 *         speed, each stage running at no more than its maximum speed.
	 */
	private double getTimeToComplete(float speed) {
		double seconds = 0.0;
		float workBefore = 0.0f;
		for (JobProfile.Stage stage : jobSteps) {
			float remaining = Math.min(stage.getWork(), workBefore + stage.getWork() - cpuTimeConsumedThusFar);
			workBefore += stage.getWork();
			if (remaining > 0.0f) {
				seconds += remaining / (double) Math.min(speed, stage.getMaximumSpeed());
			}
		}
		return seconds;
	}

	public float getUtility(float allocation) {
		if (0.0f == getRemainingWork()) {
			return utilityCompletionTimeMap.getUtility(currentTime);
		}
		if (allocation <= 0.0f) {
			return Float.NEGATIVE_INFINITY;
		}
		return utilityCompletionTimeMap.getUtility(currentTime + 1000.0 * getTimeToComplete(allocation));
	}

	/**
	 * @return the smallest speed reaching the given utility: 0 for
	 *         <tt>-Infinity</tt> or when no work remains, +Infinity when no
	 *         speed reaches it.
	 */
	public float getAllocation(float utility) {
		if (Float.NEGATIVE_INFINITY == utility || 0.0f == getRemainingWork()) {
			return 0.0f;
		}
		double secondsLeft = (utilityCompletionTimeMap.getCompletionTime(utility) - currentTime) / 1000.0;
		float hi = getMaxAllocation();
		if (!(secondsLeft > 0.0) || getTimeToComplete(hi) > secondsLeft) {
			return Float.POSITIVE_INFINITY;
		}
		float lo = 0.0f;
		for (int i = 0; i < 40; i++) {
			float mid = (lo + hi) / 2;
			if (getTimeToComplete(mid) <= secondsLeft) {
				hi = mid;
			} else {
				lo = mid;
			}
		}
		return hi;
	}

	/**
	 * @return the highest maximum speed of the job's stages.
	 */
	public float getMaxAllocation() {
		float maxSpeed = 0.0f;
		for (JobProfile.Stage stage : jobSteps) {
			maxSpeed = Math.max(maxSpeed, stage.getMaximumSpeed());
		}
		return maxSpeed;
	}

	public float getAllocationDerivative(float allocation) {
		float step = Math.max(1.0e-3f, allocation * 1.0e-3f);
		return (getUtility(allocation + step) - getUtility(allocation)) / step;
	}

	/**
	 * @return the utility of running at the highest speed the job can use.
	 */
	public float getMaximumUtility() {
		return getUtility(getMaxAllocation());
	}

	/**
	 * @param utility the utility the job must still be able to reach
	 * @param timeLeft the next period, in seconds
	 * @return the smallest speed the job needs during the next period so
	 *         that, running at its highest speed afterwards, it can still reach
	 *         the given utility; between 0 and the highest speed.
	 */
	public float getMinAllocation(float utility, long timeLeft) {
		float maxSpeed = getMaxAllocation();
		if (0.0f == maxSpeed) {
			return 0.0f;
		}
		double secondsLeft = (utilityCompletionTimeMap.getCompletionTime(utility) - currentTime) / 1000.0;
		double needed = (getRemainingWork() - maxSpeed * (secondsLeft - timeLeft)) / timeLeft;
		return (float) Math.max(0.0, Math.min(maxSpeed, needed));
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	public Date getCurrentTime() {
		return new Date(currentTime);
	}

	/**
	 * Move the current time on by the given seconds (back, if negative).
	 */
	public void advanceTime(long seconds) {
		this.currentTime += 1000L * seconds;
	}

	public void setCpuTimeConsumedThusFar(float work) {
		this.cpuTimeConsumedThusFar = work;
	}

	public float getCpuTimeConsumedThusFar() {
		return cpuTimeConsumedThusFar;
	}

	public String verboseToString() {
		return toString() + " " + utilityCompletionTimeMap + " stages=" + jobSteps;
	}

	@Override
	public String toString() {
		return "UtilityFunctionLongRunning{now=" + getCurrentTime() + " done=" + cpuTimeConsumedThusFar
				+ " remaining=" + getRemainingWork() + "}";
	}
}
