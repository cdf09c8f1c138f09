/*
 * Represents a long-running job as a placeable application. It wraps a private clone of the job
 * record and answers most queries by delegating to that clone. Construction clones the job, sets
 * the current time on the utility function, and fixes the set of node names on which instances may
 * be allocated. The stages of the job profile drive the maximum speed, which backs the thickness
 * limit, and they also drive the projection of CPU cycles consumed at a given speed over a time
 * span.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplLongRunning;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.ws.xd.placement.bizgrid.JobForPlacement;
import com.ibm.ws.xd.placement.bizgrid.JobProfile;
import com.ibm.ws.xd.placement.bizgrid.impl.UtilityFunctionLongRunning;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplLongRunningImpl extends ApplAbstractImpl implements ApplLongRunning {
	private static final long serialVersionUID = -5095253467891988588L;

	private final JobForPlacement jfp;
	/**
	 * Holds node names, which are checked against the string form of a container instance name;
	 * copies made by the copy constructor share this same set.
	 */
	private final Set<String> allocationRestrictions;
	
	protected ApplLongRunningImpl(PrimName<PrimAppl> thisRunningAppl, 
								  OperationalMode operationalMode,
								  JobForPlacement jfp, 
								  Map<PrimInstName<PrimCntr>, Float> thicknessLimits,
								  int minN, int maxN,
								  int minInstancesOverall, int maxInstancesOverall,
								  boolean isAdministrative, boolean isDisposable,
								  Date currentTime,
								  Map<PrimName<PrimCntr>, Integer> maxInstsInCntr,
								  Demands allDemands) {
		// Null is passed for the superclass allocation restrictions because this class keeps its
		// own node-name set.
		super(thisRunningAppl, operationalMode, thicknessLimits, minN, maxN, minInstancesOverall, maxInstancesOverall, isAdministrative, isDisposable, null, maxInstsInCntr, allDemands);
		this.jfp = (JobForPlacement) jfp.clone();
		// currentTime must be non-null; the time is pushed into the job's utility function, which
		// is reached through the cloned job.
		this.getUtilityFunctionLR().setCurrentTime(currentTime.getTime());
		this.allocationRestrictions = GenericsHelpers.<String>newTreeSet();
		// A job that can move may go to any permitted node; otherwise it is
		// restricted to its last node, if that node is still permitted
		if ((jfp.isMigratable() && jfp.isRunning()) ||
		    (jfp.isMovableAfterSuspend()) || (null == jfp.getLastNode())) {
			for (String node : getPermittedNodes()) {
				this.allocationRestrictions.add(node);
			}
		} else {
			String fixNodeName = jfp.getLastNode();
			// If the last node is no longer permitted, the set stays empty, so
			// getAllocationRestriction is false for every instance.
			if ((null != fixNodeName) && (getPermittedNodes().contains(fixNodeName))) {
				this.allocationRestrictions.add(fixNodeName);
			}
		}
	}
	/**
	 * Copies the original, then sets a new current time on the copy's utility function.
	 */
	protected ApplLongRunningImpl(ApplLongRunningImpl original, Date currentTime) {
		this(original);
		this.getUtilityFunctionLR().setCurrentTime(currentTime.getTime());
	}
	protected ApplLongRunningImpl(ApplLongRunningImpl original) {
		super(original);
		// The job is cloned so that the copy holds its own record.
		this.allocationRestrictions = original.allocationRestrictions;
		// Make local copy of JFP
		this.jfp = (JobForPlacement)original.getJFP().clone();
	}

	@Override
	public ApplType getType() {
		return ApplType.LONG_RUNNING;
	}

	@Override
	public float getThicknessLimit(PrimInstName<PrimCntr> instName) {
		// A negative value from the internal lookup is replaced by the largest stage speed of the
		// job profile.
		float inspeedlimit = getThicknessLimitInternal(instName);
		if (inspeedlimit < 0.0f) {
			inspeedlimit = this.getMaximumSpeed();
		}
		return inspeedlimit;
	}

	@Override
	public float getMinLDdemand() {
		return this.getMinimumCPUAllocation();
	}

	@Override
	public boolean getAllocationRestriction(PrimInstName<PrimCntr> instName) {
		return this.allocationRestrictions.contains(instName.toString());
	}
	
	/**
	 * Returns 0 when the profile has no stages or when no stage has a positive maximum speed.
	 */
	@Override
	public float getMaximumSpeed() {
		// Find the maximum speed for any stage of the profile.
		float maxSpeed = 0.0f;
		for (JobProfile.Stage stage : (List<JobProfile.Stage>) getJobProfile().getJobStages()) {
			float stageSpeed = stage.getMaximumSpeed();
			if (maxSpeed < stageSpeed) {
				maxSpeed = stageSpeed;
			}
		}
		return maxSpeed;
	}
	
	/**
	 * Walks the stages in order, treats the cycles already consumed as a prefix of the profile,
	 * and returns a total that includes those past cycles. Example: take stages (work 10, max 2)
	 * and (work 20, max 4), with 15 consumed so far, speed 3 and timeLeft 4. Stage one is fully
	 * done, giving 10. In stage two, 15 remain and 5 are done, so 15 in total are done; then
	 * min(3,4)*4 = 12 more fits, so the result is 27.
	 */
	@Override 
	public float getCpuCyclesConsumedAtSpeed(float speed, long timeLeft) {
		// This computes a forward projection of CPU cycles consumed by a job if scheduled at a particular speed for a fixed length of time.
		// For now, this is simply done using the job profile and maximum speeds (not utility) for each stage of the profile.
		// TODO A more realistic future approximation might account for the differences in CPU cycles consumed for the various speeds in the utility 
		// function, extending it as necessary beyond the most extreme speed endpoints.
		float cyclesConsumed = 0.0f;
		
		JobProfile jobProfile =getJobProfile();
		for (JobProfile.Stage stage : (List<JobProfile.Stage>) jobProfile.getJobStages()) {
			// Stages wholly covered by past consumption just add their work and are skipped.
			if (cyclesConsumed + stage.getWork() <= getCpuTimeConsumedSoFar()) {
				cyclesConsumed += stage.getWork();
				continue;
			}
			// In the stage that is partly done, the remainder is measured from the consumed-so-far
			// point; for every later stage it is the whole stage.
			float remainingWorkInThisStage = cyclesConsumed + stage.getWork() -  (cyclesConsumed <= getCpuTimeConsumedSoFar() ? getCpuTimeConsumedSoFar() : cyclesConsumed);
			float workAlreadyDone = cyclesConsumed + (stage.getWork() - remainingWorkInThisStage);
			float workToBeDone = Math.min(speed, stage.getMaximumSpeed()) * timeLeft;
			if (remainingWorkInThisStage <= workToBeDone) {
				cyclesConsumed  = workAlreadyDone + remainingWorkInThisStage;
				// A stage that finishes within the time budget uses up the time its remainder
				// needs at the capped speed, and the loop moves on.
				timeLeft -= remainingWorkInThisStage / (Math.min(speed, stage.getMaximumSpeed()));
				continue;
			}
			// Otherwise the budget runs out inside this stage, so the projection stops here.
			cyclesConsumed  = workAlreadyDone + workToBeDone;
			break;
		}

		return cyclesConsumed;
	}

	@Override
	public float getMinLDDemand(long timeLeft, float upperBound) {
		return this.getUtilityFunctionLR().getMinAllocation(upperBound, timeLeft);
	}

	// TODO OOps, ideally we wouldn't be returning this mutable object
	@Override
	public JobForPlacement getJFP() {
		return this.jfp;
	}
	/**
	 * The cast requires the job's utility function to be the long-running kind; any other kind
	 * throws ClassCastException.
	 */
	public UtilityFunctionLongRunning getUtilityFunctionLR() {
		return (UtilityFunctionLongRunning) this.getUtilityFunction();
	}

	public JobProfile getJobProfile() {
		return jfp.getJobProfile();
	}
	public String getJobID() {
		return jfp.getJobID();
	}
	public String getClassID() {
		return jfp.getClassID();
	}
	public boolean isRunning() {
		return jfp.isRunning();
	}
	public JobForPlacement.JobForPlacementState getState() {
		return jfp.getState();
	}
	public String getLastNode() {
		return jfp.getLastNode();
	}
	public String getLastContainer() {
		return jfp.getLastContainer();
	}
	public boolean isMigratable() {
		return jfp.isMigratable();
	}
	public boolean isMovableAfterSuspend() {
		return jfp.isMovableAfterSuspend();
	}
	public boolean isSuspendable() {
		return jfp.isSuspendable();
	}
	public boolean isResourceControllable() {
		return jfp.isResourceControllable();
	}
	public boolean isDivisible() {
		return jfp.isDivisible();
	}
	public boolean isStartableNow() {
		return jfp.isStartableNow();
	}
	public float getCurrentConstraint(JobForPlacement.ResourceType constrainedResource) {
		return this.jfp.getCurrentConstraint(constrainedResource);
	}
	public Date getFirstAllowedStartTime() {
		return this.jfp.getFirstAllowedStartTime();
	}
	public float getCpuTimeConsumedSoFar() {
		return this.jfp.getCpuTimeConsumedSoFar();
	}
	public float getMinimumCPUAllocation() {
		return this.jfp.getMinimumCPUAllocation();
	}
	public UtilityFunction getUtilityFunction() {
		return jfp.getUtilityFunction();
	}
	
	public List<String> getPermittedNodes() {
		return this.jfp.getPermittedNodes();
	}	
	public List<String> getPermittedContainers() {
		return this.jfp.getPermittedContainers();
	}	
	public void setPermittedNodes(Collection<String> permittedNodes) {
		this.jfp.setPermittedNodes(permittedNodes);
	}
	public void setLastNode(String lastNode) {
		this.jfp.setLastNode(lastNode);
	}
	
	// The following directly call the underlying object
	public Date getCompletionTimeGoal() {
		return jfp.getCompletionTimeGoal();
	}	
	public int getImportanceLevel() {
		return jfp.getImportanceLevel();
	}	
	public float getCPUCapacity() {
		return jfp.getCPUCapacity();
	}	
	public float getMemoryCapacity() {
		return jfp.getMemoryCapacity();
	}	

	/**
	 * Clones through the copy constructor, so the clone shares the restriction set but holds its
	 * own job clone.
	 */
	@Override
	public Object clone() {
		return new ApplLongRunningImpl(this);
	}
}
