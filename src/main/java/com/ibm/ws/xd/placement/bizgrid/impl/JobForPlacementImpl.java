/*
 * Holds a long-running job's placement attributes and, in the constructor, builds its utility
 * function from a copy of the profile's stages, a completion-time map spanning the first allowed
 * start time to the completion time goal, and the given current time. The work done so far lives
 * only in that utility function, and getCpuTimeConsumedSoFar reads it back from there. The
 * permitted nodes, the last node and the utility function are the only state that changes after
 * construction. clone gives the copy its own utility function and permitted-node list and shares
 * everything else.
 */
package com.ibm.ws.xd.placement.bizgrid.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import com.ibm.ws.xd.placement.bizgrid.JobForPlacement;
import com.ibm.ws.xd.placement.bizgrid.JobProfile;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

/**
 * A long-running job's description, with the utility function computed from
 * its profile, its first allowed start time and its completion time goal.
 */
public class JobForPlacementImpl implements JobForPlacement, Serializable {
	private static final long serialVersionUID = -7330871744410380916L;

	private final String jobID;
	private final String classID;
	private final JobProfile profile;
	private final Date completionTimeGoal;
	private final int importanceLevel;
	private final Date firstAllowedStartTime;
	private List<String> permittedNodes;
	private final List<String> permittedContainers;
	private final boolean migratable;
	private final boolean movableAfterSuspend;
	private final boolean suspendable;
	private final boolean resourceControllable;
	private final boolean divisible;
	private final boolean startableNow;
	private final JobForPlacementState state;
	private String lastNode;
	private final String lastContainer;
	private final float minimumCPUAllocation;
	private final float cpuCapacity;
	private final float memoryCapacity;
	private UtilityFunctionLongRunning utilityFunction;

	/**
	 * @param cpuTimeConsumedSoFar the work the job has done so far
	 * @param currentTime the time the job's utility is computed from
	 */
	public JobForPlacementImpl(String jobID, String classID, JobProfile profile, Date completionTimeGoal,
			int importanceLevel, Date firstAllowedStartTime, List<String> permittedNodes,
			List<String> permittedContainers, boolean migratable, boolean movableAfterSuspend,
			boolean suspendable, boolean resourceControllable, boolean divisible, boolean startableNow,
			JobForPlacementState state, String lastNode, String lastContainer, float cpuTimeConsumedSoFar,
			float minimumCPUAllocation, float cpuCapacity, float memoryCapacity, Date currentTime) {
		this.jobID = jobID;
		this.classID = classID;
		this.profile = profile;
		this.completionTimeGoal = completionTimeGoal;
		this.importanceLevel = importanceLevel;
		this.firstAllowedStartTime = firstAllowedStartTime;
		// Both lists are copied, so later changes to the caller's lists do not reach this job; a
		// null list makes ArrayList's constructor throw NullPointerException.
		this.permittedNodes = new ArrayList<String>(permittedNodes);
		this.permittedContainers = new ArrayList<String>(permittedContainers);
		this.migratable = migratable;
		this.movableAfterSuspend = movableAfterSuspend;
		this.suspendable = suspendable;
		this.resourceControllable = resourceControllable;
		this.divisible = divisible;
		this.startableNow = startableNow;
		this.state = state;
		this.lastNode = lastNode;
		this.lastContainer = lastContainer;
		this.minimumCPUAllocation = minimumCPUAllocation;
		this.cpuCapacity = cpuCapacity;
		this.memoryCapacity = memoryCapacity;
		// profile, firstAllowedStartTime, completionTimeGoal and currentTime must all be non-null.
		// For example, with a start of 0 ms and a goal of 3,600,000 ms, completing at the goal is
		// worth 0 and completing at the start is worth 1.
		this.utilityFunction = new UtilityFunctionLongRunning(
				new LinkedList<JobProfile.Stage>(profile.getJobStages()),
				new UtilityCompletionTimeMap(firstAllowedStartTime.getTime(), completionTimeGoal.getTime()),
				currentTime.getTime());
		// This has to come after the utility function is built, because a new one starts with no
		// work done.
		this.utilityFunction.setCpuTimeConsumedThusFar(cpuTimeConsumedSoFar);
	}

	/**
	 * @return a copy with its own utility function and permitted nodes.
	 */
	@Override
	public Object clone() {
		try {
			// super.clone copies fields shallowly, so the copy shares the profile,
			// permittedContainers and the Date objects. The next two lines replace the two members
			// that the copy's owner may change independently.
			JobForPlacementImpl copy = (JobForPlacementImpl) super.clone();
			copy.utilityFunction = new UtilityFunctionLongRunning(utilityFunction);
			copy.permittedNodes = new ArrayList<String>(permittedNodes);
			return copy;
		} catch (CloneNotSupportedException e) {
			// Wrapped in an unchecked exception so that clone declares no checked exception; the
			// class is Cloneable through JobForPlacement.
			throw new IllegalStateException(e);
		}
	}

	public String getJobID() {
		return jobID;
	}

	public String getClassID() {
		return classID;
	}

	public JobProfile getJobProfile() {
		return profile;
	}

	public boolean isRunning() {
		return JobForPlacementState.RUNNING == state;
	}

	public JobForPlacementState getState() {
		return state;
	}

	public String getLastNode() {
		return lastNode;
	}

	public String getLastContainer() {
		return lastContainer;
	}

	public boolean isMigratable() {
		return migratable;
	}

	public boolean isMovableAfterSuspend() {
		return movableAfterSuspend;
	}

	public boolean isSuspendable() {
		return suspendable;
	}

	public boolean isResourceControllable() {
		return resourceControllable;
	}

	public boolean isDivisible() {
		return divisible;
	}

	public boolean isStartableNow() {
		return startableNow;
	}

	public float getCurrentConstraint(ResourceType constrainedResource) {
		// Any value other than MEMORY, including null, returns the CPU capacity.
		return (ResourceType.MEMORY == constrainedResource) ? memoryCapacity : cpuCapacity;
	}

	public Date getFirstAllowedStartTime() {
		return firstAllowedStartTime;
	}

	/**
	 * @return the work done so far, as the utility function holds it.
	 */
	public float getCpuTimeConsumedSoFar() {
		// Read from the utility function, so any later change made to its work done shows up here.
		return utilityFunction.getCpuTimeConsumedThusFar();
	}

	public float getMinimumCPUAllocation() {
		return minimumCPUAllocation;
	}

	public UtilityFunction getUtilityFunction() {
		return utilityFunction;
	}

	public List<String> getPermittedNodes() {
		// Returns the live list: edits made through it change this job's permitted nodes, but not
		// those of an earlier clone.
		return permittedNodes;
	}

	public List<String> getPermittedContainers() {
		return permittedContainers;
	}

	public void setPermittedNodes(Collection<String> permittedNodes) {
		// Replaces the list rather than editing it, so lists returned earlier by getPermittedNodes
		// stop tracking this job.
		this.permittedNodes = new ArrayList<String>(permittedNodes);
	}

	public void setLastNode(String lastNode) {
		this.lastNode = lastNode;
	}

	public Date getCompletionTimeGoal() {
		return completionTimeGoal;
	}

	public int getImportanceLevel() {
		return importanceLevel;
	}

	public float getCPUCapacity() {
		return cpuCapacity;
	}

	public float getMemoryCapacity() {
		return memoryCapacity;
	}

	@Override
	public String toString() {
		return jobID + " class=" + classID + " state=" + state + " importance=" + importanceLevel
				+ " from=" + firstAllowedStartTime + " goal=" + completionTimeGoal + " " + profile;
	}
}
