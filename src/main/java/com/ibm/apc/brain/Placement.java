/*
 * Computes a placement of application instances onto container instances. The public entry points
 * are place, placeNoCap, slew and capMap; empty maps are returned unchanged. Otherwise placeWorker
 * runs a reducer, a first slewing pass, optional LD capping and a series of rounds, each trying
 * pinning strategies and keeping the best result by isBetterThan. placementChange, outerLoop,
 * intermediateLoop and innerLoop nest per container level, per node, per stop step and per group.
 * They mutate one working PlaceMapInside, roll back through dup/replaceContents snapshots, and
 * collect changes in Pretext objects. Each Slewing is released with youMayGo in a finally block.
 */
package com.ibm.apc.brain;

import com.ibm.apc.brain.mapping.CapacityHelpers;
import com.ibm.apc.brain.mapping.HowToPlaceAppl;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.PlaceMapUpconverter;
import com.ibm.apc.brain.mapping.PretextHelpers;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupSubscriber;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.brain.mapping.changes.pretext.impl.PretextOverallPerformanceImpl;
import com.ibm.apc.brain.mapping.changes.pretext.impl.PretextScratchImpl;
import com.ibm.apc.brain.mapping.changes.pretexts.impl.PretextsImpl;
import com.ibm.apc.brain.pinning.Pinning;
import com.ibm.apc.brain.pinning.PinningFactory;
import com.ibm.apc.brain.subscriber.GroupSubscriber;
import com.ibm.apc.brain.subscriber.SmallestApplSubscriber;
import com.ibm.apc.brain.subscriber.Subscriber;
import com.ibm.apc.brain.subscriber.impls.BLCIsSortedByMaxStoppingUtility;
import com.ibm.apc.brain.subscriber.impls.GroupsSortedByLIDdemand;
import com.ibm.apc.brain.subscriber.impls.GroupsSortedByUtility;
import com.ibm.apc.brain.utility.GroupUtility;
import com.ibm.apc.brain.utils.ScoreConstraintViolations;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.helpers.versioner.Versioner;
import com.ibm.apc.placemap.PlaceConfig;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.changes.pretexts.Pretexts;
import com.ibm.apc.placemap.helpers.PlaceMapHelpers;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static methods and no instance state; every call works on the map it is given and the
 * copies it makes from it, so concurrent calls on distinct maps share only the logger.
 */
public class Placement {

    /**
     * The full name of this class.
     *
     */
    private static final String fullClassName = Placement.class.getName();

    /**
     * Passed as the source class argument to every logp, entering and exiting call in this class,
     * while fullClassName names the logger itself.
     */
    private static final String className = null;

    /**
     * The logger for this class.
     *
     */
    private static final Logger logger =
        Logger.getLogger(Placement.fullClassName, PlaceConstants.RESOURCE_BUNDLE_NAME);

    /**
     * This is THE way to place.
     *
     * @param inMap --- Unplaceable input map.
     *
     * @return An object containing the input map (as given), an internal "after modification" map,
     *         and the best placement output map computed by the class.
     *
     * @throw An uncaught internal exception.
     *
     */
    public static InAndOutPlaceMaps place (PlaceMap inMap)
    {
        // Delegates with capping enabled, so placeWorker runs capMap on the working map after the
        // first stop-constraint slewing pass and before the first round.
        return (placeGate(inMap, /* capLoad = */ true));
    }

    /**
     * This is THE way to slew.
     *
     * @param inMap --- Unplaceable input map.
     *
     * @return An object containing the input map (as given), an internal "after modification" map,
     *         and the best placement output map computed by the class.
     *
     * @throw An uncaught internal exception.
     *
     */
    public static InAndOutPlaceMaps slew (PlaceMap inMap)
    {
        // Unlike placeGate, this path never caps load and runs only the start-constraint slewing
        // pass rather than the placement rounds.
        InAndOutPlaceMaps rtn;
        
        // When either count is zero there is nothing to place or nowhere to place it, so the
        // algorithm is skipped entirely.
        if ((0 == inMap.getNumAppls()) ||
            (0 == inMap.getNumCntrInstsBottom()))
        {
            // Short cut, produce something.
            
            if (Placement.logger.isLoggable(Level.FINER))
            {
                Placement.logger.logp(Level.FINER, Placement.className, "slew",
                                      "There are zero applications and/or nodes, duping input and bypassing algorithm.");
            }
                    
            // All three map slots hold the very same input reference, so the caller sees no copy
            // and no change in any of them.
            rtn = new InAndOutPlaceMaps();
            rtn.setInMap(inMap);
            rtn.setAfterModificationMap(inMap);
            rtn.setOutMap(inMap);
        }
        else
        {
            // Only reached with at least one application and one bottom-level container instance,
            // which slewWorker relies on when it upconverts and slews the map.
            rtn = Placement.slewWorker(inMap);
        }
        
        return (rtn);
    }

    /**
     * Slewing helper.
     *
     * @param inMap --- Unplaceable input map.
     *
     * @return An object containing the input map (as given), an internal "after modification" map,
     *         and the best placement output map computed by the class.
     *
     * @throw An uncaught internal exception.
     *
     */
    private static InAndOutPlaceMaps slewWorker (PlaceMap inMap)
    {
        if (Placement.logger.isLoggable(Level.FINER))
        {
            Placement.logger.entering(Placement.className, "slewWorker");
        }
        
        // The upconverted map is the working map that slewing modifies and that is finally
        // returned as the output map.
        PlaceMapInside        groupedMap  = PlaceMapUpconverter.upconvertMap(inMap);
        // A null dump string suppresses the input dump; the warm-up still runs the reducer and
        // finalizes the application groups on groupedMap before slewing starts.
        InAndOutPlaceMaps     rtn         = Placement.warmUpForPlace(groupedMap, null);
        // Collects the change records of this slewing pass; nothing else contributes to it on this
        // path.
        Pretexts              pretextsOut = new PretextsImpl();

        // The second argument is a fresh upconversion of the after-modification map, so slewing
        // compares the working map against the state left by the reducer, not against the raw
        // input.
        Slewing slewing = new Slewing(groupedMap,
                                      PlaceMapUpconverter.upconvertMap(rtn.getAfterModificationMap()));

        try
        {
            // Only start constraints are slewed here; the stop-constraint, backfill, idle and
            // minimum passes used by placeWorker are not run on this path.
            slewing.doSlewStartConstraints();
            pretextsOut.addAll(slewing.getPretextsPointer());
        }
        finally
        {
            // Runs even when slewing throws, so the Slewing object is always released before the
            // exception propagates.
            slewing.youMayGo();
        }

        // The output is the working map as left by slewing, while the input and after-modification
        // maps were already recorded by warmUpForPlace.
        rtn.setOutMap(groupedMap.getPlaceMap());

        // The change ID creator comes from the working map's configuration, so IDs are issued by
        // the same factory that created the pretexts.
        rtn.setPretexts(pretextsOut, groupedMap.getConfig().getNameFactories().getChangeIDCreator());
        
        if (Placement.logger.isLoggable(Level.FINER))
        {
            Placement.logger.exiting(Placement.className, "slewWorker");
        }
        
        return (rtn);
    }

    /**
     * This is the other API
     *
     */
    public static InAndOutPlaceMaps placeNoCap (PlaceMap inMap)
    {
        // Same gate as place, but the working map is never passed through capMap, so LD demand
        // enters the rounds uncapped.
        return (placeGate(inMap, /* capLoad = */ false));
    }

    /**
     * Make the model ready to place by capping the LD load.
     */
    public static PlaceMap capMap (PlaceMap incomingMap)
    {
        // Wraps the map so the subscriber manager and capping logic are available; the wrapper is
        // discarded when this method returns.
        PlaceMapInside internalMap = PlaceMapUpconverter.upconvertMap(incomingMap);
        // The application group subscriber is registered before capLDDemand so that it is attached
        // while capping changes the demands.
        internalMap.getSubscriberManager().addSubscriber(new ApplGroupSubscriber(internalMap));
        internalMap.capLDDemand();

        // Returns the reference it received, not internalMap.getPlaceMap(); placeWorker ignores
        // the result and relies on the capping having acted on the map it passed in.
        return incomingMap;
    }

    /**
     * Unplaceable map in, placeable map out. Short circuit if inMap would be absurd to to place.
     *
     * @param inMap   --- Unplaceable input map.
     * @param capLoad --- Cap the input load first?
     *
     * @return A object containing the input map (as given), an internal "after modification" map,
     *         and the best placement output map computed by the class.
     *
     * @throw An uncaught internal exception.
     *
     */
    private static InAndOutPlaceMaps placeGate (PlaceMap inMap, boolean capLoad)
    {
        // Shared gate for place and placeNoCap; the capLoad flag is only forwarded, never read
        // here.
        InAndOutPlaceMaps rtn;
        
        // Zero applications or zero bottom-level container instances makes the placement
        // pointless, so the input is echoed back.
        if ((0 == inMap.getNumAppls()) ||
            (0 == inMap.getNumCntrInstsBottom()))
        {
            // Short cut, produce something.
            
            if (Placement.logger.isLoggable(Level.FINER))
            {
                Placement.logger.logp(Level.FINER, Placement.className, "placeGate",
                                      "There are zero applications and/or nodes, duping input and bypassing algorithm.");
            }
                    
            // Input, after-modification and output slots all alias inMap, so no copy is made on
            // this short path.
            rtn = new InAndOutPlaceMaps();
            rtn.setInMap(inMap);
            rtn.setAfterModificationMap(inMap);
            rtn.setOutMap(inMap);
            // An empty pretext collection is set so callers always find a non-null set of changes
            // on this path, tagged with the input map's change ID creator.
            rtn.setPretexts(new PretextsImpl(), inMap.getConfig().getNameFactories().getChangeIDCreator());
        }
        else
        {
            // At this point the map has applications and bottom-level container instances, which
            // placeWorker assumes when it builds node and group orderings.
            rtn = Placement.placeWorker(inMap, capLoad);
        }
        
        return (rtn);
    }

    /**
     * Common code for either place (unthrottled entry point), but also for slew code.
     *
     * @param   groupedMap  {@link PlaceMapInside} containing an unadjusted PlaceMap.
     * @param   dumpString  Where to print a dump of the input.
     *
     * @throw An uncaught internal exception.
     *
     * @return An object holding the input map and the map after the reducer's modifications.
     *
     */
    private static InAndOutPlaceMaps warmUpForPlace
    (PlaceMapInside groupedMap, String dumpString)
    {
        // Clears derived values cached in the wrapper before anything is read, so earlier use of
        // the same map cannot leak stale data into the reducer or the dup below.
        groupedMap.emptyCaches();

        // Filled with the untouched input copy and the after-modification map; placeWorker and
        // slewWorker later add the output map and pretexts.
        InAndOutPlaceMaps capAuto = new InAndOutPlaceMaps();
        
        // Duplicated before the reducer runs, so the recorded input map stays as given even though
        // groupedMap is modified in place below.
        capAuto.setInMap(groupedMap.getPlaceMap().dup());

        // Read before the reducer runs, so the flag reflects the map as given rather than after
        // coalescing.
        boolean markedInitialConstructionComplete =
            groupedMap.getPlaceMap().initialConstructionIsComplete();

        // Registered before coalescing and finalizing so the subscriber is attached while the
        // application groups change.
        groupedMap.getSubscriberManager().addSubscriber(new ApplGroupSubscriber(groupedMap));

        // slewWorker passes null here to skip the dump; placeWorker passes its own method name as
        // the dump label.
        if (null != dumpString)
        {
            groupedMap.dropMapDump(logger, Level.FINE, className,
                                   dumpString, "**BEGIN PLACEMENT INPUT DUMP**", "**END PLACEMENT INPUT DUMP**");
        }

        // Returns true when coalescing changed the map; that flag decides below whether a second
        // copy is needed.
        boolean wasModifiedInFixReducer = JobQueueReducer.coalesce(groupedMap);

        // Finalize each application group.
        for (ApplGroupWrapper groupW : groupedMap.getApplGroupWrapperList())
            groupW.finalizer(groupedMap);

        // A separate copy is taken when the reducer changed something or the input was marked
        // complete; in all other cases the input copy is reused, saving a dup.
        if (wasModifiedInFixReducer || markedInitialConstructionComplete)
        {
            // This duplicate becomes the reference map for comparisons and slewing in placeWorker,
            // fixing the state as of the start of the search.
            capAuto.setAfterModificationMap(groupedMap.getPlaceMap().dup());
        }
        else
        {
            // Nothing was modified, so the input map serves as the "after modification" map.
            
            capAuto.setAfterModificationMap(capAuto.getInMap());
        }
        
        // The output map and pretexts are still unset here; the caller fills them in.
        return (capAuto);
    }

    /**
     * Run the reducer and the placement rounds, then slew the output map.
     *
     *
     */
    private static InAndOutPlaceMaps placeWorker (PlaceMap inMap, boolean capLoad)
    {
        // Final so the comparator in the long-running fix-up below can capture it; this is the
        // working map that every round copies from and finally writes back into.
        final PlaceMapInside groupedMap  = PlaceMapUpconverter.upconvertMap(inMap);
        // Runs the reducer and group finalization on groupedMap and dumps the input at FINE under
        // the label of this method.
        InAndOutPlaceMaps  rtn         = Placement.warmUpForPlace(groupedMap, "placeWorker");
        PlaceConfig        config      = groupedMap.getConfig();

        // Best result of the previous rounds; it stays null through round 0, so the no-improvement
        // exits can only trigger from round 1 on.
        PlaceMapInside bestModelSoFar = null;

        // Create a "before changes" (pre) map.
        PlaceMapInside     groupedModifiedMap = PlaceMapUpconverter.upconvertMap(rtn.getAfterModificationMap());

        // Collects all change records of this call in order: initial slewing, load matrix
        // replacements, each round's winner, black-box slewing, final slewing, then the fix-up
        // pretext.
        Pretexts pretextsOut = new PretextsImpl();
        
        // Stop constraints are slewed before capping and before any round, so the rounds start
        // from a map that has already had this pass applied.
        Slewing slewing = new Slewing(groupedMap, groupedModifiedMap);

        try
        {
            // A single pass of stop-constraint slewing; its changes are appended before any round
            // changes.
            slewing.doSlewStopConstraints();
            pretextsOut.addAll(slewing.getPretextsPointer());
        }
        finally
        {
            slewing.youMayGo();
        }

        // Caps LD demand on the working map after the initial slewing; the map returned by capMap
        // is not used.
        if (capLoad) capMap(groupedMap.getPlaceMap());

        // The round count comes from configuration; with zero rounds only the initial and final
        // slewing passes run.
        for (int round = 0; round < config.ROUNDS().getValue(); round++)
        {

            // A new pretext per round so that the load matrix changes of each round are recorded
            // separately.
            PretextOverallPerformanceImpl replaceLoadMatrixPretext =
                new PretextOverallPerformanceImpl(groupedMap.getConfig().getNameFactories().getChangeIDCreator());
            
            // The VM-share variant is used when black-box VMs are configured; both variants
            // receive the configured load shift and the flag true.
            if (config.BLACK_BOX_VMS().getValue())
                groupedMap.replaceLoadMatrixVMShares(true, config.LOAD_SHIFT().getValue(), replaceLoadMatrixPretext);
            else
                groupedMap.replaceLoadMatrix(true, config.LOAD_SHIFT().getValue(), replaceLoadMatrixPretext);

            // Empty pretexts are dropped so the output list only holds rounds whose load matrix
            // replacement changed something.
            if (replaceLoadMatrixPretext.size() > 0) pretextsOut.add(replaceLoadMatrixPretext);
            
            groupedMap.dropMapDump(logger, Level.FINEST, className, "placeWorker",
                                   "**START AFTER-REPLACELOADMATRIX DUMP**", "**END AFTER-REPLACELOADMATRIX DUMP**");

            // The slewing after the first load matrix replacement runs only once, in round 0.
            if (0 == round)
            {
                // A new Slewing replaces the one released earlier, since youMayGo has already been
                // called on it.
                slewing = new Slewing(groupedMap, groupedModifiedMap);

                try
                {
                    slewing.doSlewAfterInitialReplaceLoadMatrix();
                    pretextsOut.addAll(slewing.getPretextsPointer());
                }
                finally
                {
                    slewing.youMayGo();
                }
            }

            // Placement is the best solution of "everything pinned", "non-idle pinned" and "nothing pinned"

            try
            {
                // The whole-map dump and the two demand totals are computed only when FINEST is
                // enabled, so their cost is skipped otherwise.
                if (logger.isLoggable(Level.FINEST))
                {
                    groupedMap.dropMapDump(logger, Level.FINEST, className, "placeWorker",
                                           String.format("**START BRAIN ROUND %03d INPUT DUMP**", round),
                                           String.format(PlaceConstants.NEWLINE + "**END BRAIN ROUND %03d INPUT DUMP**", round));

                    logger.logp(Level.FINEST, className, "placeWorker",
                                "Total   satisfied load: " + groupedMap.getTotalSatisifiedLDDemand());
                    logger.logp(Level.FINEST, className, "placeWorker",
                                "Total unsatisfied load: " + groupedMap.getTotalUnsatisifiedLDDemand());
                }

                // bestPlacement and bestPretext hold the best attempt of this round.

                PlaceMapInside bestPlacement = null;
                // Both stay null in every round after round 0 until the no-pinning attempt below
                // fills them, since pinned attempts only run in round 0.
                Pretext        bestPretext   = null;

                // Cleared when a pinned attempt alone is sufficient; then the no-pinning attempt
                // is skipped and the round loop ends after the result is installed.
                boolean keepSearching = true;

                // Rounds after the first skip the pinned attempts and go straight to the
                // no-pinning attempt, starting from the best map installed by the previous round.
                if (0 == round)
                {
                    // First round, try everything pinned and non-idle pinned
                    if (config.PINALL().getValue())
                    {
                        // Try everything pinned
                        final Collection<ApplInstance> applInsts = groupedMap.getApplInstList();

                        // With no application instances there is nothing to pin, so both pinned
                        // attempts are skipped.
                        if (0 != applInsts.size())
                        {
                            if (logger.isLoggable(Level.FINER))
                            {
                                logger.logp(Level.FINER, className, "placeWorker",
                                            "(Round " + round +
                                            ") Attempting solution pinning all instances (slewing will still be performed).");
                            }

                            // Each attempt works on its own duplicate of the round's working map,
                            // so the attempts cannot see each other's changes and groupedMap stays
                            // at the round start.
                            final PlaceMapInside everythingPlacement = groupedMap.dup();
                            PretextOverallPerformanceImpl everythingPretext =
                                new PretextOverallPerformanceImpl(everythingPlacement.getConfig().getNameFactories().getChangeIDCreator());
                            
                            // checkAffinity is false for every attempt; the returned map is the
                            // best per-level copy made inside placementChange, not
                            // everythingPlacement itself.
                            PlaceMapInside everythingPlaceMapInside =
                            placementChange(groupedModifiedMap,   // Map as of the start of the search
                                            everythingPlacement,  // The current working map
                                            PinningFactory.createEverythingPinner(everythingPlacement), // The pinner
                                            false,
                                            everythingPretext);

                            everythingPlaceMapInside.dropMapDump(logger,
                                                                 Level.FINEST, className, "placeWorker",
                                                                 String.format("**START PINNING %s OUTPUT DUMP**", "EVERYTHING"),
                                                                 String.format("**END PINNING %s OUTPUT DUMP**", "EVERYTHING"));

                            // No need to compare anything because we're the only one for now.
                            bestPlacement = everythingPlaceMapInside;
                            bestPretext   = everythingPretext;
                        
                            // If all pinned has no residual load, no need to compute anything else.
                            if (everythingPlaceMapInside.isSufficient())
                            {
                                if (logger.isLoggable(Level.FINER))
                                {
                                    logger.logp(Level.FINER, className, "placeWorker",
                                                "(Round " + round + ") Solution will all instances pinned is sufficient after slewing.");
                                    logger.logp(Level.FINER, className, "placeWorker",
                                                "(Round " + round + ") Exiting through rooftop escape hatch.");
                                }
                            
                                keepSearching = false;
                            }
                            else
                            {
                                if (logger.isLoggable(Level.FINER))
                                {
                                    logger.logp(Level.FINER, className, "placeWorker",
                                                "(Round " + round + ") Solution with all instances pinned is not sufficient after slewing.");
                                }

                                // Determine whether there are idle instances
                                boolean anIdleExists    = false;
                                // Idle means the instance's driving LD demand is at most zero; for
                                // demands of 0 and 5 both flags are set after two instances and
                                // the scan stops early.
                                boolean aNonIdleExists  = false;

                                for (ApplInstance applInst : applInsts)
                                {
                                    if (applInst.getDemand(groupedMap.getExtantDemands().getDrivingLDdemand()) <= 0)
                                        anIdleExists = true;
                                    else
                                        aNonIdleExists = true;

                                    if (anIdleExists && aNonIdleExists)
                                    {
                                        break;
                                    }
                                }

                                // The non-idle attempt only runs when the instances are a mix of
                                // idle and non-idle; when either group is empty it is skipped.
                                if (!anIdleExists)
                                {
                                    if (logger.isLoggable(Level.FINER))
                                    {
                                        logger.logp(Level.FINER, className, "placeWorker",
                                                    "(Round " + round + ") No idle application instances, skipping pinning non-idle solution.");
                                    }
                                }
                                else if (!aNonIdleExists)
                                {
                                    if (logger.isLoggable(Level.FINER))
                                    {
                                        logger.logp(Level.FINER, className, "placeWorker",
                                                    "(Round " + round + ") No non-idle application instances, skipping pinning non-idle solution.");
                                    }
                                }
                                else
                                {
                                    // Since idle instances exist, always try the nonIdlePlacer
                                
                                    if (logger.isLoggable(Level.FINER))
                                    {
                                        logger.logp(Level.FINER, className, "placeWorker",
                                                    "(Round " + round + ") Attempting solution pinning non-idle instances " +
                                                    "(slewing will still be performed).");
                                    }

                                    // Copied from groupedMap, not from the everything-pinned
                                    // result, so both pinned attempts start from the same state.
                                    final PlaceMapInside nonIdlePlacement = groupedMap.dup();
                                    PretextOverallPerformanceImpl nonIdlePretext =
                                        new PretextOverallPerformanceImpl(nonIdlePlacement.getConfig().getNameFactories().getChangeIDCreator());
                                
                                    PlaceMapInside nonIdlePlacementPlaceMapInside =
                                        placementChange(groupedModifiedMap,   // Map as of the start of the search
                                                        nonIdlePlacement,  // Map as of the start of the round
                                                        PinningFactory.createNonIdlePinner(nonIdlePlacement), // The pinner
                                                        false,
                                                        nonIdlePretext);

                                    nonIdlePlacementPlaceMapInside.dropMapDump(logger,
                                                                               Level.FINEST, className, "placeWorker",
                                                                               String.format("**START PINNING %s OUTPUT DUMP**", "NON-IDLE"),
                                                                               String.format("**END PINNING %s OUTPUT DUMP**", "NON-IDLE"));
                                    // The non-idle result is adopted first and replaced by the
                                    // everything-pinned one below only if it fails to beat it.
                                    bestPlacement = nonIdlePlacementPlaceMapInside;
                                    bestPretext   = nonIdlePretext;
                                
                                    if (nonIdlePlacementPlaceMapInside.isSufficient())
                                    {
                                        if (logger.isLoggable(Level.FINER))
                                        {
                                            logger.logp
                                            (Level.FINER, className, "placeWorker",
                                             "(Round 0) Solution will non-idle instances pinned is sufficient after slewing.");
                                            logger.logp
                                            (Level.FINER, className, "placeWorker",
                                             "(Round 0) Exiting through rooftop escape hatch.");
                                        }

                                        // Stops the search the same way the everything-pinned
                                        // escape does.
                                        keepSearching = false;
                                    }
                                    else
                                    {
                                        if (logger.isLoggable(Level.FINER))
                                        {
                                            logger.logp(Level.FINER, className, "placeWorker",
                                                        "(Round " + round + ") Solution with non-idle instances pinned is not sufficient after slewing.");
                                        }

                                        // Both are compared against the start-of-search map; on a
                                        // tie isBetterThan is false and the everything-pinned
                                        // solution wins.
                                        if (nonIdlePlacementPlaceMapInside.isBetterThan(everythingPlaceMapInside,
                                                                                        groupedModifiedMap)) // Map as of the start of the search
                                        {
                                            if (logger.isLoggable(Level.FINER))
                                            {
                                                logger.logp(Level.FINER, className, "placeWorker",
                                                            "(Round " + round + ") Solution with non-idle instances pinned is better than that with everything pinned.");
                                            }
                                        }
                                        else
                                        {
                                            if (logger.isLoggable(Level.FINER))
                                            {
                                                logger.logp(Level.FINER, className, "placeWorker",
                                                            "(Round " + round + ") Solution with everything pinned is better than that with non-idle instances pinned.");
                                            }

                                            bestPlacement = everythingPlaceMapInside;
                                            bestPretext   = everythingPretext;
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            if (logger.isLoggable(Level.FINER))
                            {
                                logger.logp(Level.FINER, className, "placeWorker",
                                            "(Round " + round + ") No application instances, " +
                                            "skipping pinning all and pinning non-idle solutions.");
                            }
                        }
                    }
                    else
                    {
                        if (logger.isLoggable(Level.FINER))
                        {
                            logger.logp(Level.FINER, className, "placeWorker",
                                        "(Round " + round + ") Attempts with everything pinned and non-idle pinned disabled by configuration.");
                        }
                    }
                }

                // Reached in every round unless a pinned attempt in round 0 was sufficient.
                if (keepSearching)
                {
                    if (logger.isLoggable(Level.FINER))
                    {
                        logger.logp(Level.FINER, className, "placeWorker",
                                    "(Round " + round + ") Doing no-pinning solution.");
                    }

                    // Like the pinned attempts, this runs on a fresh duplicate of the round's
                    // working map.
                    final PlaceMapInside noPinningPlacement = groupedMap.dup();
                    PretextOverallPerformanceImpl noPinningPretext =
                        new PretextOverallPerformanceImpl(noPinningPlacement.getConfig().getNameFactories().getChangeIDCreator());
                    
                    PlaceMapInside noPinningPlaceMapInside =
                        placementChange(groupedModifiedMap,/* Map as of the start of the search*/
                                        noPinningPlacement,   // Map as of the start of the round
                                        PinningFactory.createNothingPinner(noPinningPlacement), // The pinner
                                        false,
                                        noPinningPretext);

                    // Log the results of the most recent "no pinning" attempt.
                    noPinningPlaceMapInside.dropMapDump(logger, Level.FINEST, className, "placeWorker",
                                                        String.format("**START PINNING %s OUTPUT DUMP**", "NOTHING"),
                                                        String.format("**END PINNING %s OUTPUT DUMP**", "NOTHING"));

                    // Null here when pinned attempts were skipped: rounds after the first, PINALL
                    // disabled, or no application instances.
                    if (null == bestPlacement)
                    {
                        if (logger.isLoggable(Level.FINER))
                        {
                            logger.logp(Level.FINER, className, "placeWorker",
                                        "--- WITHOUT computed pinning is a better solution than nothing.");
                        }
                    
                        bestPlacement = noPinningPlaceMapInside;
                        bestPretext   = noPinningPretext;
                    }
                    else if (noPinningPlaceMapInside.isBetterThan(bestPlacement,
                                                                  groupedModifiedMap))  // Map as of the start of the search
                    {
                        if (logger.isLoggable(Level.FINER))
                        {
                            logger.logp(Level.FINER, className, "placeWorker",
                                        "--- WITHOUT computed pinning is the best attempt this round so far.");
                        }
                    
                        bestPlacement = noPinningPlaceMapInside;
                        bestPretext   = noPinningPretext;
                    }
                    else
                    {
                        if (logger.isLoggable(Level.FINER))
                        {
                            logger.logp(Level.FINER, className, "placeWorker",
                                        "--- WITHOUT computed pinning is NOT the best attempt this round so far.");
                        }
                    }
                
                    // From round 1 on, a round that does not beat the previous round's best ends
                    // the loop before anything is installed, so groupedMap keeps the previous best
                    // and this round's pretext is not recorded.
                    if ((null != bestPlacement) &&
                        (null != bestModelSoFar) &&
                        (!bestPlacement.isBetterThan(bestModelSoFar,
                                                     groupedModifiedMap)))
                    {
                        if (logger.isLoggable(Level.FINER))
                        {
                            logger.logp(Level.FINER, className, "placeWorker",
                                        "No improvement this round.");
                        }

                        break;
                    }
                }

                // bestPretext is set on every path reaching here, since either a pinned attempt or
                // the no-pinning attempt filled it; only non-empty pretexts are kept.
                if (bestPretext.size() > 0) pretextsOut.add(bestPretext);

                // With black-box VMs the round's winner is slewed before being installed, and the
                // slewed result must also beat the previous round's best.
                if (config.BLACK_BOX_VMS().getValue())
                {
                    // An unslewed copy kept so the round can fall back to it if the slewed result
                    // is rejected.
                    PlaceMapInside bestPlacementSlewing = bestPlacement.dup();

                    // Slewing changes are held here and appended to the output only if the slewed
                    // result is accepted.
                    PretextsImpl   slewingPretexts      = new PretextsImpl();

                    PretextOverallPerformanceImpl  bestLoadMatrixPretext = new PretextOverallPerformanceImpl
                        (groupedMap.getConfig().getNameFactories().getChangeIDCreator());
                    
                    // Always true inside this branch, so the VM-share variant runs, with load
                    // shift false.
                    if (config.BLACK_BOX_VMS().getValue())
                    {
                        bestPlacement.replaceLoadMatrixVMShares(true, false, bestLoadMatrixPretext);
                    }
                    else
                    {
                        bestPlacement.replaceLoadMatrix(true, config.LOAD_SHIFT().getValue(), bestLoadMatrixPretext);
                    }

                    if (bestLoadMatrixPretext.size() > 0) slewingPretexts.add(bestLoadMatrixPretext);

                    bestPlacement.dropMapDump(logger, Level.FINEST, className, "placeWorker",
                                              String.format("**START BEFORE SLEWING ROUND %03d OUTPUT DUMP**", round),
                                              String.format
                                              ("**END BEFORE SLEWING ROUND %03d OUTPUT DUMP**", round));
                    
                    // Slews the round's best placement itself, against the start-of-search map.
                    Slewing slewingBlackBox = new Slewing(bestPlacement, groupedModifiedMap);

                    try
                    {
                        if (logger.isLoggable(Level.FINER))
                        {
                            logger.logp(Level.FINER, className, "placeWorker", "Doing slewing of output map.");
                        }
                        
                        // Stop constraints and new-idle handling run a second time after backfill,
                        // so whatever backfill changes passes through them before the minimum
                        // pass.
                        slewingBlackBox.doSlewStopConstraints();
                        slewingBlackBox.doSlewNewIdleInstances();
                        slewingBlackBox.doSlewBackfill();
                        slewingBlackBox.doSlewStopConstraints();
                        slewingBlackBox.doSlewNewIdleInstances();
                        slewingBlackBox.doSlewForMin();

                        if (logger.isLoggable(Level.FINER))
                        {
                            logger.logp(Level.FINER, className, "placeWorker", "Done slewing of output map.");
                        }
                    
                        slewingPretexts.addAll(slewingBlackBox.getPretextsPointer());
                    }
                    finally
                    {
                        slewingBlackBox.youMayGo();
                    }

                    // From round 1 on, the slewed result is rejected when comparePlaceMaps returns
                    // true or it does not beat the previous best; then the unslewed copy is
                    // installed and the loop ends, with the slewing pretexts dropped.
                    if ((null != bestModelSoFar) && 
                        ((PlaceMapHelpers.comparePlaceMaps(bestPlacement.getPlaceMap(), "this", bestModelSoFar.getPlaceMap(), "that", false, null) ||
                          (!bestPlacement.isBetterThan(bestModelSoFar, groupedModifiedMap)))))
                    {
                        if (logger.isLoggable(Level.FINER))
                        {
                            logger.logp(Level.FINER, className, "placeWorker", "Done comparing of output map.");
                        }

                        // Keep the unslewed best placement and stop.
                        groupedMap.replaceContents(bestPlacementSlewing);

                        break;
                    }
                    else
                    {
                        // Accepted slewed result: its load matrix and slewing changes are appended
                        // after the round's placement changes.
                        pretextsOut.addAll(slewingPretexts);
                    }
                }

                // Holds the round's (possibly slewed) best for the comparison in the next round.
                bestModelSoFar = bestPlacement;

                // Put the best model so far into the working map for the next pass.
                groupedMap.replaceContents(bestPlacement);

                // Set only by a sufficient pinned solution, which is installed before this exit.
                if (false == keepSearching) break;
            }
            catch (RuntimeException rte)
            {
                if (Placement.logger.isLoggable(Level.FINER))
                {
                    Placement.logger.logp(Level.FINER, Placement.className, "placeWorker",
                                          "Caught exception, rethrowing upwards: " + rte);
                }
                throw rte;
            }
            finally
            {
                // Runs whether the round finished, exited early or threw, so FINEST logs always
                // show the map as it stands after each round.
                if (logger.isLoggable(Level.FINEST))
                {
                    groupedMap.dropMapDump
                        (logger, Level.FINEST, className, "placeWorker",
                         String.format("**START BRAIN ROUND %03d OUTPUT DUMP**", round),
                         String.format
                         (PlaceConstants.NEWLINE + "**END BRAIN ROUND %03d OUTPUT DUMP**", round));

                    logger.logp(Level.FINEST, className, "placeWorker",
                                "Total   satisfied load: " + groupedMap.getTotalSatisifiedLDDemand());
                    logger.logp(Level.FINEST, className, "placeWorker",
                                "Total unsatisfied load: " + groupedMap.getTotalUnsatisifiedLDDemand());
                }
            }
        } // end for(round)

        // End of iteration, run the final slew of the output map.
        slewing = new Slewing(groupedMap, groupedModifiedMap);
        try
        {
            if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINER, className, "placeWorker", "Doing slewing of output map.");
            }
            
            // Here new-idle handling runs before stop constraints, the reverse of the black-box
            // order; each is then repeated after backfill, ahead of the minimum pass.
            slewing.doSlewNewIdleInstances();
            slewing.doSlewStopConstraints();
            slewing.doSlewBackfill();
            slewing.doSlewNewIdleInstances();
            slewing.doSlewStopConstraints();
            slewing.doSlewForMin();

            // Collects the changes of the long-running fix-up; it is added to the output even when
            // the fix-up is disabled or changed nothing.
            PretextOverallPerformanceImpl xdLrjFixUpPretext =
                new PretextOverallPerformanceImpl(groupedMap.getConfig().getNameFactories().getChangeIDCreator());
            
            // The fix-up only treats long-running application instances that were not in the input
            // map, in two passes: spreading within a supernode, then moving off new nodes.
            if (config.XD_LRJ_FIXUP().getValue())
            {
                // Gathered first and changed afterwards, so the instance list is not modified
                // while it is being iterated.
                Collection<ApplInstance> unpinnedExtraInstances = GenericsHelpers.newArrayList();
                
                for (ApplInstance applInst : groupedMap.getApplInstList())
                {
                    Appl appl = groupedMap.getAppl(applInst.getPrimName());

                    // Instances of unknown applications or of other types, and instances already
                    // present in the input, are left alone.
                    if ((null != appl) && (Appl.ApplType.LONG_RUNNING == appl.getType()) && (!applInst.wasInInputMap()))
                    {
                        CntrInstance cntrInst = groupedMap.getCntrInst(applInst.getContainingInstName());
                        
                        // The name of the container type of the node holding the instance, used to
                        // find sibling nodes of the same type.
                        PrimName rootLevelName =
                            groupedMap.getCntr(cntrInst.getPrimName()).getName();

                        PrimInstName supernodeName = cntrInst.getContainingInstName();

                        // Only instances whose supernode holds more than one node of that type
                        // qualify; for a supernode with nodes A and B of that type the count is 2,
                        // so the instance is collected.
                        if ((null != supernodeName) &&
                            (groupedMap.getCntrInstNamesInCntrInstName
                             (supernodeName, rootLevelName).size() > 1))
                        {
                            unpinnedExtraInstances.add(applInst);
                        }
                    }
                }

                // Each collected instance is removed and placed again above the sibling node with
                // the fewest application instances, with all changes undone if that fails.
                for (ApplInstance unpinnedExtraInstance : unpinnedExtraInstances)
                {
                    PrimName applName   = unpinnedExtraInstance.getPrimName();

                    groupedMap.getAppl(applName);
                    
                    CntrInstance cntrInst =
                        groupedMap.getCntrInst(unpinnedExtraInstance.getContainingInstName());
                    
                    Cntr cntr = groupedMap.getCntr(cntrInst.getPrimName());

                    PrimInstName supernodeName = cntrInst.getContainingInstName();
                    
                    Pretext redeployPretext =
                        new PretextOverallPerformanceImpl(groupedMap.getConfig().getNameFactories().getChangeIDCreator());
                    // Stays false unless both removal and re-placement succeed; the finally block
                    // uses it to choose between undo and keep.
                    boolean succ = false;
                
                    // A try/finally so a failed or throwing attempt undoes the removal recorded in
                    // redeployPretext before the next instance is tried.
                    try
                    {
                        // The instance is removed first, so the candidate nodes below are ranked
                        // without it.
                        if (groupedMap.removeApplInst(unpinnedExtraInstance.getInstName(),
                                                      false,
                                                      false,
                                                      true,
                                                      redeployPretext))
                        {
                            // A TreeSet ordered by the comparator below; counts are recomputed on
                            // each comparison, so for A with 3 instances above and B with 1, B
                            // comes first; equal counts fall back to name order.
                            Collection sortedCntrInstsByInstsAbove =
                                GenericsHelpers.newTreeSet
                                (new Comparator<PrimInstName<PrimCntr>>()
                                 {
                                     /**
                                      * Orders container instances by the number of application instances
                                      * above them, then by name.
                                      */
                                     public int compare (PrimInstName<PrimCntr> o1,
                                                         PrimInstName<PrimCntr> o2)
                                     {
                                         int numInstsAbove1 =
                                         groupedMap.getApplInstsAboveCntrInst(o1).size();

                                         int numInstsAbove2 =
                                             groupedMap.getApplInstsAboveCntrInst(o2).size();

                                         int rtn = 0;

                                         if (0 == rtn)
                                         {
                                             rtn = numInstsAbove1 - numInstsAbove2;
                                         }

                                         if (0 == rtn)
                                         {
                                             rtn = o1.compareTo(o2);
                                         }

                                         return rtn;
                                     }

                                 });

                            // The candidates are all nodes of the same container type within the
                            // supernode, including the node the instance was just removed from.
                            sortedCntrInstsByInstsAbove.addAll
                                (groupedMap.getCntrInstNamesInCntrInstName(supernodeName,
                                                                           cntr.getName()));
                            
                            // The ordered candidate set is passed so the placement can prefer the
                            // least loaded node; a null result means the application fits nowhere
                            // among them.
                            HowToPlaceAppl howTo =
                                groupedMap.howCanApplBePlacedAboveCntrInst
                                (applName, supernodeName,
                                 sortedCntrInstsByInstsAbove,
                                 null, false);
                            
                            if (null != howTo)
                            {
                                // Shares the redeploy pretext's ID, and its changes are copied
                                // into it only when the placement returns an instance.
                                Pretext scratchPretext =
                                    new PretextScratchImpl(redeployPretext.getPretextID());
                            
                                ApplInstance replacementAppl = groupedMap.placeNewInstanceHere
                                (howTo, scratchPretext);

                                if (null != replacementAppl)
                                {
                                    redeployPretext.addAllChanges(scratchPretext.getOrderedChanges());
                                    succ = true;
                                }
                            }
                        }
                    }
                    finally
                    {
                        // On failure every change in redeployPretext, including the removal, is
                        // undone; on success its changes move into the fix-up pretext.
                        if (!succ)
                        {
                            PretextHelpers.undoAllChangesInPretext
                                (groupedMap.getPlaceMap(), redeployPretext);
                        }
                        else
                        {
                            xdLrjFixUpPretext.addAllChanges(redeployPretext.getOrderedChanges());
                        }
                    }
                }

                // Second pass, collected after the first pass finished: long-running instances not
                // in the input map that sit on a node which itself was not in the input map.
                Collection<ApplInstance> applInsts2redeploy = GenericsHelpers.newArrayList();
                
                for (ApplInstance applInst : groupedMap.getApplInstList())
                {
                    Appl appl = groupedMap.getAppl(applInst.getPrimName());

                    if ((null != appl) && (Appl.ApplType.LONG_RUNNING == appl.getType()) && (!applInst.wasInInputMap()))
                    {
                        PrimInstName contInstName = applInst.getContainingInstName();
                        
                        CntrInstance cntrInst =
                            groupedMap.getCntrInst(contInstName);
                        
                        Cntr cntr = groupedMap.getCntr(cntrInst.getPrimName());

                        if ((null != contInstName) && (null != cntrInst) && (null != cntr) && (!cntrInst.wasInInputMap()))
                            applInsts2redeploy.add(applInst);
                    }
                }

                // For each such instance, every level in the application's max-instances map is
                // tried, and within it every node that was in the input map; the first successful
                // move ends the work for that instance.
                nextInstance : for (ApplInstance instance_m : applInsts2redeploy)
                {
                    PrimName instName   = instance_m.getPrimName();

                    Appl controllingInstanceAppl_m = groupedMap.getAppl(instName);
                    
                    PrimInstName contInstName = instance_m.getContainingInstName();
                    
                    // The container type of the instance's current node, used to tell whether a
                    // level includes that node.
                    PrimName      cntrName = groupedMap.getCntr(groupedMap.getCntrInst(contInstName).getPrimName()).getName();
                    
                    // Levels come from the keys of the application's max-instances-per-container
                    // map, cast to PrimName.
                    nextLevel : for (Map.Entry maxEntry :
                                     controllingInstanceAppl_m.getMaxInstsInCntrs().entrySet())
                    {
                        Collection nodes2try =
                            GenericsHelpers.newArrayList
                            (groupedMap.getCntrInstNames((PrimName) maxEntry.getKey()));
                        
                        // A level is skipped when it offers no other node: the threshold is 1 when
                        // the level is the current node's type, since the current node is then
                        // among the candidates, and 0 otherwise.
                        if ((null == nodes2try) ||
                            (nodes2try.size() <=
                             (((PrimName) maxEntry.getKey()).equals(cntrName) ? 1 : 0)))
                        {
                            // No other container instance of this level to move to.
                            
                            continue nextLevel;
                        }

                        for (PrimInstName nodeName : (Collection<PrimInstName>) nodes2try)
                        {
                            // Only nodes other than the current one that were present in the input
                            // map are targets, so instances are moved onto existing nodes only.
                            if ((!nodeName.equals(contInstName)) &&
                                groupedMap.getCntrInst(nodeName).wasInInputMap())
                            {
                                Pretext miniPretext = new PretextOverallPerformanceImpl(groupedMap.getConfig().getNameFactories().getChangeIDCreator());
                                boolean succ = false;
                
                                try
                                {
                                    if
                                    (groupedMap.removeApplInst
                                     (instance_m.getInstName(),
                                      false,
                                      false,
                                      true,
                                      miniPretext))
                                    {
                                        // The candidate set holds just the target node, so the
                                        // instance can only land there.
                                        HowToPlaceAppl howTo =
                                            groupedMap.howCanApplBePlacedAboveCntrInst
                                            (instName, nodeName,
                                             GenericsHelpers.newHashSet(nodeName),
                                             null, false);
                            
                                        if (null != howTo)
                                        {
                                            Pretext scratchPretext =
                                                new PretextScratchImpl(miniPretext.getPretextID());
                                            ApplInstance replacementAppl =
                                                groupedMap.placeNewInstanceHere
                                                (howTo, scratchPretext);
                                            
                                            if (null != replacementAppl)
                                            {
                                                miniPretext.addAllChanges(scratchPretext.getOrderedChanges());
                                                succ = true;
                                            }
                                        }
                                    }
                                }
                                finally
                                {
                                    // On failure the removal and any partial placement are undone
                                    // and the next node is tried; on success the changes are kept
                                    // and control skips to the next instance.
                                    if (!succ)
                                    {
                                        PretextHelpers.undoAllChangesInPretext
                                            (groupedMap.getPlaceMap(), miniPretext);
                                    }
                                    else
                                    {
                                        xdLrjFixUpPretext.addAllChanges(miniPretext.getOrderedChanges());
                                        continue nextInstance;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINER, className, "placeWorker",
                            "Done slewing of output map.");
            }
            // Slewing changes are appended before the fix-up pretext, matching the order in which
            // they were applied.
            pretextsOut.addAll(slewing.getPretextsPointer());
            pretextsOut.add(xdLrjFixUpPretext);
        }
        finally
        {
            // Releases the final Slewing whether or not slewing or the fix-up threw.
            slewing.youMayGo();
        }
        
        // Constraint scoring and the change count are computed only for FINER logging and do not
        // affect the returned maps.
        if (logger.isLoggable(Level.FINER))
        {
            ScoreConstraintViolations.ScoreViolationsOutput scores =
                ScoreConstraintViolations.scoreConstraintViolations
                (groupedMap.getPlaceMap(), true, null);

            if (0 == scores.violationScore)
            {
                logger.logp
                (Level.FINER, className, "placeWorker",
                 "No constraint violations detected.");
            }
            else
            {
                logger.logp
                (Level.FINER, className, "placeWorker",
                 "Constraint violation score: " + scores.violationScore);
                        
                for (String problem : scores.whyNotSane)
                {
                    logger.logp
                    (Level.FINER, className, "placeWorker",
                     "  " + problem);
                }
            }

            // Counted against the start-of-search map, so reducer changes are not counted as
            // placement changes.
            int placementChangeCount = groupedMap.getPlacementChangeCount(groupedModifiedMap);

            logger.logp
            (Level.FINER, className, "placeWorker",
             "Number of placement changes: " + placementChangeCount);
        }

        // Set the placed map as the final output map.
        
        groupedMap.dropMapDump(logger, Level.FINE, className,
                               "placeWorker", "**BEGIN PLACEMENT OUTPUT DUMP**", "**END PLACEMENT OUTPUT DUMP**");

        // The working map, after rounds, final slewing and fix-up, becomes the output; input and
        // after-modification maps were set by the warm-up.
        rtn.setOutMap(groupedMap.getPlaceMap());
        
        // The change ID creator of the working map is passed along with the full ordered pretext
        // collection.
        rtn.setPretexts(pretextsOut, groupedMap.getConfig().getNameFactories().getChangeIDCreator());
        
        if (Placement.logger.isLoggable(Level.FINE))
        {
            Placement.logger.logp(Level.FINE, Placement.className, "placeWorker",
                                  "Pretexts: " + rtn.getPretexts().toString());
        }

        return (rtn);
    }

    /**
     * Implement rounds (one way or the other).
     * <p>
     * For each level of the container stack, call outerLoop with a copy of the working model and
     * the pinner. The best solution seen (isBetterThan()) over all levels is returned, and its
     * changes are added to the given pretext.
     *
     * @param   reference     The placement map as of the start of the search.
     * @param   resultant     The working placement map; each level works on a copy of it.
     * @param   pinner        The {@link Pinning} that will be consulted as the placement
     *                        algorithm executes.
     * @param   checkAffinity Passed on to the lower loops.
     * @param   pretext       Receives the changes of the best solution.
     * @throw   An uncaught internal exception.
     *
     */
    private static PlaceMapInside placementChange
    (final PlaceMapInside reference,
     final PlaceMapInside resultant,
     final Pinning pinner,
     final boolean        checkAffinity,
     final Pretext pretext)
    {
        // Best per-level result; each level's result is a separate copy, so resultant itself is
        // never modified by this method.
        PlaceMapInside bestModelSoFar = null;

        // Replaced by the winning level's step pretext; only its changes reach the caller's
        // pretext.
        Pretext bestPretext = new PretextScratchImpl(pretext.getPretextID());

        // Maps Integer levels to collections of container instance names; the loop reads it by
        // Integer.valueOf(level).
        final Map cntrStackMap;

        // Left at 0 without scanning, so only level 0 is run; with scanning it starts at the map
        // size, one past the highest key.
        int outerLoopUpperLimit = 0;
        
        if (resultant.getConfig().SCAN_DOWN_CONTAINER_STACK().getValue())
        {
            // With a stack map of size 3, levels 3, 2, 1 and 0 are run; level 3 has no entry and
            // so runs with no restriction on container instances.
            cntrStackMap = PlaceMapHelpers.getCntrInstStackMap(resultant.getPlaceMap());

            outerLoopUpperLimit = cntrStackMap.size();
        }
        else
        {
            // Only level 0 of the pancake map is run; if that map is empty, level 0 is past its
            // size and runs unrestricted.
            cntrStackMap = PlaceMapHelpers.getCntrInstStackMapPancake(resultant.getPlaceMap());
        }

        // Iterate over the levels of the container stack from the top down. A level at or beyond
        // the size of the stack map examines no container instances.

        for (int i = outerLoopUpperLimit; i >= 0; --i)
        {
            if (logger.isLoggable(Level.FINER))
            {
                if (i >= cntrStackMap.size())
                {
                    logger.logp(Level.FINER, className, "placementChange",
                                "[level=" + i + "]: Examining no container instances.");
                }
                else
                {
                    logger.logp
                        (Level.FINER, className, "placementChange",
                         "[level=" + i + "]: Examining container instances " + i +
                         " level(s) above the bottom-level container instances.");

                    for (PrimInstName cntrInstName :
                         (Collection<PrimInstName>) cntrStackMap.get(Integer.valueOf(i)))
                    {
                        logger.logp(Level.FINER, className, "placementChange",
                                    "[level=" + i + "]:  " +
                                    resultant.getCntrInst(cntrInstName));
                    }
                }
            }

            // Shares the best pretext's ID, which is the caller's pretext ID, so all step pretexts
            // carry one ID.
            Pretext stepPretext = new PretextScratchImpl(bestPretext.getPretextID());
            
            // Every level starts from the same state, since each works on a fresh duplicate of
            // resultant.
            final PlaceMapInside workingPlacement = resultant.dup();

            // This method does all the heavy lifting
            
            outerLoop(reference, workingPlacement,
                      pinner, checkAffinity,
                      i >= cntrStackMap.size() ?
                      null : (Collection<PrimInstName<PrimCntr>>) cntrStackMap.get(Integer.valueOf(i)),
                      stepPretext);

            // The first level run is adopted unconditionally; later ones replace it only when
            // strictly better, so ties keep the higher level.
            if (null == bestModelSoFar)
            {
                // This is the first, best.

                bestModelSoFar = workingPlacement;
                bestPretext = stepPretext;
            }
            else if (workingPlacement.isBetterThan(bestModelSoFar, reference))
            {
                if (logger.isLoggable(Level.FINER))
                {
                    logger.logp
                        (Level.FINER, className, "placementChange",
                         "[level=" + i + "]: Solution for this level is better than the previous best.");
                }
                
                bestModelSoFar = workingPlacement;
                
                bestPretext = stepPretext;
            }
            else
            {
                if (logger.isLoggable(Level.FINER))
                    logger.logp
                        (Level.FINER, className, "placementChange",
                         "[level=" + i + "]: Solution for this level is not better than the previous best.");
            }
        }

        // Only the winning level's changes are appended; the pretexts of losing levels are
        // discarded with their maps.
        pretext.addAllChanges(bestPretext.getOrderedChanges());

        // Never null, since the loop always runs at least level 0; the caller gets a copy, not
        // resultant.
        return bestModelSoFar;
    }

    /**
     * Visits the bottom-level container instances of resultant in order of stopping utility; for
     * each one it tries to place demand, keeps the change only if it beats the state before that
     * node, and restores the snapshot otherwise. Returns resultant itself, modified in place, and
     * appends the accepted changes to pretext.
     */
    private static PlaceMapInside outerLoop
    (final PlaceMapInside reference,
     final PlaceMapInside resultant,
     final Pinning pinner,
     final boolean        checkAffinity,
     final Collection<PrimInstName<PrimCntr>> allowedCntrInsts,
     final Pretext pretext)
    {
        if (logger.isLoggable(Level.FINER))
        {
            for (Appl appl : resultant.getApplList())
            {
                final ApplGroupWrapper agw = resultant.getApplGroupWrapper(appl.getApplGroupName());
                final PrimName applName = appl.getName();
                
                logger.logp
                    (Level.FINER, className, "outerLoop",
                     "Appl: " + appl +
                     ", satisfied=" + resultant.getSatisfiedDemandAppl(applName, resultant.getExtantDemands().getDrivingLDdemand()) +
                     ", unsatisfied=" + resultant.getUnsatisfiedDemand(applName, resultant.getExtantDemands().getDrivingLDdemand()) +
                     ", utility=" + agw.getUtility(applName) +
                     ", demands=" + appl.getDemands());
            }
        }

        // Declared outside the try so the finally block can remove them from the subscriber
        // manager.
        GroupSubscriber groupSubscriber = null;
        GroupsSortedByLIDdemand applLIDdSubscriber = null;

        // Accumulates only accepted node changes, and is copied into the caller's pretext only
        // after the loop completes normally.
        final Pretext myPretext = new PretextScratchImpl(pretext.getPretextID());

        try
        {
            // Bottom-level container instances sorted by the utility of stopping.
            BLCIsSortedByMaxStoppingUtility BLCIsInOrder =
                new BLCIsSortedByMaxStoppingUtility(resultant);

            // Application groups sorted by utility and by load-independent demand
            groupSubscriber = new GroupsSortedByUtility(resultant, "ApplUtility");
            // Supplies the application with the smallest LID demand among those with residual LD
            // demand, used by intermediateLoop and innerLoop to stop early.
            applLIDdSubscriber = new GroupsSortedByLIDdemand(resultant, "ApplLoadIndependentDemand");
                
            // Registered on resultant so their orderings stay current while this method changes
            // the map; they are removed again in the finally block even on exception.
            resultant.getSubscriberManager().addSubscriber((Subscriber) groupSubscriber);
            resultant.getSubscriberManager().addSubscriber((Subscriber) applLIDdSubscriber);

            // Only work if some application has unsatisfied LD demand.
            if (resultant.areAnyUnsatisifedLDdemandAppls(resultant.getExtantDemands().getDrivingLDdemand()))
            {
                // Running iteration counter
                int ii = -1;

                boolean keepGoing = true;

                // Did the last node change the solution, so that the order of BLCIs has to be recomputed?
                boolean madeSubstantialChange = false;

                while (keepGoing)
                {
                    ++ii;

                    if (madeSubstantialChange)
                    {
                        BLCIsInOrder.setMap(resultant);
                        madeSubstantialChange = false;
                    }

                    // An empty order ends the loop, since every node has been removed from it.
                    if (0 == BLCIsInOrder.size())
                    {
                        // No more nodes to visit.

                        if (logger.isLoggable(Level.FINER))
                        {
                            logger.logp(Level.FINER, className, "outerLoop",
                                        "[" + ii + "] List of nodes to visit is now empty, our work here is done.");
                        }
                        
                        break;
                    }

                    // check for nodes with available load capacity
                    boolean capacityExistsBeforePinning = BLCIsInOrder.hasBLCIsWithLDCapacity();
                        
                    // The node is taken off the order before work, so a rejected node is not
                    // visited again unless setMap restores it.
                    BLCIsSortedByMaxStoppingUtility.MaxStoppingUtilityHelper selectHelper = BLCIsInOrder.removeFirst();
                    CntrInstance cntr = resultant.getCntrInst(selectHelper.blciName); 
                    GroupUtility utilityOfStopping = selectHelper.maxInstUtilityOfStopping;

                    // Get the lowest utility of an application group that can be placed on this node
                    GroupsSortedByUtility.UtilHelper candidateUtility =
                        ((GroupsSortedByUtility) groupSubscriber).getLowestUtilityOfPlaceableAppl(cntr);
                    // True only when both the node's top stopping group and the lowest placeable
                    // group are known and have the same name.
                    boolean sameApplGroup                = ((null != candidateUtility && null != selectHelper.applGroup) ? selectHelper.applGroup.getName().equals(candidateUtility.applGroupName) : false);
                    // With no placeable group, 1f is used as the lowest utility.
                    float lowestApplLevelGroupUtility = ((null == candidateUtility) ? 1f : candidateUtility.utility);
                    // With no stopping utility, Float.MIN_VALUE, the smallest positive float, is
                    // used, so it is at most the 1f default and the stop test below can hold.
                    float highestUtilityOfOvercommit = ((null == utilityOfStopping) ? Float.MIN_VALUE : utilityOfStopping.getUtility()[0]);   
                        
                    // Stop when no node has LD capacity and stopping would not improve utility.
                    if ((capacityExistsBeforePinning == false) && (sameApplGroup == false && highestUtilityOfOvercommit <= lowestApplLevelGroupUtility))
                    {
                        if (logger.isLoggable(Level.FINER))
                            logger.logp
                                (Level.FINER, className, "outerLoop",
                                 "[" + ii + "]" + " Position " + BLCIsInOrder.size() + ": " +
                                 "No nodes with LD capacity available. All nodes have low utility of stopping.");
                
                        break;
                    }

                    if (logger.isLoggable(Level.FINER))
                    {
                        logger.logp
                            (Level.FINER, className, "outerLoop",
                             "[" + ii + "] Considering node " + cntr +
                             ", LD capacity consumed " +
                             CapacityHelpers.getEffectiveUsedCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) + "/" +
                             CapacityHelpers.getEffectiveCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) +
                             ", LID capacity consumed " +
                             CapacityHelpers.getEffectiveUsedCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLIDdemand()) + "/" +
                             CapacityHelpers.getEffectiveCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLIDdemand()));
                    }
                    
                    if (logger.isLoggable(Level.FINEST))
                    {
                        logger.logp(Level.FINEST, className, "outerLoop",
                                    "[" + ii + "] Appls placed on BLCI " + cntr + ":");

                        Collection applsAboveAtOuterLoop =
                            resultant.getApplsAboveCntrInst(cntr);

                        if (applsAboveAtOuterLoop.size() > 0)
                        {
                            for (Appl appl : (Collection<Appl>) applsAboveAtOuterLoop)
                            {
                                logger.logp(Level.FINEST, className, "outerLoop",
                                            "[" + ii + "]   Appl " + appl + ", demands=" + appl.getDemands());
                            }
                        }
                        else
                        {
                            logger.logp(Level.FINEST, className, "outerLoop",
                                        "[" + ii + "]   (none)");
                        }
                
                        Collection unsatisfiedGroups = groupSubscriber.getApplGroupList();

                        logger.logp(Level.FINEST, className, "outerLoop",
                                    "[" + ii + "] Appls that are as yet unsatisified:");
                
                        int applCounter = 0;
                
                        for (PrimName groupName : (Collection<PrimName>) unsatisfiedGroups)
                        {
                            ApplGroupWrapper agw = resultant.getApplGroupWrapper(groupName);

                            for (PrimName applName : agw.getApplications())
                            {
                                Appl appl = resultant.getAppl(applName);
                    
                                logger.logp
                                    (Level.FINEST, className, "outerLoop",
                                     "[" + ii + "]   " + applCounter +
                                     ". Appl " + appl +
                                     ", LDsatisfied=" + resultant.getSatisfiedDemandAppl(applName, resultant.getExtantDemands().getDrivingLDdemand()) + 
                                     ", utility=" + agw.getUtility(applName) +
                                     ", demands=" + appl.getDemands() +
                                     ", LDunsat=" + resultant.getUnsatisfiedDemand(applName, resultant.getExtantDemands().getDrivingLDdemand()));
                                    
                                applCounter++;
                            }
                        }
                    }
 
                    // Snapshot taken before any change for this node, so a rejected node leaves
                    // resultant exactly as it was.
                    PlaceMapInside oldPlacement = resultant.dup();

                    // Receives both the demand assignment below and the best changes of
                    // intermediateLoop, so an accepted node records all of them.
                    Pretext intermediatePretext = new PretextScratchImpl(myPretext.getPretextID());
                    
                    // Existing instances on the node take as much demand as they can before
                    // anything is stopped or placed.
                    resultant.assignAsMuchDemandAsPossible(cntr, resultant.getExtantDemands().getDrivingLDdemand(), intermediatePretext);

                    // Tells the pinner the node, so intermediateLoop's later request for unpinned
                    // instances refers to it.
                    pinner.thisIsYourNode(cntr);

                    Collection<PrimInstName<PrimCntr>> allowedCntrInstsOnNode = null;

                    // Null stays null, meaning unrestricted; otherwise the list keeps only allowed
                    // instances present in resultant whose bottom container instance is this node,
                    // and may end up empty.
                    if (null != allowedCntrInsts)
                    {
                        allowedCntrInstsOnNode = GenericsHelpers.newArrayList();

                        for (PrimInstName<PrimCntr> allowedCntrInst : allowedCntrInsts)
                        {
                            if (null != resultant.getCntrInst(allowedCntrInst))
                            {
                                if (resultant.getBottomCntrInstance(allowedCntrInst).equals(cntr.getInstName()))
                                {
                                    allowedCntrInstsOnNode.add(allowedCntrInst);
                                }
                            }
                        }
                    }
                    
                    // Returns the best changed state for the node, or null when no step changed
                    // anything.
                    PlaceMapInside bestC =
                        intermediateLoop(reference, resultant, cntr,
                                         groupSubscriber, applLIDdSubscriber,
                                         ii, pinner, checkAffinity,
                                         allowedCntrInstsOnNode, intermediatePretext);

                    // Determine Improvement
                    boolean improved = (bestC != null) && bestC.isBetterThan(oldPlacement, reference);
                    if (improved)
                    {
                        if (logger.isLoggable(Level.FINER))
                            logger.logp(Level.FINER, className, "outerLoop", "[" + ii + "] " +
                                        "Suggestion from intermediate is better than what we had before.");

                        // Improvements, make our (input) map like bestC and remember it
                        resultant.replaceContents(bestC);

                        // Appended only for accepted nodes, in the order the changes were made.
                        myPretext.addAllChanges(intermediatePretext.getOrderedChanges());
                        
                        madeSubstantialChange = true;
                    }
                    else
                    {
                        if (logger.isLoggable(Level.FINER))
                            logger.logp(Level.FINER, className, "outerLoop", "[" + ii + "] " +
                                        "Suggestion from intermediate is NOT better than what we had before.");

                        // Restore the map as it was before this node was considered
                        resultant.replaceContents(oldPlacement);

                        madeSubstantialChange = false;
                    }

                    if (logger.isLoggable(Level.FINEST))
                    {
                        logger.logp(Level.FINEST, className, "outerLoop", "[" + ii + "] " +
                                    "Done considering node " + cntr + ", LD capacity consumed " +
                                    CapacityHelpers.getEffectiveUsedCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) + "/" +
                                    CapacityHelpers.getEffectiveCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) +
                                    ", LID capacity consumed " +
                                    CapacityHelpers.getEffectiveUsedCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLIDdemand()) + "/" +
                                    CapacityHelpers.getEffectiveCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLIDdemand()));
                    }

                } // End of Outerloop
            }
        }
        finally
        {
            resultant.getSubscriberManager().removeSubscriber((Subscriber) groupSubscriber);
            resultant.getSubscriberManager().removeSubscriber((Subscriber) applLIDdSubscriber);
        }

        // Skipped if the loop threw, since the exception leaves this method before reaching it.
        pretext.addAllChanges(myPretext.getOrderedChanges());
        
        if (logger.isLoggable(Level.FINER))
        {
            logger.logp(Level.FINER, className, "outerLoop", "Residual  LD demand = " +
                        resultant.getTotalUnsatisifiedLDDemand() + ".");
            logger.logp(Level.FINER, className, "outerLoop", "Satisfied LD demand = " +
                        resultant.getTotalSatisifiedLDDemand() + ".");
        }
        
        // The same object that was passed in, now holding all accepted changes.
        return resultant;
    }

    /**
     * Intermediate loop for one node.
     *<p>
     *
     * First tries to place applications without stopping anything, then stops the unpinned
     * application instances on the node one after the other (as long as stopping can improve the
     * utility) and each time tries to place applications again. The best solution seen is returned.
     *<p>
     *
     *@param reference      the placement map as of the start of the search.
     *@param resultant      the working map (updated).
     *@param cntr           the node being worked on.
     *@param groupSubscriber application groups sorted by utility.
     *@param smallestApplSubscriber application with the smallest LID demand among those with residual LD demand.
     *@param outerI         the iteration of the outer loop.
     *@param pinner         the pinning that tells which instances may be stopped.
     *@param checkAffinity  unused here.
     *@param allowedCntrInsts container instances to restrict placement to, or null.
     *@param pretext        receives the changes of the best solution.
     *
     *@return the best solution seen, or null if nothing was changed.
     *
     */
    private static PlaceMapInside intermediateLoop
    (final PlaceMapInside reference,
     final PlaceMapInside resultant,
     final CntrInstance cntr,
     final GroupSubscriber groupSubscriber,
     final SmallestApplSubscriber smallestApplSubscriber,
     final int outerI,
     final Pinning pinner,
     final boolean checkAffinity,
     final Collection<PrimInstName<PrimCntr>> allowedCntrInsts,
     final Pretext pretext)
    {
        // Returns the best map over a sequence of steps for one node: step 0 stops nothing, step k
        // stops the first k unpinned instances cumulatively, and every step then tries to place
        // new instances. Returns null when no step changed the map; resultant is left in an
        // intermediate state that the caller overwrites.
        String prefix = "(" + cntr + ")[outerI=" + outerI + "]";
        String pref = prefix + ": ";

        PlaceMapInside bestModelSoFar = null;

        // Copy of the working map after the stops done so far
        PlaceMapInside checkpoint = null;

        // Utility of the first group in the subscriber's list; it stays null when no group is
        // listed, and is passed to canRemove as the bar a stop must beat.
        GroupUtility lowestGroupUtility = null;

        Collection unsatisfiedGroups = groupSubscriber.getApplGroupList();

        if (unsatisfiedGroups.size() > 0)
        {
            ApplGroupWrapper agw = resultant.getApplGroupWrapper((PrimName) unsatisfiedGroups.iterator().next());
            lowestGroupUtility = agw.getUtility();

            if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINER, className, "intermediateLoop",
                            pref + "Group " + agw + " has the lowest utility of " + lowestGroupUtility);
            }
        }

        // Taken from the pinner after the caller named this node; its order decides which instance
        // is stopped at each step.
        List unpinnedInsts = pinner.getUnpinnedInstancesList();

        if (logger.isLoggable(Level.FINER))
        {
            logger.logp(Level.FINER, className, "intermediateLoop",
                        pref + "Unpinned appl instances currently placed on node " + cntr + ":");

            boolean anyUnpinned = false;

            for (ApplInstance applInst : (List<ApplInstance>) unpinnedInsts)
            {
                logger.logp(Level.FINER, className, "intermediateLoop",
                            pref + "  appl=" + resultant.getAppl(applInst.getPrimName()) +
                            ", inst=" + applInst.getInstName() +
                            ", demands=" + applInst.getDemands() +
                            ", utilityOfStopping=" + pinner.getUtilityOfStopping(applInst));
                anyUnpinned = true;
            }

            if (!anyUnpinned)
            {
                logger.logp(Level.FINER, className, "intermediateLoop", pref + "  (none)");
            }

            logger.logp(Level.FINER, className, "intermediateLoop",
                        pref + "Pinned app instances currently placed on node " + cntr + ":");

            boolean anyPinned = false;

            // Pinned instances are found by listing every instance on the node and skipping those
            // in the unpinned list.
            Iterator namesIterator = resultant.getApplInstNamesInCntrInstName(cntr.getInstName()).values().iterator();

            while (namesIterator.hasNext())
            {
                for (PrimInstName applInstName : (Collection<PrimInstName>) namesIterator.next())
                {
                    ApplInstance applInst = resultant.getApplInst(applInstName);

                    if (!unpinnedInsts.contains(applInst))
                    {
                        logger.logp(Level.FINER, className, "intermediateLoop",
                                    pref + "  appl=" + resultant.getAppl(applInst.getPrimName()) +
                                    ", inst=" + applInstName +
                                    ", demands=" + applInst.getDemands());
                        anyPinned = true;
                    }
                }
            }

            if (!anyPinned)
            {
                logger.logp(Level.FINER, className, "intermediateLoop", pref + "  (none)");
            }
        }

        Pretext bestPretext = null;

        // Collects the stops done so far
        Pretext stoppedPretext = new PretextScratchImpl(pretext.getPretextID());

        int numUnpinned = unpinnedInsts.size();

        // Runs numUnpinned + 1 steps; with 2 unpinned instances, step 0 stops nothing, step 1
        // stops the first, step 2 stops both.
        for (int interI = 0; interI <= numUnpinned; interI++)
        {
            String interPrefix = prefix + "{interI=" + interI + "}";
            String interPref = "inter" + interPrefix + ": ";

            boolean lastStep  = (numUnpinned == interI);
            boolean firstStep = (0 == interI);
            boolean stopped   = false;

            if (!firstStep)
            {
                // Step k stops the instance at index k - 1, on top of the stops from earlier
                // steps.
                ApplInstance victim = (ApplInstance) unpinnedInsts.get(interI - 1);
                Appl appl = resultant.getAppl(victim.getPrimName());

                if (logger.isLoggable(Level.FINER))
                {
                    logger.logp(Level.FINER, className, "intermediateLoop",
                                interPref + "Stopping app " + appl + " on node " + cntr + ".");
                }

                GroupUtility utilityOfStopping = pinner.getUtilityOfStopping(victim);

                // The first instance whose stop cannot improve utility ends the whole loop, so the
                // instances after it are never stopped.
                if (!resultant.getApplGroupWrapper(appl.getApplGroupName())
                     .canRemove(victim, utilityOfStopping, lowestGroupUtility))
                {
                    if (logger.isLoggable(Level.FINER))
                    {
                        logger.logp(Level.FINER, className, "intermediateLoop",
                                    interPref +
                                    "Removing this instance (or any remaining instance) will not result in improving the utility (" +
                                    utilityOfStopping + " <= " + lowestGroupUtility + "). Short-cutting ...");
                    }

                    break;
                }

                if (logger.isLoggable(Level.FINER))
                {
                    logger.logp(Level.FINER, className, "intermediateLoop",
                                interPref + "Removing this instance will result in improving the utility (" +
                                utilityOfStopping + " > " + lowestGroupUtility + ").");
                }

                // Rolls back the previous step's placements while keeping its stops, so each step
                // builds only on stops, not on placements of earlier steps.
                if (null != checkpoint)
                {
                    resultant.replaceContents(checkpoint);
                }

                // A failed stop leaves stopped false; the step still runs placement on the
                // restored state.
                if (!resultant.removeApplInst(victim.getInstName(), false, false, true, stoppedPretext))
                {
                    if (logger.isLoggable(Level.FINER))
                    {
                        logger.logp(Level.FINER, className, "intermediateLoop",
                                    interPref + "Failed to stop " + victim.getInstName() + "!");
                    }
                }
                else
                {
                    stopped = true;
                }
            }
            else if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINER, className, "intermediateLoop",
                            interPref + "Not stopping anything on node " + cntr + ".");
            }

            // The checkpoint is the state after this step's stop and before placement; it is
            // reused through replaceContents after the first dup, and not needed on the last step.
            if (!lastStep)
            {
                if (null == checkpoint)
                {
                    checkpoint = resultant.dup();
                }
                else
                {
                    checkpoint.replaceContents(resultant);
                }
            }
            else
            {
                checkpoint = null;
            }

            // Taken after the stop, so a step whose only change is the stop itself is not recorded
            // as a solution.
            Versioner version = resultant.getVersion();

            // Starts with all stops so far, then gets the puff-up and placement changes of this
            // step.
            Pretext stepPretext = new PretextScratchImpl(pretext.getPretextID());
            stepPretext.addAllChanges(stoppedPretext.getOrderedChanges());

            // Remaining instances only take freed capacity when something was actually stopped in
            // this step.
            if (stopped)
            {
                if (logger.isLoggable(Level.FINER))
                {
                    logger.logp(Level.FINER, className, "intermediateLoop",
                                interPref + "Attempting to puff up existing instances following stop.");
                }

                resultant.assignAsMuchDemandAsPossible(cntr, resultant.getExtantDemands().getDrivingLDdemand(),
                                                       stepPretext);
            }

            if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINER, className, "intermediateLoop",
                            interPref + "Node " + cntr + ", LD capacity consumed " +
                            CapacityHelpers.getEffectiveUsedCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) + "/" +
                            CapacityHelpers.getEffectiveCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) +
                            ", LID capacity consumed " +
                            CapacityHelpers.getEffectiveUsedCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLIDdemand()) + "/" +
                            CapacityHelpers.getEffectiveCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLIDdemand()));

                logger.logp(Level.FINER, className, "intermediateLoop",
                            interPref + " Apps placed on node " + cntr + ":");

                Collection applsAbove = resultant.getApplsAboveCntrInst(cntr);

                if (applsAbove.size() > 0)
                {
                    for (Appl appl : (Collection<Appl>) applsAbove)
                    {
                        logger.logp(Level.FINER, className, "intermediateLoop",
                                    interPref + "   Appl " + appl.getName() + ", demands=" + appl.getDemands());
                    }
                }
                else
                {
                    logger.logp(Level.FINER, className, "intermediateLoop", interPref + "   (none)");
                }
            }

            // Null when no application has residual LD demand, in which case no placement is
            // tried.
            PrimName smallestApplName = smallestApplSubscriber.getLIDsmallestApplInList();

            if (null != smallestApplName)
            {
                Appl appl = resultant.getAppl(smallestApplName);

                float availableLIDcapacityOnNode = CapacityHelpers.getEffectiveAvailableCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLIDdemand());

                float smallestLIDdemand = appl.getDemand(resultant.getExtantDemands().getDrivingLIDdemand());

                // Placement is skipped when the node's free LID capacity is below the smallest LID
                // demand, for example 2 free against a demand of 3; a demand of zero never blocks.
                if ((availableLIDcapacityOnNode < smallestLIDdemand) && (smallestLIDdemand > 0.0F))
                {
                    if (logger.isLoggable(Level.FINER))
                        logger.logp
                            (Level.FINER, className, "intermediateLoop", new StringBuilder()
                             .append(interPref)
                             .append("No app with residual LD demand will fit in this node's residual LID ")
                             .append("capacity (")
                             .append(availableLIDcapacityOnNode)
                             .append("), smallest LID demand of app with residual LD demand was ")
                             .append(smallestLIDdemand)
                             .append(", for app ")
                             .append(appl)
                             .append(".")
                             .toString());
                }
                else if (CapacityHelpers.getEffectiveAvailableCapacityForVirt(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) <= 0.0F)
                {
                    if (logger.isLoggable(Level.FINER))
                        logger.logp
                            (Level.FINER, className, "intermediateLoop", interPref +
                             "No LD capacity left on this node -- residual LD capacity (" +
                             CapacityHelpers.getEffectiveAvailableCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) + ").");
                }
                else
                {
                    // Places new instances on the node, adding its changes to the step pretext.
                    innerLoop(resultant, cntr, (GroupsSortedByUtility) groupSubscriber, smallestApplSubscriber,
                              interPrefix, allowedCntrInsts, stepPretext);
                }
            }
            else if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINER, className, "intermediateLoop",
                            interPref + "No application has residual LD demand.");
            }

            // Unchanged steps are never recorded, even if the step before them was the best.
            if (resultant.isVersionSameAs(version))
            {
                if (logger.isLoggable(Level.FINER))
                {
                    logger.logp(Level.FINER, className, "intermediateLoop",
                                interPref + "We have not changed the solution for node " + cntr + " (consumes " +
                                CapacityHelpers.getEffectiveUsedCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) + "/" +
                                CapacityHelpers.getEffectiveCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) +
                                " LD capacity), not marking as best so far.");
                }
            }
            else if (null == bestModelSoFar)
            {
                if (logger.isLoggable(Level.FINER))
                {
                    logger.logp(Level.FINER, className, "intermediateLoop",
                                interPref + "This is the first solution with changes for node " + cntr + " (consumes " +
                                CapacityHelpers.getEffectiveUsedCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) + "/" +
                                CapacityHelpers.getEffectiveCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) +
                                " LD capacity), marking as best so far.");
                }

                // On the last step resultant is not changed again, so it can be used directly;
                // earlier steps need a copy because the next step rolls resultant back.
                if (lastStep)
                {
                    bestModelSoFar = resultant;
                }
                else
                {
                    bestModelSoFar = resultant.dup();
                }

                bestPretext = stepPretext;
            }
            else if (resultant.isBetterThan(bestModelSoFar, reference))
            {
                if (logger.isLoggable(Level.FINER))
                {
                    logger.logp(Level.FINER, className, "intermediateLoop",
                                interPref + "This is an improved solution for node " + cntr + " (consumes " +
                                CapacityHelpers.getEffectiveUsedCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) + "/" +
                                CapacityHelpers.getEffectiveCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) +
                                " LD capacity vs " +
                                CapacityHelpers.getEffectiveUsedCapacity(bestModelSoFar.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) + "/" +
                                CapacityHelpers.getEffectiveCapacity(bestModelSoFar.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) +
                                "), marking as best so far.");
                }

                if (lastStep)
                {
                    bestModelSoFar = resultant;
                }
                else
                {
                    // Reuses the existing copy rather than making a new one.
                    bestModelSoFar.replaceContents(resultant);
                }

                bestPretext = stepPretext;
            }
            else if (logger.isLoggable(Level.FINER))
            {
                logger.logp(Level.FINER, className, "intermediateLoop",
                            interPref + "This is NOT an improved solution for node " + cntr + " (consumes " +
                            CapacityHelpers.getEffectiveUsedCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) + "/" +
                            CapacityHelpers.getEffectiveCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) +
                            " LD capacity vs " +
                            CapacityHelpers.getEffectiveUsedCapacity(bestModelSoFar.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) + "/" +
                            CapacityHelpers.getEffectiveCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand()) +
                            "), not marking as best so far.");
            }
        }

        // Only the best step's changes reach the caller; stops from steps that lost are not
        // recorded.
        if (null != bestPretext)
        {
            pretext.addAllChanges(bestPretext.getOrderedChanges());
        }

        if (logger.isLoggable(Level.FINER))
        {
            logger.logp(Level.FINER, className, "intermediateLoop",
                        pref + (null == bestModelSoFar ? "<null>" : "<not null>"));
        }

        // Null means no step changed the map, which outerLoop treats as no improvement and rolls
        // back.
        return bestModelSoFar;
    }

    /**
     * Inner loop: place as many new application instances as possible on one node.
     *<p>
     *
     * Application groups are examined in order of utility. A placement is kept if the instance
     * carries LD demand and either improves the group utility or the application is still below
     * its node and instance limits; otherwise it is undone and the group is set aside.
     *
     *@param resultant the working map (updated).
     *@param cntr      the node to place on.
     *@param groups    application groups sorted by utility.
     *@param unsat2    application with the smallest LID demand among those with residual LD demand.
     *@param prefix    prefix for log messages.
     *@param allowedCntrInsts container instances to restrict placement to, or null.
     *@param pretext   receives the changes of the kept placements.
     *
     *@return the number of application instances placed.
     *
     */
    private static int innerLoop
    (final PlaceMapInside resultant,
     final CntrInstance cntr,
     final GroupsSortedByUtility groups,
     final SmallestApplSubscriber unsat2,
     final String prefix,
     final Collection<PrimInstName<PrimCntr>> allowedCntrInsts,
     final Pretext pretext)
    {
        // Counts only placements that were kept.
        int appsPlaced = 0;

        if (logger.isLoggable(Level.FINER))
            logger.logp(Level.FINER, className, "innerLoop", prefix + ":" +
                        " Looking for apps with residual LD demand that can be placed on node " + cntr + ":");

        // Looked up lazily on the first pass and again after a placement that used a route.
        Collection nearbyCntrs = null;

        // Filtered once to instances present in resultant; it stays null when no restriction was
        // given.
        Collection presentAllowedCntrInsts = null;

        // Groups taken out of the examination map so the loop can move on; they are put back
        // before returning, so the shared ordering is complete for later calls.
        LinkedList<GroupsSortedByUtility.UtilHelper> setAsideGroups =
            GenericsHelpers.newLinkedList();

        // Ends when every group was set aside or when one of the capacity or demand checks at the
        // bottom breaks out.
        while (!groups.grupsInOrderOfExamination.isEmpty())
        {
            // The first key in the map's ordering is examined; a group whose placement was kept
            // stays in the map and may be examined again.
            GroupsSortedByUtility.UtilHelper currentPair = groups.grupsInOrderOfExamination.firstKey();
            PrimName applGroupName = currentPair.applGroupName;

            String pref = prefix + "(" + applGroupName + "): ";
            
            if (null == nearbyCntrs)
                nearbyCntrs = resultant.getCntrInstsConnectedToCntrInst(cntr.getInstName());

            if (null == presentAllowedCntrInsts &&
                (null != allowedCntrInsts))
            {
                presentAllowedCntrInsts = GenericsHelpers.newArrayList();
                for (PrimInstName<PrimCntr> entity : allowedCntrInsts)
                {
                    if (null != resultant.getCntrInst(entity))
                        presentAllowedCntrInsts.add(entity);
                }
            }

            ApplGroupWrapper agw = resultant.getApplGroupWrapper(applGroupName);
            // Taken before placing, to judge whether the placement raised the group's utility.
            GroupUtility utilBefore = agw.getUtility();

            // Null means no application of this group can be placed on this node, given the
            // connected container instances and any restriction.
            HowToPlaceAppl howToPlace =
                agw.getTopmostPlaceableAppl(cntr.getInstName(), nearbyCntrs, presentAllowedCntrInsts);

            if (null == howToPlace)
            {
                // No application from this group can be placed here; set the group aside.
                groups.grupsInOrderOfExamination.remove(currentPair);
                setAsideGroups.addLast(currentPair);
                
                if (logger.isLoggable(Level.FINER))
                    logger.logp(Level.FINER, className, "innerLoop", pref +
                                "  No application from group " + agw + " can or should run here and now.");
            }
            else
            {
                if (logger.isLoggable(Level.FINER))
                {
                    logger.logp(Level.FINER, className, "innerLoop",
                                pref + "  Got appl " + howToPlace.getApplName() +
                                " that can run here and now" +
                                ", residual LD demand=" +
                                resultant.getUnsatisfiedDemand(howToPlace.getApplName(),
                                                               resultant.getExtantDemands().getDrivingLDdemand()) +
                                ".");
                    logger.logp(Level.FINER, className, "innerLoop",
                                pref + "Placing appl " + howToPlace.getApplName() +
                                " on node " + cntr +
                                " (has " +
                                CapacityHelpers.getEffectiveAvailableCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLIDdemand()) + " LID)" +
                                ".");
                }

                // A separate pretext per placement, so a rejected or failed placement can be
                // undone without touching earlier kept changes.
                Pretext placementPretext = new PretextScratchImpl(pretext.getPretextID());
                
                ApplInstance newInst = resultant.placeNewInstanceHere(howToPlace, placementPretext);

                if (logger.isLoggable(Level.FINER))
                {
                    if (null != newInst)
                    {
                        logger.logp(Level.FINER, className, "innerLoop",
                                    pref + "Successfully placed " + howToPlace.getApplName() + " on node " + cntr + ".");
                    }
                    else
                    {
                        logger.logp(Level.FINER, className, "innerLoop",
                                    pref + "Failed to place " + howToPlace.getApplName() + " on node " + cntr + ".");
                    }
                }

                if (null != newInst)
                {
                    // Keep the placement if it carries LD demand and either improves the group utility
                    // or the application is still below its node and instance limits.
                    GroupUtility utilAfter = agw.getUtility();
                    Appl appl = resultant.getAppl(howToPlace.getApplName());
                    // Strictly positive driving LD demand counts; an instance with demand 0 is
                    // never kept.
                    boolean hasLDDemand = (newInst.getDemand(resultant.getExtantDemands().getDrivingLDdemand()) <= 0) ? false : true;
                    // With maxNodes 3 on 2 nodes and maxInstancesOverall 4 with 2 instances, the
                    // placement is kept even if utility did not rise; at either limit it must
                    // raise the utility.
                    boolean worthKeeping = hasLDDemand
                        && ((utilAfter.compareTo(utilBefore) > 0)
                            || (resultant.getBottomCntrInstsWithAppl(howToPlace.getApplName()).size() < appl.getMaxNodes()
                                && resultant.getApplInstNames(howToPlace.getApplName()).size() < appl.getMaxInstancesOverall()));
                        
                    if (worthKeeping)
                    {
                        if (logger.isLoggable(Level.FINER))
                        {
                            logger.logp(Level.FINER, className, "innerLoop",
                                        pref + "Placing that application instance was a good thing.");
                            logger.logp(Level.FINER, className, "innerLoop",
                                        pref + "  Group utility before placement: " + utilBefore);
                            logger.logp(Level.FINER, className, "innerLoop",
                                        pref + "  Group utility after placement: " + utilAfter);
                        }

                        appsPlaced++;

                        // Only kept placements reach the caller's pretext.
                        pretext.addAllChanges(placementPretext.getOrderedChanges());
                        
                        // A route was used, so the connected container instances must be looked up again.
                        if (null != howToPlace.getRoute())
                            nearbyCntrs = null;
                    }
                    else
                    {
                        if (logger.isLoggable(Level.FINER))
                        {
                            logger.logp(Level.FINER, className, "innerLoop",
                                        pref + "Decided that placing that application instance was a bad thing, " +
                                        "removing it again.");
                            logger.logp(Level.FINER, className, "innerLoop",
                                        pref + "  Group utility before placement: " + utilBefore);
                            logger.logp(Level.FINER, className, "innerLoop",
                                        pref + "  Group utility after placement: " + utilAfter);
                            logger.logp(Level.FINER, className, "innerLoop",
                                        pref + "  Removing: " + newInst + " above BLCI " + cntr + ".");
                        }

                        // Undone through its own pretext, then the group is set aside so it is not
                        // retried on this node.
                        PretextHelpers.undoAllChangesInPretext(resultant.getPlaceMap(), placementPretext);

                        groups.grupsInOrderOfExamination.remove(currentPair);
                        setAsideGroups.addLast(currentPair);
                    }
                }
                else
                {
                    // Placement failed; undo any partial changes.
                    PretextHelpers.undoAllChangesInPretext(resultant.getPlaceMap(), placementPretext);

                    groups.grupsInOrderOfExamination.remove(currentPair);
                    setAsideGroups.addLast(currentPair);
                }
            }

            // Checked after every group, so the loop ends as soon as no application has residual
            // LD demand.
            PrimName smallestApplName = unsat2.getLIDsmallestApplInList();

            if (null == smallestApplName)
            {
                if (logger.isLoggable(Level.FINER))
                    logger.logp(Level.FINER, className, "innerLoop", pref + "No more unhappy apps?");

                break;
            }

            Appl appl = resultant.getAppl(smallestApplName);

            float availableLIDcapacityOnNode = CapacityHelpers.getEffectiveAvailableCapacity(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLIDdemand());

            float smallestLIDdemand = appl.getDemand(resultant.getExtantDemands().getDrivingLIDdemand());
                
            // Same check as in intermediateLoop, rerun after each placement since placements use
            // up LID capacity.
            if ((availableLIDcapacityOnNode < smallestLIDdemand) && (smallestLIDdemand > 0))
            {
                if (logger.isLoggable(Level.FINER))
                    logger.logp
                        (Level.FINER, className, "innerLoop", pref +
                         "No more apps will fit on node " + cntr + ", short-circuiting.");
                        
                break;
            }

            // Zero or negative LD capacity for virtual placement ends the loop for this node.
            float myLoadCapacity = CapacityHelpers.getEffectiveAvailableCapacityForVirt(resultant.getPlaceMap(), cntr, resultant.getExtantDemands().getDrivingLDdemand());
                
            if (0 >= myLoadCapacity)
            {
                if (logger.isLoggable(Level.FINER))
                    logger.logp
                        (Level.FINER, className, "innerLoop", pref +
                         "No more LD capacity left on node " + cntr + ", short-circuiting.");
                break;
            }
        } // end while
            
        // Put the groups set aside back into the examination order.
        for (GroupsSortedByUtility.UtilHelper utilHelper : setAsideGroups)
        {
            groups.grupsInOrderOfExamination.put(utilHelper, utilHelper.applGroupName);
        }

        // The caller does not use this count; it only matters for callers that read it.
        return appsPlaced;
    }
    
} // END CLASS Placement
