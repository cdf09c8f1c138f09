package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.artefacts.ApplLongRunning;
import com.ibm.apc.placemap.artefacts.ApplTransactional;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.demand.ExtantDemands;
import com.ibm.apc.placemap.names.creators.NameCreator;
import com.ibm.apc.placemap.names.creators.NameCreators;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.ws.xd.placement.bizgrid.JobForPlacement;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Application factory implementation
 */
public class ApplFactory {

   /**
    * Transactional application name prefix
    */
   private static final String TRN_APPL_PREFIX = "TRN_APPL";

   /**
    * Long running application name prefix
    */
   private static final String LRJ_APPL_PREFIX = "LRJ_APPL";

   /**
    * Create a transactional application
    *
    * @param mode the operational mode for the application
    * @return the corresponding transactional application
    */
   public static ApplTransactional createTransactionalAppl(final NameCreators nameCreators, final OperationalMode mode, final Demands demands,
                                                           final UtilityFunction utilityFunc,
                                                           final Map<PrimInstName<PrimCntr>, Float> thicknessLimits, final Integer minNodes,
                                                           final Integer maxNodes, final Integer minInstancesOverall,
                                                           final Integer maxInstancesOverall, final Boolean isAdministrative,
                                                           final Boolean isDisposable,
                                                           final Collection<PrimInstName<PrimCntr>> allocationRestrictions,
                                                           final Map<PrimName<PrimCntr>, Integer> maxInstsInCntr,
                                                           final ExtantDemands extant) throws PlaceMapException {

      // Each call asks the application name creator for a new name based on the transactional
      // prefix. The call then goes straight to the PrimName overload, which applies the defaults.
      return ApplFactory.createTransactionalAppl(nameCreators, ApplFactory.getNextAvailableTrnApplName(nameCreators.getApplNameCreator()), mode,
            demands, utilityFunc, thicknessLimits, minNodes, maxNodes, minInstancesOverall, maxInstancesOverall, isAdministrative, isDisposable,
            allocationRestrictions, maxInstsInCntr, extant);
   }

   /**
    * Create a transactional application
    * 
    * @param name the application name
    * @param mode the operational mode for the application
    * @return the corresponding transactional application
    */
   public static ApplTransactional createTransactionalAppl(final NameCreators nameCreators, final String name, final OperationalMode mode,
                                                           final Demands demands, final UtilityFunction utilityFunc,
                                                           final Map<PrimInstName<PrimCntr>, Float> thicknessLimits, final Integer minNodes,
                                                           final Integer maxNodes, final Integer minInstancesOverall,
                                                           final Integer maxInstancesOverall, final Boolean isAdministrative,
                                                           final Boolean isDisposable,
                                                           final Collection<PrimInstName<PrimCntr>> allocationRestrictions,
                                                           final Map<PrimName<PrimCntr>, Integer> maxInstsInCntr,
                                                           final ExtantDemands extant) throws PlaceMapException {

      // The string is turned into a PrimName through the application name creator. Defaults are
      // applied in the PrimName overload.
      final PrimName<PrimAppl> applName = nameCreators.getApplNameCreator().getName(name);

      return ApplFactory.createTransactionalAppl(nameCreators, applName, mode, demands, utilityFunc, thicknessLimits, minNodes, maxNodes,
            minInstancesOverall, maxInstancesOverall, isAdministrative, isDisposable, allocationRestrictions, maxInstsInCntr, extant);
   }

   /**
    * Create a transactional application
    * 
    * @param name the application name
    * @param mode the operational mode for the application
    * @return the corresponding transactional application
    */
   public static ApplTransactional createTransactionalAppl(final NameCreators nameCreators, final PrimName<PrimAppl> name,
                                                           final OperationalMode mode, final Demands demands, final UtilityFunction utilityFunc,
                                                           final Map<PrimInstName<PrimCntr>, Float> thicknessLimits, final Integer minNodes,
                                                           final Integer maxNodes, final Integer minInstancesOverall,
                                                           final Integer maxInstancesOverall, final Boolean isAdministrative,
                                                           final Boolean isDisposable,
                                                           final Collection<PrimInstName<PrimCntr>> allocationRestrictions,
                                                           final Map<PrimName<PrimCntr>, Integer> maxInstsInCntr,
                                                           final ExtantDemands extant) throws PlaceMapException {

      // Each null bound is replaced by its PlaceConstants default, and a null isAdministrative or
      // isDisposable means false. Thickness limits, allocation restrictions, caps and extant
      // demands are passed through unchanged.
      return new ApplTransactionalImpl(name, mode, demands, utilityFunc, thicknessLimits, (null == minNodes ? PlaceConstants.DEFAULT_MIN_NODES : minNodes), (null == maxNodes
            ? PlaceConstants.DEFAULT_MAX_NODES
            : maxNodes), (null == minInstancesOverall ? PlaceConstants.DEFAULT_MIN_OVERALL_INSTANCES : minInstancesOverall),
            (null == maxInstancesOverall ? PlaceConstants.DEFAULT_MAX_OVERALL_INSTANCES : maxInstancesOverall), (null == isAdministrative ? false : isAdministrative),
            (null == isDisposable ? false : isDisposable), allocationRestrictions, maxInstsInCntr, extant);
   }

   /**
    * Create a long-running application
    * 
    * @param nameCreators the name creators to use
    * @param mode the operational mode for the application
    * @param jfp the Job For Placement object used to construct this application
    * @param thicknessLimits limits for this job on each container
    * @param minNodes the minimum number of nodes that must have at least one instance of the application allocated to
    *           them
    * @param maxNodes the enforced upper limit on the number of nodes to which the application can be allocated
    * @param minInstancesOverall the minimum number of instances that should be placed
    * @param maxInstancesOverall the maximum number of instances for this application that can be placed
    * @param isAdministrative if this is an admin appl
    * @param isDisposable means application does not need to be placed except if required to achieve minimum nodes
    * @param earliestStartTime the earliest start time for the application
    * @param maxInstsInCntr the maximum number of instances of this application by container
    * @param demands the demands for this application
    * @return the corresponding long-running application
    */
   public static ApplLongRunning createLongRunningAppl(final NameCreators nameCreators, final OperationalMode mode,
                                                       final JobForPlacement jfp, final Map<PrimInstName<PrimCntr>, Float> thicknessLimits,
                                                       final Integer minNodes, final Integer maxNodes, final Integer minInstancesOverall,
                                                       final Integer maxInstancesOverall, final Boolean isAdministrative,
                                                       final Boolean isDisposable, final Date earliestStartTime,
                                                       final Map<PrimName<PrimCntr>, Integer> maxInstsInCntr, final Demands demands)
         throws PlaceMapException {

      // This works like the transactional variant but uses the long-running prefix, so each call
      // asks for a new generated name.
      return ApplFactory.createLongRunningAppl(nameCreators, ApplFactory.getNextAvailableLRJApplName(nameCreators.getApplNameCreator()), mode, jfp,
            thicknessLimits, minNodes, maxNodes, minInstancesOverall, maxInstancesOverall, isAdministrative, isDisposable, earliestStartTime,
            maxInstsInCntr, demands);
   }

   /**
    * Create a long-running application (builds name the name creators)
    * 
    * @param nameCreators the name creators to use
    * @param name the application name
    * @param mode the operational mode for the application
    * @param jfp the Job For Placement object used to construct this application
    * @param thicknessLimits limits for this job on each container
    * @param minNodes the minimum number of nodes that must have at least one instance of the application allocated to
    *           them
    * @param maxNodes the enforced upper limit on the number of nodes to which the application can be allocated
    * @param minInstancesOverall the minimum number of instances that should be placed
    * @param maxInstancesOverall the maximum number of instances for this application that can be placed
    * @param isAdministrative if this is an admin appl
    * @param isDisposable means application does not need to be placed except if required to achieve minimum nodes
    * @param earliestStartTime the earliest start time for the application
    * @param maxInstsInCntr the maximum number of instances of this application by container
    * @param demands the demands for this application
    * @return the resulting long-running application
    */
   public static ApplLongRunning createLongRunningAppl(final NameCreators nameCreators, final String name, final OperationalMode mode,
                                                       final JobForPlacement jfp, final Map<PrimInstName<PrimCntr>, Float> thicknessLimits,
                                                       final Integer minNodes, final Integer maxNodes, final Integer minInstancesOverall,
                                                       final Integer maxInstancesOverall, final Boolean isAdministrative,
                                                       final Boolean isDisposable, final Date earliestStartTime,
                                                       final Map<PrimName<PrimCntr>, Integer> maxInstsInCntr, final Demands demands)
         throws PlaceMapException {

      // The string is turned into a PrimName through the application name creator. Limit
      // correction and defaults are applied in the PrimName overload.
      final PrimName<PrimAppl> applName = nameCreators.getApplNameCreator().getName(name);

      return ApplFactory.createLongRunningAppl(nameCreators, applName, mode, jfp, thicknessLimits, minNodes, maxNodes, minInstancesOverall,
            maxInstancesOverall, isAdministrative, isDisposable, earliestStartTime, maxInstsInCntr, demands);
   }

   /**
    * This variant should be the one usually called
    * 
    * @param name the application name
    * @param mode the operational mode for the application
    * @param jfp the Job For Placement object used to construct this application
    * @param thicknessLimits limits for this job on each container
    * @param minNodes the minimum number of nodes that must have at least one instance of the application allocated to
    *           them
    * @param maxNodes the enforced upper limit on the number of nodes to which the application can be allocated
    * @param minInstancesOverall the minimum number of instances that should be placed
    * @param maxInstancesOverall the maximum number of instances for this application that can be placed
    * @param isAdministrative if this is an admin appl
    * @param isDisposable means application does not need to be placed except if required to achieve minimum nodes
    * @param earliestStartTime the earliest start time for the application
    * @return the resulting long-running application
    */
   public static ApplLongRunning createLongRunningAppl(final NameCreators nameCreators, final PrimName<PrimAppl> name, final OperationalMode mode,
                                                       final JobForPlacement jfp, final Map<PrimInstName<PrimCntr>, Float> thicknessLimits,
                                                       final Integer minNodes, final Integer maxNodes, final Integer minInstancesOverall,
                                                       final Integer maxInstancesOverall, final Boolean isAdministrative,
                                                       final Boolean isDisposable, final Date earliestStartTime,
                                                       final Map<PrimName<PrimCntr>, Integer> maxInstsInCntr, final Demands demands)
         throws PlaceMapException {

      // Correct, if necessary, the thickness limits for this long-running job.
      final float minLimit = jfp.getUtilityFunction().getMaxAllocation();
      // Every thickness limit is capped at the utility function's max allocation, and null entries
      // are set to that cap. For example, with a cap of 2.0, {c1=3.5, c2=1.0, c3=null} becomes
      // {c1=2.0, c2=1.0, c3=2.0}. The caller's map is changed in place through setValue, so it
      // must allow entry updates. A null map is skipped.
      if (null != thicknessLimits) {
         for (Map.Entry<PrimInstName<PrimCntr>, Float> entry : thicknessLimits.entrySet()) {
            if (null == entry.getValue() || entry.getValue() > minLimit) {
               entry.setValue(minLimit);
            }
         }
      }

      // A job that is not divisible is limited to one instance overall, whatever the argument
      // says. A divisible job keeps the argument, and if that is null it falls back to the
      // default.
      final Integer actualMaxInstancesOverall = jfp.isDivisible() ? maxInstancesOverall : Integer.valueOf(1);

      // Defaults are applied as in the transactional case. This variant takes no allocation
      // restrictions, and it passes the job and earliest start time to the long-running
      // implementation.
      return new ApplLongRunningImpl(name, mode, jfp, thicknessLimits, (null == minNodes ? PlaceConstants.DEFAULT_MIN_NODES : minNodes), (null == maxNodes ? PlaceConstants.DEFAULT_MAX_NODES : maxNodes),
            (null == minInstancesOverall ? PlaceConstants.DEFAULT_MIN_OVERALL_INSTANCES : minInstancesOverall), (null == actualMaxInstancesOverall ? PlaceConstants.DEFAULT_MAX_OVERALL_INSTANCES : actualMaxInstancesOverall),
            (null == isAdministrative ? false : isAdministrative), (null == isDisposable ? false : isDisposable), earliestStartTime, maxInstsInCntr,
            demands);
   }

   /**
    * Creates a new transactional application name based upon the transactional prefix.
    */
   private static PrimName<PrimAppl> getNextAvailableTrnApplName(final NameCreator<PrimName<PrimAppl>> nameCreator) {
      // Each call asks the name creator for a new name based on the prefix, not a fixed name.
      return nameCreator.getNewNameBasedUpon(TRN_APPL_PREFIX);
   }

   private static PrimName<PrimAppl> getNextAvailableLRJApplName(final NameCreator<PrimName<PrimAppl>> nameCreator) {
      return nameCreator.getNewNameBasedUpon(LRJ_APPL_PREFIX);
   }

}
