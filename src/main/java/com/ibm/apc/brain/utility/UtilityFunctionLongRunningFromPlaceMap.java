package com.ibm.apc.brain.utility;

import com.ibm.apc.brain.jobs.UtilityVector;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.subscriber.Subscriber;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.ApplInstanceLongRunning;
import com.ibm.apc.placemap.artefacts.ApplLongRunning;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.impl.artefacts.ApplLongRunningImpl;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Takes the long-running jobs of a PlaceMap and computes their utility.<br>
 * 
 * By default the state of this stateful object is the state of the system should
 * nothing change, and if instance removals are considered, the state of this stateful object
 * will change in order to take into account the possible changes on the system.
 */
public class UtilityFunctionLongRunningFromPlaceMap implements Subscriber {

    private static final String fullClassName =
        UtilityFunctionLongRunningFromPlaceMap.class.getName();
    /**
     * The short name is the text after the last dot, so "a.b.Foo" gives "Foo"; with no dot
     * lastIndexOf returns -1 and the whole name is kept.
     */
    private static final String shortClassName =
        fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
    // To set trace: logger.setLevel(Level.parse("FINER"));
    private static final Logger logger =
        Logger.getLogger(fullClassName, PlaceConstants.RESOURCE_BUNDLE_NAME);
    private static final String className = null;

    /**
     * A copy of a long-running application whose utility function has been advanced by one control
     * cycle. It remembers the CPU consumed before that advance so every hypothetical estimate can
     * restart from the same baseline.
     */
    private static class JobPlacedImpl
            extends ApplLongRunningImpl {
		private static final long serialVersionUID = 3680112283787040524L;
		private final float originalCpuCyclesCompleted;
        public JobPlacedImpl(ApplLongRunningImpl appl, long workingDuration, Date startTime) {
            super(appl, startTime);
            // Remember the CPU consumed thusfar for this execution, then advance the
            // utility function by the working duration.
            originalCpuCyclesCompleted = getCpuTimeConsumedSoFar(); 
            // This must follow the read of the consumed CPU above; swapping the two would store a
            // baseline taken after the advance.
            getUtilityFunctionLR().advanceTime(workingDuration);
        }
        /**
         * The copy keeps the source's baseline, so resetting it with setCpuTimeConsumedThusFar
         * returns to the same starting point as the source.
         */
        public JobPlacedImpl(JobPlacedImpl that) {
            super(that);
            originalCpuCyclesCompleted = that.originalCpuCyclesCompleted;
        }
        public float getOriginalCpuCyclesCompleted() { return originalCpuCyclesCompleted; }
    }

    /**
     * Hypothetical removals in the order they were considered; each entry's aggregate already
     * includes the removals of every entry before it.
     */
    private LinkedList<LookAheadUtilities> lookAheadUtilities;
    /**
     * The aggregate for the current state. It is replaced by reinitialize, and by a matching
     * look-ahead entry when an instance is actually removed.
     */
    private UtilityFunctionLongRunningAggregateHypothetical hypotheticalUtility;

    private static class LookAheadUtilities {
        public ApplInstance inst; // used to rationalize away removals
        public UtilityFunctionLongRunningAggregateHypothetical utilityFunction;
    }

    private final Map<PrimName<PrimAppl>, ApplLongRunning> jobs;
    /**
     * Control cycle length in seconds. It is multiplied by 1000 wherever it is added to a
     * millisecond time, so 300 becomes 300000 ms.
     */
    private final long controlCycleLength;
    // The following are somewhat obnoxious calculations that are computed on
    // demand on a just-in-time basis.
    private UtilityVector utilityVector = null;
    /**
     * When true, utilityVector is stale and is recomputed on the next read; every change to jobs
     * or to the aggregate must set it.
     */
    private boolean utilityVectorIsInvalid = false;
    private PlaceMapInside map;

    /** Constructor, based on the PlaceMap of course, and the various jobs we are looking
     * look at which are placed and running accordingly.  <br>
     * 
     * Also must be told up front how long the control cycle length is, in seconds.
     * 
     * @param map
     * @param extantPlacedJobs
     * @param controlCycleLength
     */
    public UtilityFunctionLongRunningFromPlaceMap(PlaceMapInside map,
            Collection<PrimName<PrimAppl>> extantPlacedJobs,
            long controlCycleLength) {
        this.map = map;
        this.controlCycleLength = controlCycleLength;
        // Convert to our job mapping.
        jobs =
            GenericsHelpers.newLinkedHashMap();
        for (final PrimName<PrimAppl> name : extantPlacedJobs) {
            // Every name passed in must denote a long-running application in the map, or this cast
            // throws ClassCastException.
            final ApplLongRunningImpl appl = (ApplLongRunningImpl) (map.getAppl(name));
            jobs.put(appl.getName(),
                    new JobPlacedImpl(appl, controlCycleLength, map.getCurrentTime()));
        }
        // Here we must do something a little interesting when we create this object, which
        // is to iterate over every job, and potentially every instance of every job, looking
        // at predicted cycles consumed now and predicted completion times.
        lookAheadUtilities = GenericsHelpers.newLinkedList();
        // This must run after jobs and lookAheadUtilities are set, since it reads jobs and builds
        // hypotheticalUtility from them.
        reinitialize();
    }

    /** Copy constructor.  Note that we reuse the PlaceMap from the other object.
     * 
     * @param that
     */
    public UtilityFunctionLongRunningFromPlaceMap(UtilityFunctionLongRunningFromPlaceMap that) {
        this.map = that.map;
        jobs =
            GenericsHelpers.newLinkedHashMap();
        for (final Map.Entry<PrimName<PrimAppl>, ApplLongRunning> entry : that.jobs.entrySet()) {
        	final ApplLongRunning job = entry.getValue();
            // Only JobPlacedImpl values are ever put in jobs, so the cast holds. Each job is
            // copied so the two objects can be reset independently.
            jobs.put(entry.getKey(), new JobPlacedImpl((JobPlacedImpl) job));
        }
        this.controlCycleLength = that.controlCycleLength;
        // A new list, but it holds the same LookAheadUtilities entries as the source.
        lookAheadUtilities = new LinkedList<LookAheadUtilities>(that.lookAheadUtilities);
        hypotheticalUtility = new UtilityFunctionLongRunningAggregateHypothetical(that.hypotheticalUtility);
        this.utilityVectorIsInvalid = that.utilityVectorIsInvalid;
        // While the source is invalid, utilityVector stays null here and is rebuilt on first read.
        if (!this.utilityVectorIsInvalid) {
            this.utilityVector = new UtilityVector(that.utilityVector);
        }
    }

    /** Initialization (or re-initialization).  Read in the demand for every one of
     * the jobs/instances and do the right thing with those numbers.
     */
    private void reinitialize() {
        // The aggregate is rebuilt from scratch, and then every instance of every tracked job is
        // fed through processInstance.
        hypotheticalUtility = new UtilityFunctionLongRunningAggregateHypothetical(jobs.values());
        for (final Map.Entry<PrimName<PrimAppl>, ApplLongRunning> entry : jobs.entrySet()) {
            final Collection<PrimInstName<PrimAppl>> instNames =
                map.getApplInstNames(entry.getKey());
            for (final PrimInstName<PrimAppl> instName : instNames) {
                processInstance(map.getApplInst(instName), (JobPlacedImpl) entry.getValue());
            }
        }
        utilityVectorIsInvalid = true;
        return ;
    }

    /**
     * Recomputes the optimistic state of one job as if this instance ran at its demand for a whole
     * control cycle, then pushes the result into the aggregate. The instance must be long-running
     * or the cast fails.
     */
    private void processInstance(ApplInstance applInstBase, JobPlacedImpl ulJob) {
        final ApplInstanceLongRunning applInst = (ApplInstanceLongRunning) applInstBase;
        // Step 1: Get the job reinitialized to the state of CPU consumed thusfar at whatever
        // utility it happened to be at.
        ulJob.getUtilityFunctionLR().setCpuTimeConsumedThusFar(ulJob.getOriginalCpuCyclesCompleted());
        // Step 2: Badly linear interpolation yay.  This is a fairly agresstive optimistic
        // utility calculation as well.
        final float demand = applInst.getDemand(map.getExtantDemands().getDrivingLDdemand());
        final float hypotheticalCycleCompleted =
            ulJob.getCpuCyclesConsumedAtSpeed(demand, controlCycleLength);
        // Fractional cycles are dropped by the cast.
        ulJob.getUtilityFunctionLR().setCpuTimeConsumedThusFar((long) hypotheticalCycleCompleted);
        // Step 3: If the work remaining is completed, then we do not want this UL to continue
        // to update its utility.  So update the current time to the amount of time it will take
        // for the CPU cycles to complete at whatever rate we believe it will complete
        // utilities, asserting uniform accumulation of utility:
        if (0.0f == ulJob.getUtilityFunctionLR().getRemainingWork()) {
            // The quotient is truncated before scaling: 50 cycles at demand 4 gives 12.5, then 12,
            // then 12000 ms after the current time.
            final long secondsExec =
                ((long) ((hypotheticalCycleCompleted - ulJob.getOriginalCpuCyclesCompleted()) / demand)) * 1000;
            // Smallest expression of ms time is 1 sec's worth, i.e. no fractions of groundhogs
            final long hypotheticalCompletionTime =
                map.getCurrentTime().getTime() + secondsExec;
            ulJob.getUtilityFunctionLR().setCurrentTime(hypotheticalCompletionTime);
        }
        // Step 4: Do the update on the aggregate calculator.
        hypotheticalUtility.updateJob(ulJob);
        // all done.
        return ;
    }

    //-----------------------------------------------------------------
    // Implementation of Subscriber methods:

    public String getSubsName() {
        return getClass().getName(); // for lack of a better name
    }

    public void instHasBeenCreated(ApplInstance applInstBase) {
        // A new instance is handled as an update of its job.
        instPropertiesHaveChanged(applInstBase);
        return ;
    }

    /**
     * The first look-ahead entry is consumed whatever the instance, and its aggregate is adopted
     * only if it was considered for this same instance. Removals must therefore arrive in the
     * order passed to resetInstanceRemoveSupport.
     */
    public void instHasBeenRemoved(ApplInstance applInst) {
        final PrimName<PrimAppl> applName = applInst.getPrimName();
        final JobPlacedImpl ulJob = (JobPlacedImpl) jobs.get(applName);
        if (null != ulJob) {
            // Update the job to reflect the removal of this instance: set cycles completed
            // back to the original value from construction and move the current time to
            // the end of the control cycle.
            ulJob.getUtilityFunctionLR().setCpuTimeConsumedThusFar(ulJob.getOriginalCpuCyclesCompleted());
            // The end of the control cycle, in milliseconds.
            ulJob.getUtilityFunctionLR().setCurrentTime(map.getCurrentTime().getTime() +
                    (1000 * controlCycleLength)); 
            // We must take special care here to decapitate an entry from the list below
            // which matches this removed instance here.
            if (lookAheadUtilities.size() > 0) {
                final LookAheadUtilities utilities = lookAheadUtilities.removeFirst();
                if (utilities.inst.equals(applInst)) {
                    hypotheticalUtility = utilities.utilityFunction;
                } else {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.logp(Level.FINER, className, "instHasBeenRemoved",
                               "Instance " + applInst + " has not been considered in this order.");
                    }
                }
            } else {
                if (logger.isLoggable(Level.FINER)) {
                    logger.logp(Level.FINER, className, "instHasBeenRemoved",
                           "Instance " + applInst + " has not been considered.");
                }
            }
            utilityVectorIsInvalid = true;
            // we reinitialized the one job ul.  No other ULs have been affected.
        }
        return ;
    }

    // Resets the look-ahead state and considers the removal of the given ordered
    // instances, returning the resulting utility vector.
    public UtilityVector resetInstanceRemoveSupport(List<PrimInstName<PrimAppl>> instances) {
    	// Returns the current utility vector if the list is empty or none of its instances belong
    	// to a tracked job. Otherwise it returns the vector after removing all of them
    	// cumulatively.
    	UtilityVector returnv = null;
        // Clearing first makes each call start a fresh chain from the current aggregate.
        lookAheadUtilities.clear();
        if (utilityVectorIsInvalid) {
            updateCurrentUtilityVector();
        }
        returnv = utilityVector;
        for (final PrimInstName<PrimAppl> appl : instances) {
            ApplInstance instance = null;
			// Every name must resolve to an instance in the map, since getPrimName is called on
			// the result.
			instance = map.getApplInst(appl);
            final PrimName<PrimAppl> applName = instance.getPrimName(); 
            // Instances of untracked jobs are skipped and leave the chain unchanged.
            if (jobs.containsKey(applName)) {
                returnv = considerRemovingInstance(instance);
            }
        }
        return returnv;
    }

    /** Considers the removal of an instance by remembering the new utility function object
     * and returning an updated utility vector.
     * 
     * @param applInst
     * @return
     */
    public UtilityVector considerRemovingInstance(ApplInstance applInst) {
        // We need to get the last UL from the set of look-ahead utilities, or, if there are none,
        // we need to get the base ul.
        UtilityFunctionLongRunningAggregateHypothetical utilityFunction = hypotheticalUtility;
        // Builds on the last considered removal so the result includes all earlier ones.
        if (lookAheadUtilities.size() > 0) {
            utilityFunction = lookAheadUtilities.getLast().utilityFunction;
        }
        // Modify our cloned copy of the utility function.  Make space for a
        // modification (like an add or remove) by updating elements in the list,
        // but not removing any elements from the list.
        utilityFunction = new UtilityFunctionLongRunningAggregateHypothetical(utilityFunction);
        final Appl appl = map.getAppl(applInst.getPrimName()); 
        final JobPlacedImpl ulJobOld = (JobPlacedImpl) jobs.get(appl.getName());
        // The instance's application must be a tracked job, otherwise ulJobOld is null.
        // resetInstanceRemoveSupport checks this, so direct callers must check it too.
        final JobPlacedImpl ulJobNew = new JobPlacedImpl(ulJobOld);
        // We must exercise the same rationale as in instHasBeenRemoved of this class, and
        // make sure that our limited utility time is trued back up to the necessary values.
        ulJobNew.getUtilityFunctionLR().setCpuTimeConsumedThusFar(ulJobOld.getOriginalCpuCyclesCompleted());
        ulJobNew.getUtilityFunctionLR().setCurrentTime(map.getCurrentTime().getTime() +
                (1000 * controlCycleLength));
        // Only the copy is updated; earlier entries and hypotheticalUtility keep their own
        // aggregates.
        utilityFunction.updateJob(ulJobNew);
        // Remember this change as a newly allocated object.
        final LookAheadUtilities utilities = new LookAheadUtilities();
        utilities.inst = applInst;
        utilities.utilityFunction = utilityFunction;
        lookAheadUtilities.addLast(utilities);
        // Generate a new utility vector.  We must iterate over the application
        // instances, remove them in total from a reasonable "amount satisfied",
        // consistent with the utility we have during the re-compute.
        float amountSatisfied = 0.0f;
        // Satisfied demand is summed over every application in the removed instance's group, and
        // then the demand of every instance considered so far is subtracted. For example, a group
        // total of 16 with considered demands of 4 and 3 gives 9.
        final PrimName applGroupName = appl.getApplGroupName();
        for (final PrimName name : map.getApplGroup(applGroupName).getApplications()) {
            amountSatisfied +=
                map.getSatisfiedDemandAppl(name, map.getExtantDemands().getDrivingLDdemand());
        }
        for (final LookAheadUtilities x : lookAheadUtilities) {
            amountSatisfied -=
                x.inst.getDemand(map.getExtantDemands().getDrivingLDdemand());
        }
        return utilityFunction.getUtilityVector(amountSatisfied);
    }

    public void instPropertiesAboutToChange(ApplInstance applInstBase) {
        // nop
    }

    public void instPropertiesHaveChanged(ApplInstance applInstBase) {
        final PrimName<PrimAppl> applName = applInstBase.getPrimName();
        // Instances of applications not tracked here are ignored.
        final JobPlacedImpl job1 = (JobPlacedImpl) jobs.get(applName);
        if (null != job1) {
            processInstance(applInstBase, job1);
            utilityVectorIsInvalid = true;
        }
        return ;
    }

    // Not a part of subscriber but a needed method for stateful updates.
    public void setMap(PlaceMapInside newMap) {
        // This is a reference comparison, so passing the same map object again does nothing, even
        // if its contents changed.
        if (newMap != map) {
            map = newMap;
            reinitialize();
            // In reinitialize the instances of interest for the LR jobs are read in and used to update
            // the job objects.
        }
        return ;
    }

    public float getUtility(PrimName<PrimAppl> applName) {
        if (utilityVectorIsInvalid) {
            updateCurrentUtilityVector();
        }
        return utilityVector.getUtility(applName);
    }

    private void updateCurrentUtilityVector() {
        // The flag is cleared before recomputing. Unlike considerRemovingInstance, the sum here is
        // over the tracked jobs only, not over a whole group.
        utilityVectorIsInvalid = false;
        float amountSatisfied = 0.0f;
        for (final Iterator<PrimName<PrimAppl>> it = jobs.keySet().iterator(); it.hasNext(); ) {
            final PrimName<PrimAppl> shortAppName = it.next();
            amountSatisfied +=
                map.getSatisfiedDemandAppl(shortAppName, map.getExtantDemands().getDrivingLDdemand());
        }
        utilityVector = hypotheticalUtility.getUtilityVector(amountSatisfied);
    }

    public UtilityVector getUtilityVector() {
        if (utilityVectorIsInvalid) {
            updateCurrentUtilityVector();
        }
        return utilityVector;
    }

    public String toString() {
        return "{" + shortClassName + "}";
    }

    public void instAboutToBeCreated(ApplInstance applInst) {
        // nop
    }

    public void instAboutToBeRemoved(ApplInstance applInst) {
        // nop
    }

    // nop all the containers methods.
    public void instAboutToBeCreated(CntrInstance cntrInst) {
    }

    public void instAboutToBeRemoved(CntrInstance cntrInst) {
    }

    public void instHasBeenCreated(CntrInstance cntrInst) {
    }

    public void instHasBeenRemoved(CntrInstance cntrInst) {
    }

    public void instPropertiesAboutToChange(CntrInstance cntrInst) {
    }

    public void instPropertiesHaveChanged(CntrInstance cntrInst) {
    }
}
