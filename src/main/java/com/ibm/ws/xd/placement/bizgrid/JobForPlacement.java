package com.ibm.ws.xd.placement.bizgrid;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

/**
 * A long-running job as the placement controller sees it: its profile, its
 * goals, where it may run and how it may be moved.
 */
public interface JobForPlacement extends Cloneable {

	/**
	 * The states of a job.
	 */
	public enum JobForPlacementState {
		QUEUED, RUNNING, SUSPENDED
	}

	/**
	 * The resources a job can be constrained on.
	 */
	public enum ResourceType {
		CPU, MEMORY
	}

	/**
	 * @return a copy of this job with its own utility function.
	 */
	public Object clone();

	public String getJobID();

	public String getClassID();

	public JobProfile getJobProfile();

	public boolean isRunning();

	public JobForPlacementState getState();

	/**
	 * @return the node the job ran on last, or <tt>null</tt>.
	 */
	public String getLastNode();

	public String getLastContainer();

	public boolean isMigratable();

	public boolean isMovableAfterSuspend();

	public boolean isSuspendable();

	public boolean isResourceControllable();

	public boolean isDivisible();

	public boolean isStartableNow();

	/**
	 * @return the job's current capacity for the given resource.
	 */
	public float getCurrentConstraint(ResourceType constrainedResource);

	public Date getFirstAllowedStartTime();

	/**
	 * @return the work done so far, in the units of a stage's work.
	 */
	public float getCpuTimeConsumedSoFar();

	public float getMinimumCPUAllocation();

	/**
	 * @return the job's utility function, computed from its profile, its goal
	 *         and the work done so far.
	 */
	public UtilityFunction getUtilityFunction();

	/**
	 * @return the names of the nodes the job may run on.
	 */
	public List<String> getPermittedNodes();

	public List<String> getPermittedContainers();

	public void setPermittedNodes(Collection<String> permittedNodes);

	public void setLastNode(String lastNode);

	public Date getCompletionTimeGoal();

	/**
	 * @return how important the job is; higher is more important.
	 */
	public int getImportanceLevel();

	public float getCPUCapacity();

	public float getMemoryCapacity();
}
