package com.ibm.apc.brain;

import com.ibm.apc.brain.mapping.CapacityHelpers;
import com.ibm.apc.brain.mapping.HowToPlaceAppl;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.PretextHelpers;
import com.ibm.apc.brain.mapping.changes.pretext.impl.PretextApplImpl;
import com.ibm.apc.brain.mapping.changes.pretext.impl.PretextCntrImpl;
import com.ibm.apc.brain.mapping.changes.pretext.impl.PretextCntrInstImpl;
import com.ibm.apc.brain.mapping.changes.pretext.impl.PretextOverallPerformanceImpl;
import com.ibm.apc.brain.mapping.changes.pretext.impl.PretextScratchImpl;
import com.ibm.apc.brain.mapping.changes.pretexts.impl.PretextsImpl;
import com.ibm.apc.brain.subscriber.ApplSubscriberDyn;
import com.ibm.apc.brain.subscriber.InstSubscriber;
import com.ibm.apc.brain.subscriber.Subscriber;
import com.ibm.apc.brain.subscriber.impls.ApplInstancesSortedByDemand;
import com.ibm.apc.brain.subscriber.impls.ApplInstancesSortedByStoppability;
import com.ibm.apc.brain.subscriber.impls.ApplsAndCntrsForSlewing;
import com.ibm.apc.brain.subscriber.impls.ApplsSortedByUnsatSatRatio;
import com.ibm.apc.brain.subscriber.impls.BLCIsSortedByLowestApplDemand;
import com.ibm.apc.brain.subscriber.impls.BLCIsSortedByMaxUtilityOfStartingAppl;
import com.ibm.apc.brain.utils.ScoreConstraintViolations;
import com.ibm.apc.helpers.CollectionMunger;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.HowManyHelper;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.changes.change.StopCntrInstChange;
import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.changes.pretext.PretextAppl;
import com.ibm.apc.placemap.changes.pretext.PretextCntr;
import com.ibm.apc.placemap.changes.pretexts.Pretexts;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.DemandFlavour;
import com.ibm.apc.placemap.helpers.PlaceMapHelpers;
import com.ibm.apc.placemap.prim.helpers.PrimConverters;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimType;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Slewing:
 * 
 * Correction algorithms for constraint violations: allocation and collocation restrictions, LID capacity,
 * max{Nodes,Overall}, maxima above container instances and min{Nodes,Overall}, as well as pruning and backfilling of
 * application instances.
 */
@SuppressWarnings({"unchecked", "boxing"})
public class Slewing
{
   private static final String fullClassName = Slewing.class.getName();
   private static final String className = null;
   private static final Logger logger = Logger.getLogger(fullClassName, PlaceConstants.RESOURCE_BUNDLE_NAME);

   private final PlaceMapInside map;
   private final PlaceMapInside originalInputMap;
   // The shared pool of pretexts. Each slew builds its own local pretexts and adds them here only
   // if it produced any.
   private final Pretexts pretexts = new PretextsImpl();

   private ApplsAndCntrsForSlewing slewData;

   /**
    * Constructor. Subscribes the slewing data to the map, so that we can quickly assess whether slewing is required.
    * Also remember the original input map, this is needed for backfilling and for finding new idle instances.
    */
   public Slewing( PlaceMapInside map, PlaceMapInside originalInputMap )
   {
      this.map = map;
      this.originalInputMap = originalInputMap;
      // Subscribed to the map so that the slewing data follows every change, letting the checks on
      // slewData decide cheaply whether any slewing is needed.
      slewData = new ApplsAndCntrsForSlewing(map,"ApplsForSlewing");
      map.getSubscriberManager().addSubscriber( slewData );
   }

   /**
    * Unsubscribes the slewing data from the map and empties the pretexts.
    */
   public void youMayGo()
   {
      if ( null != map )
      {
         map.getSubscriberManager().removeSubscriber( slewData );
      }

      // Empty this out on the way out. In case anyone still has access to it.
      //
      emptyPretexts();
   }

   /**
    * Simple getter to provide a pointer to the Pretexts we have built to others.
    */
   public Pretexts getPretextsPointer()
   {
      return pretexts;
   }

   /**
    * Empty the Pretexts that we keep.
    */
   public void emptyPretexts()
   {
      pretexts.removeAllPretexts();
   }

   /**
    * Fix violations of allocation and collocation restrictions, max{Nodes,Overall} criteria and LID capacity.
    */
   public boolean doSlewStopConstraints()
   {
      boolean rc1 = true;
      boolean rc2 = true;
      boolean rc3 = true;
      boolean rc4 = true;

      // All four run even if an earlier one fails, because the results are combined only at the
      // end. LID capacity runs last, after the stops for the restrictions and maxima.
      rc1 = slewForAllocationRestrictions();
      rc2 = slewForCollocationRestrictions();
      rc4 = doSlewForMax();
      rc3 = slewForLIDcapacity();

      return rc1 && rc3 && rc2 && rc4;
   }

   /**
    * Stop unpinned application instances whose demand adds no utility to their application, if enabled by
    * configuration.
    */
   @SuppressWarnings("boxing")
   public boolean doSlewAfterInitialReplaceLoadMatrix()
   {
      boolean rc = true;

      if (map.getConfig().PRUNE_NO_HELP().getValue().booleanValue())
         rc = slewAfterInitialReplaceLoadMatrix();
      else
      {
         if (logger.isLoggable(Level.FINER))
            logger.logp(Level.FINER, className, "doSlewAfterInitialReplaceLoadMatrix", "Slewing of no-help-instances was DISABLED");
      }
      
      return rc;
   }

   /**
    * Fix the stop constraints, stop new idle instances and then start instances for min{Nodes,Overall}.
    */
   public boolean doSlewStartConstraints()
   {
      boolean rc1 = true;
      boolean rc2 = true;
      boolean rc3 = true;
      boolean rc4 = true;

      // Stop constraints run first so that the starts for the minima are worked out on the map
      // after the stops. Stopping new idle instances comes before those starts.
      rc1 = doSlewStopConstraints();
      rc2 = doSlewNewIdleInstances();
      rc3 = doSlewForMin();

      return rc1 && rc2 && rc4 && rc3;
   }

   /**
    * Backfill application instances of the original input map onto the nearest container instance of their original
    * stack that is still present, if enabled by configuration.
    */
   public void doSlewBackfill()
   {
      if (map.getConfig().BACKFILL().getValue().booleanValue())
      {
         Collection<ApplInstance> applInsts = map.getRIB().getAllApplInsts();
         Collection<ApplInstance> stoppedApplInsts = GenericsHelpers.newArrayList();
         // Collects instances of the current map whose names are also found in the original input
         // map.
         for (ApplInstance ai:applInsts)
         {
            ApplInstance aiOriginal = originalInputMap.getApplInst(ai.getInstName());
            if (null != aiOriginal)
               stoppedApplInsts.add(ai);
         }

         if (stoppedApplInsts.size() > 0)
            innerBackfill(stoppedApplInsts);
         else
         {
            if (logger.isLoggable(Level.FINER))
               logger.logp(Level.FINER, className, "doSlewBackfill", "No stopped instances, no backfilling to attempt.");
         }
      }
      else
      {
         if (logger.isLoggable(Level.FINER))
            logger.logp(Level.FINER, className, "doSlewBackfill", "Backfilling disabled by configuration.");
      }
   }

   /**
    * Runs the stopping of no-help instances with local pretexts and adds them to the shared pretexts.
    */
   @SuppressWarnings("boxing")
   private boolean slewAfterInitialReplaceLoadMatrix()
   {
      boolean rc = true;
      Pretexts localPretexts = new PretextsImpl();

      rc = doSlewAfterInitialReplaceLoadMatrix(localPretexts);
      if ((localPretexts.size() > 0) ) pretexts.addAll(localPretexts);

      if (logger.isLoggable(Level.FINER))
         logger.logp(Level.FINER, className, "slewAfterInitialReplaceLoadMatrix", "Slewing of no-help-instances was " + (rc ? "" : "UN") + "SUCCESSFUL.");

      return rc;
   }

   /**
    * Stop new unpinned application instances with demand 0.0, if enabled by configuration.
    */
   @SuppressWarnings("boxing")
   public boolean doSlewNewIdleInstances()
   {
      boolean rc = true;

      // Check whether this is enabled by config first.
      //
      if (map.getConfig().PRUNE_NEW_IDLE().getValue().booleanValue())
      {

         Pretexts localPretexts = new PretextsImpl();
         rc = doSlewStopsForNewIdleInstances(localPretexts);
   
         // Add any pretexts provied by this call to the class variable which holds the one pool of Pretexts which
         // everyone can access.
         //
         if ((localPretexts.size() > 0) ) pretexts.addAll(localPretexts);
   
         if (logger.isLoggable(Level.FINER))
            logger.logp(Level.FINER, className, "slewNewIdleInstances", "Slewing of new idle application instances was " + (rc ? "" : "UN") + "SUCCESSFUL.");
      }
      else
      {
         rc = true;
         if (logger.isLoggable(Level.FINER))
            logger.logp( Level.FINER, className, "slewNewIdleInstances", "Slewing of new idle application instances is disabled by configuration.");
      }
      return rc;
   }

   /**
    * Runs the stops for allocation restrictions with local pretexts and adds them to the shared pretexts.
    */
   @SuppressWarnings("boxing")
   private boolean slewForAllocationRestrictions()
   {
      boolean rc = true;
      Pretexts localPretexts = new PretextsImpl();

      rc = doSlewStopsForAllocationRestrictions(localPretexts);
      if ((localPretexts.size() > 0) ) pretexts.addAll(localPretexts);

      if (logger.isLoggable(Level.FINER))
         logger.logp(Level.FINER, className, "slewForAllocationRestrictions", "Slewing for allocation restrictions was " + (rc ? "" : "UN") + "SUCCESSFUL.");

      return rc;
   }

   /**
    * Runs the stops for collocation restrictions with local pretexts and adds them to the shared pretexts.
    */
   @SuppressWarnings("boxing")
   private boolean slewForCollocationRestrictions()
   {
      boolean rc = true;
      Pretexts localPretexts = new PretextsImpl();

      rc = doSlewStopsForCollocationRestrictions(localPretexts);
      if ((localPretexts.size() > 0) ) pretexts.addAll(localPretexts);

      if (logger.isLoggable(Level.FINER))
         logger.logp(Level.FINER, className, "slewForCollocationRestrictions", "Slewing for collocation restrictions was " + (rc ? "" : "UN") + "SUCCESSFUL.");

      return rc;
   }

   /**
    * Runs the stops for LID capacity with local pretexts and adds them to the shared pretexts.
    */
   @SuppressWarnings("boxing")
   private boolean slewForLIDcapacity()
   {
      boolean rc = true;
      Pretexts localPretexts = new PretextsImpl();

      rc = doSlewStopsForLIDcapacity(localPretexts);
      if ((localPretexts.size() > 0) ) pretexts.addAll(localPretexts);

      if (logger.isLoggable(Level.FINER))
         logger.logp(Level.FINER, className, "slewForLIDcapacity", "Slewing for LID capacity was " + (rc ? "" : "UN") + "SUCCESSFUL.");

      return rc;
   }

   /**
    * Stop instances for the maxima, if slewing is enabled by configuration and any slewing is needed. The pretexts
    * are added to the shared pretexts.
    */
   @SuppressWarnings("boxing")
   public boolean doSlewForMax()
   {
      boolean rc = true;

      // Check whether slewing is enabled by config first.
      //
      if (map.getConfig().SLEW().getValue().booleanValue())
      {

         // Skips the work when the slewing data reports nothing to correct for the minima or
         // maxima.
         if (slewData.anySlewsForMinMax())
         {
            Pretexts localPretexts = new PretextsImpl();
            rc = doSlewStopsForMax( localPretexts );
   
            // Add any pretexts provied by this call to the class variable which holds the one pool of Pretexts which
            // everyone can access.
            //
            if ((localPretexts.size() > 0) ) pretexts.addAll(localPretexts);
         }
         else
         {
            rc = true;
            if (logger.isLoggable(Level.FINER))
               logger.logp( Level.FINER, className, "doSlewForMax", "max{Instances,Nodes,Overall} criteria already met, no need for slewing.");
         }
         if (logger.isLoggable(Level.FINER))
            logger.logp( Level.FINER, className, "doSlewForMax", "Slewing for maxima was " + (rc ? "" : "UN") + "SUCCESSFUL.");
      }
      else
      {
         rc = true;
         if (logger.isLoggable(Level.FINER))
            logger.logp( Level.FINER, className, "doSlewForMax", "Slewing for maxima was DISABLED.");
      }
      return rc;
   }

   /**
    * Start instances for the minima, if slewing is enabled by configuration and any slewing is needed. The pretexts
    * are added to the shared pretexts.
    */
   @SuppressWarnings("boxing")
   public boolean doSlewForMin()
   {
      boolean rc = true;

      // Check whether slewing is enabled by config first.
      //
      if (map.getConfig().SLEW().getValue().booleanValue())
      {

         // Same gate as for the maxima.
         if (slewData.anySlewsForMinMax())
         {
            Pretexts localPretexts = new PretextsImpl();
            rc = doSlewStartsForMin( localPretexts ); // actually starts an instance or two
   
            // Add any pretexts provied by this call to the class variable which holds the one pool of Pretexts which
            // everyone can access.
            //
            if ((localPretexts.size() > 0) ) pretexts.addAll(localPretexts);
         }
         else
         {
            rc = true;
            if (logger.isLoggable(Level.FINER))
               logger.logp( Level.FINER, className, "doSlewForMin", "min{Instances,Nodes,Overall} criteria already met, no need for slewing.");
         }
         if (logger.isLoggable(Level.FINER))
            logger.logp( Level.FINER, className, "doSlewForMin", "Slewing for minima was " + (rc ? "" : "UN") + "SUCCESSFUL.");
      }
      else
      {
         rc = true;
         if (logger.isLoggable(Level.FINER))
            logger.logp( Level.FINER, className, "doSlewForMin", "Slewing for minima was DISABLED.");
      }
      return rc;
   }

   /**
    * Collocation constraint treatment
    */
   @SuppressWarnings("boxing")
   private boolean doSlewStopsForCollocationRestrictions( Pretexts pretexts )
   {
      int numStopped = 0;

      // Make a list of instances to stop.
      //
      List<ApplInstance> applInstsToStop = GenericsHelpers.newArrayList();

      // Get the list of bottom cntr instances to check. We keep one pretext per BLCI for the stops done on it.
      //
      Collection<CntrInstance> bottomCIs = map.getCntrInstBottomList();
      Map<PrimInstName<?>,Pretext> nodeNamesToPretexts = GenericsHelpers.newHashMap();
      boolean bGotCollocationConflict = false;

      // Loop up to three times over the BLCIs that still have a conflict. On the first attempt we only stop the
      // instances of a conflicting application on a BLCI if we can stop all of them now; on the second attempt if
      // stopping all of them would leave at least one instance somewhere; on the third attempt if none of them is
      // pinned.
      //
      int iterationCnt = 0;
      int maxIterations = 3;
      // At most three attempts are made, each looser than the one before, and the loop stops early
      // when no BLCI is left with a conflict.
      while ( iterationCnt < maxIterations && bottomCIs.size() > 0 )
      {
         // Swaps collections, so that the next attempt sees only the BLCIs re-added below because
         // they still conflicted.
         Collection<CntrInstance> bottomCIsCopy = bottomCIs;
         bottomCIs = GenericsHelpers.newHashSet();

         if ( null != bottomCIsCopy )
         {
            for (CntrInstance ci : bottomCIsCopy)
            {
               boolean bDoLoopBLCI = true;

               // We keep looping on the BLCI until there is nothing more we can do.
               //
               while ( bDoLoopBLCI )
               {
                  // Read again on every round, because the stops done in the previous round change
                  // what is above the BLCI.
                  Collection<Appl> applsOnBLCI = map.getApplsAboveCntrInst(ci);

                  // Reset this for each check of the BLCI, since the situation may get better as a result of doing
                  // some stops.
                  //
                  bGotCollocationConflict = false;

                  // Check to see if we have a collocation restriction conflict. If so then get the list of instances
                  // of a conflicting application on this BLCI so that we can stop them.
                  //
                  Collection<PrimName<PrimType>> localApplNames = GenericsHelpers.newCollectionMunger(applsOnBLCI,
                     new CollectionMunger.CollectionMunge<PrimName<PrimType>, Appl>()
                     {
                        public PrimName<PrimType> mungeOneItem( Appl a )
                        {
                           // Get into untyped(!) relm.
                           //
                           return PrimConverters.downConvertPrimName(a.getName());
                        }
                     });

                  if (  !(map.getCollocationRestrictions().canAllCollocate(localApplNames)) )
                  {
                     bGotCollocationConflict = true;

                     if ( logger.isLoggable(Level.FINER) )
                        logger.logp(Level.FINER, className, "doSlewStopsForCollocationRestrictions", "Got collocation conflict on BLCI: " + ci);

                     // Loop over all the applications on the BLCI, find the first one (say Ai) that conflicts
                     // collocation-wise with the others and whose instances here may be stopped.
                     //
                     for (Appl a : applsOnBLCI)
                     {
                        // Remember that we need to get into untyped(!) relm. inside canCollocate().
                        //
                        PrimName<PrimType> applName = PrimConverters.downConvertPrimName(a.getName());
                        if (!map.getCollocationRestrictions().canCollocate( applName, localApplNames ))
                        {
                           boolean canStopAllInstsIHere;

                           if ( 0 == iterationCnt )
                              canStopAllInstsIHere = map.canStopAllInstsOnBLCINow( a.getName(), ci.getInstName());
                           else
                           {
                              if ( 1 == iterationCnt )
                                 canStopAllInstsIHere = map.wouldStoppingAllInstsOnBLCILeaveAtLeastOneSomewhere( a.getName(), ci.getInstName());
                              else
                                 canStopAllInstsIHere = map.areAllInstsOnNodeNotPinned( a.getName(), ci.getInstName());
                           }

                           if ( logger.isLoggable(Level.FINER) )
                              logger.logp( Level.FINER, className, "doSlewStopsForCollocationRestrictions", "Can" +
                                 ((canStopAllInstsIHere) ? "" : "not" ) +
                                 " stop all of " + a + " on BLCI " + ci + " (attempt==" + iterationCnt + ").");

                           // If we cannot stop the instances of this application here, move on to the next
                           // application on the BLCI.
                           //
                           if ( !canStopAllInstsIHere )
                           {
                              if ( logger.isLoggable(Level.FINER) )
                                 logger.logp( Level.FINER, className, "doSlewStopsForCollocationRestrictions", "No point stopping any instances of " + a + " on BLCI "
                                    + ci + " (attempt==" + iterationCnt + ").");
                           }
                           else
                           {
                              // Else, we stop all the instances of 'a' on 'ci'.
                              //
                              Collection<ApplInstance> applInstsIhere = map.getApplInstsAboveCntrInst( ci, a );
                              if ( logger.isLoggable(Level.FINER) )
                                 logger.logp(Level.FINER, className, "doSlewStopsForCollocationRestrictions", "Stopping " + applInstsIhere.size() + " instance(s) of " +
                                    a + " on BLCI " + ci + " (attempt==" + iterationCnt + ").");

                              applInstsToStop.addAll( applInstsIhere );
                              // Only one conflicting application's instances are stopped per
                              // round. The BLCI is then rechecked before another one is chosen.
                              break;
                           }
                       }
                     }
                  }

                  // Now if we have got a list of application instances to stop then this list was non-empty, and we do the
                  // actual removes.
                  //
                  if ( applInstsToStop.size() > 0 )
                  {
                     // Flush stops we wanted to do to the map.
                     //
                     Pretext localPretext = nodeNamesToPretexts.get( ci.getInstName());
                     // One pretext per BLCI, keyed by its instance name, is shared by all rounds
                     // and attempts on that BLCI.
                     if ( null == localPretext )
                     {
                         localPretext = new PretextCntrInstImpl(
                                 map.getConfig().getNameFactories().getChangeIDCreator(), "COLLOCATION_RESTRICTIONS", ci.getInstName());
                        nodeNamesToPretexts.put( ci.getInstName(), localPretext );
                     }

                     for (ApplInstance nextInst : applInstsToStop)
                     {
                        if ( map.removeApplInst(nextInst.getInstName(), false, false, true, localPretext) )
                           ++numStopped;
                        else if ( logger.isLoggable(Level.FINER) )
                           logger.logp( Level.FINER, className, "doSlewStopsForCollocationRestrictions", "Failed to remove '" + nextInst.getInstName() + "'.");
                     }
                     // Cleared so that the next round on this BLCI starts empty and the list can
                     // serve the next BLCI.
                     applInstsToStop.clear();
                     // Something was stopped, so the BLCI is checked again. A round that finds
                     // nothing to stop ends the loop.
                     bDoLoopBLCI = true;
                  }
                  else bDoLoopBLCI = false;

                  // If nothing more can be stopped on this BLCI but it still has a conflict, check it again on the
                  // next attempt.
                  //
                  if ( !bDoLoopBLCI && bGotCollocationConflict ) bottomCIs.add(ci);
               }
            }
         }
         iterationCnt++;
      }

      if ( numStopped > 0 )
      {
         if ( logger.isLoggable(Level.FINER) )
            logger.logp( Level.FINER, className, "doSlewStopsForCollocationRestrictions", "Stopped a total of " + numStopped + " instance(s).");
      }

      // Put the pretexts we made along the way into the given pretexts.
      //
      for (Pretext p : nodeNamesToPretexts.values())
      {
         // Empty pretexts are dropped.
         if ( p.size() > 0 ) pretexts.add( p );
      }

      return ( !bGotCollocationConflict ) ? true : false;
   }

   /**
    * Stop Applications which cause a container to have a sum of LID usage which exceeds the maximum allowed on the
    * container.
    */
   private boolean doSlewStopsForLIDcapacity( Pretexts pretexts )
   {
      // False if any container instance could not be corrected.
      //
      boolean bRet = true;

      // For each cntr instance in the stacks of the placemap
      //
      Collection instStacks = PlaceMapHelpers.getCntrInstStackMap(map.getPlaceMap()).values();
      for ( Object currStack : instStacks )
      {
         for ( PrimInstName<PrimCntr> currCntrInst : (Collection<PrimInstName<PrimCntr>>) currStack )
         {
            // Easier than lookup the map everywhere.
            //
            CntrInstance currCI = map.getCntrInst(currCntrInst);
            // Names with no container instance in the map are skipped.
            if ( null == currCI ) continue;

            // Loop over each demand in the system which is of "LID" flavour and check whether this container
            // instance is overcommitted for it. If it is then we run a helper to slew in here.
            //
            for (Demand d : map.getExtantDemands().getDemandsByFlavour(DemandFlavour.LOAD_INDEPENDENT))
            {
               float availableLID = CapacityHelpers.getEffectiveAvailableCapacity( map.getPlaceMap(), currCI, d );
               // Negative available capacity means the container instance is overcommitted for
               // this demand by that amount. For example, -3 means 3 too much.
               if ( availableLID < 0.0f )
               {
                  if ( logger.isLoggable(Level.FINER) )
                     logger.logp(Level.FINER, className, "doSlewStopsForLIDcapacity", "Container instance " + currCntrInst +
                        " is overcommitted for LID type '" + d + "'" + " by " + (0.0f - availableLID) + ", attempting to compensate.");

                  // Create a pretext for potential changes.
                  //
                  Pretext localPretext = new PretextCntrInstImpl( map.getConfig().getNameFactories().getChangeIDCreator(), "LID_CAPACITY", currCntrInst);
                  // A fresh stoppability ordering is made for each overcommitted container
                  // instance and demand.
                  ApplInstancesSortedByStoppability sortedApplInsts = new ApplInstancesSortedByStoppability( map, currCI, "LIDcapStoppability");

                  boolean bRet2 = innerDoSlewStopsLIDcapacityHelper( currCI, sortedApplInsts, d, localPretext);

                  // One pretext per container instance and demand, added only if it holds changes.
                  if ( localPretext.size() > 0 ) pretexts.add( localPretext );
                  // One container instance that cannot be corrected makes the whole result false,
                  // but the others are still processed.
                  if ( !bRet2 ) bRet = false;

                  if ( logger.isLoggable(Level.FINER) )
                  {
                     if ( !bRet2 )
                     {
                        logger.logp(Level.FINER, className, "doSlewStopsForLIDcapacity", "The LID usage on container instance " +
                           currCI + " could not be corrected by slewing, is still overcommitted for LID by " +
                           (0.0f - CapacityHelpers.getEffectiveAvailableCapacity( map.getPlaceMap(), currCI, d)) + ".");
                     }
                  }
               }
            }
         }
      }

      return bRet;
   }

   /**
    * Stop unpinned application instances whose driving load-dependent demand adds no utility to their application.
    */
   @SuppressWarnings("boxing")
   private boolean doSlewAfterInitialReplaceLoadMatrix(Pretexts pretexts)
   {
      final String methodLabel = "doSlewAfterInitialReplaceLoadMatrix";
      boolean bRet = true;

      Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> instNamesToStop = GenericsHelpers.newHashMap();

      // Cache the satisfied driving load-dependent demand of each application.
      //
      Map<PrimName<PrimAppl>,Float> loadIndCache = GenericsHelpers.newHashMap();
      // Filled before the loop because the per-instance check below lowers an application's entry
      // each time one of its instances is chosen.
      for (Appl a : map.getApplList())
      {
         PrimName<PrimAppl> applName = a.getName();
         float currLIDloadInCap = map.getSatisfiedDemandAppl( applName, map.getExtantDemands().getDrivingLDdemand());
         loadIndCache.put( applName, currLIDloadInCap);
      }

      // Collect a list of instances that need to be stopped. We're unable to stop here, we *must* collect the list and
      // then stop them in another loop which will allow safe use of the iterator.
      //
      int numInstsToStop = 0;
      for (ApplInstance ai : map.getApplInstList())
      {
         boolean bInstToCut = false;

         // Skip over any thoughts that we might cut a pinned instance. We cannot do it.
         //
         PrimInstName<PrimAppl> applInstName = ai.getInstName();
         if ( ai.isPinned() ) continue;

         PrimName<PrimAppl> applName = ai.getPrimName();
         Appl a = map.getAppl(applName);
         // The instance's share of the application's satisfied driving LD demand.
         float aiLIDloadInCap = ai.getDemand(map.getExtantDemands().getDrivingLDdemand());
         float currLIDLoadSatisfied = loadIndCache.get( applName );
         float currLIDloadWithout = currLIDLoadSatisfied - aiLIDloadInCap ;

         // What is the utility with all the demand currently counted for the application
         //
         float afterCutAI = a.getUtilityFunction().getUtility(currLIDLoadSatisfied);

         // What is the utility if we have none of that particular instance's demand
         //
         float afterCutAIRemoveLoad = a.getUtilityFunction().getUtility(currLIDloadWithout);

         // The instance is of no help if losing its demand leaves the utility unchanged.
         //
         if ( afterCutAIRemoveLoad == afterCutAI )
         {
            if ( logger.isLoggable(Level.FINER) )
               logger.logp(Level.FINER, className, methodLabel, "Found no-help instance of " + ai.getPrimName() + " on BLCI " + map.getBottomCntrInstance(applInstName) + " [" + applInstName + "]"
                  + " -- instance LD=" + aiLIDloadInCap + ", all unconsidered LD=" + currLIDLoadSatisfied + ", all unconsidered ut=" + afterCutAI + ", ut elsewhere=" + afterCutAIRemoveLoad + ".");

            bInstToCut = true;

            // Count the application's demand without this instance from now on.
            //
            loadIndCache.put( applName, currLIDloadWithout );
         }

         if ( bInstToCut )
         {
            Collection<PrimInstName<PrimAppl>> applInstNamesToStopApplName = instNamesToStop.get( ai.getPrimName() );
            if ( null == applInstNamesToStopApplName )
            {
               applInstNamesToStopApplName = GenericsHelpers.newHashSet();
               instNamesToStop.put( ai.getPrimName(), applInstNamesToStopApplName );
            }
            applInstNamesToStopApplName.add( applInstName );
            ++numInstsToStop;
         }
      }

      if ( numInstsToStop > 0 )
      {
         if ( logger.isLoggable(Level.FINER) )
            logger.logp(Level.FINER, className, methodLabel, "Found " + numInstsToStop + " instance(s) that need to be stopped.");

         // Stop the collected instances, with one pretext per application.
         //
         for (Map.Entry<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> nextEntry : instNamesToStop.entrySet() )
         {
            Pretext localPretext = new PretextOverallPerformanceImpl(map.getConfig().getNameFactories().getChangeIDCreator());

            for (PrimInstName<PrimAppl> appl2Stop : nextEntry.getValue())
            {
               if (!map.removeApplInst(appl2Stop, false, false, true, localPretext))
               {
                  bRet = false;
               }
            }

            // This pretext contains all the changes, so stuff it in the given pretexts and move on.
            //
            if ( localPretext.size() > 0 ) pretexts.add( localPretext );
         }
      }
      return bRet;
   }

   @SuppressWarnings("boxing")
   private boolean doSlewStopsForNewIdleInstances(Pretexts pretexts) {
       // False if any stop fails.
       boolean bRet = true;

       // Collect a list of instances that need to be stopped. We're unable to stop here, we *must* collect the list
       // and then stop them in another loop which will allow safe use of the iterator.
       Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> instNamesToStop = GenericsHelpers.newHashMap();

       int numInstsToStop = 0;
       for (ApplInstance ai : map.getApplInstList()) {
           boolean bInstToCut = false;

           // Skip over any thoughts that we might cut a pinned instance. We cannot do it.
           //
           PrimInstName<PrimAppl> applInstName = ai.getInstName();
           if (ai.isPinned()) {
               continue;
           }

           // New means the instance's name is not in the original input map. Idle means its
           // driving LD demand is exactly 0.
           if ((originalInputMap.getApplInst(applInstName) == null) && (0 == ai.getDemand(map.getExtantDemands().getDrivingLDdemand()))) {
                   bInstToCut = true;
               if (logger.isLoggable(Level.FINER)) {
                   logger.logp(Level.FINER, className, "doSlewStopsForNewIdleInstances", "Found new idle instance of "
                                                                                         + ai.getPrimName() + " on BLCI " + map.getBottomCntrInstance(applInstName) + " ["
                                                                                         + applInstName + "].");
               }
           }

           if (bInstToCut) {
               Collection<PrimInstName<PrimAppl>> applInstNamesToStopApplName = instNamesToStop.get(ai.getPrimName());
               if (null == applInstNamesToStopApplName) {
                   applInstNamesToStopApplName = GenericsHelpers.newHashSet();
                   instNamesToStop.put(ai.getPrimName(), applInstNamesToStopApplName);
               }
               applInstNamesToStopApplName.add(applInstName);

               ++numInstsToStop;
           }
       }

       if (numInstsToStop > 0) {
           if (logger.isLoggable(Level.FINER)) {
               logger.logp(Level.FINER, className, "doSlewStopsForNewIdleInstances", "Found " + numInstsToStop + " instance(s) that need to be stopped.");
           }

           // Stop the collected instances, with one pretext per application.
           //
           for (Map.Entry<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> nextEntry : instNamesToStop.entrySet()) {
               PrimName<PrimAppl> applName = nextEntry.getKey();
               Pretext localPretext = new PretextApplImpl(map.getConfig().getNameFactories().getChangeIDCreator(), "NEW_IDLE", applName);

               for (PrimInstName<PrimAppl> appl2Stop : nextEntry.getValue()) {
                   if (!map.removeApplInst(appl2Stop, false, false, true, localPretext)) {
                       bRet = false;
                   }
               }

               // This pretext contains all the changes, so stuff it in the given pretexts and move on.
               if (localPretext.size() > 0) {
                   pretexts.add(localPretext);
               }
           }
       }

       return bRet;
   }

   @SuppressWarnings("boxing")
   private boolean doSlewStopsForAllocationRestrictions( Pretexts pretexts )
   {
      // Line up a bunch of instance names to stop. This is just by PrimName.
      //
      boolean bRet = true;
      Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> applInstNamesToStop = GenericsHelpers.newHashMap();

      // Traverse the list of bottom cntr instances in the map and look for contravention.
      //
      for (CntrInstance nextCI : map.getCntrInstBottomList() )
      {
         for (ApplInstance nextAI : map.getApplInstsAboveCntrInst(nextCI))
         {
            // Pinned instances are never stopped, even when they violate the restriction.
            if ( nextAI.isPinned() ) continue;

            Appl theAppl = map.getAppl( nextAI.getPrimName());

            // Determine if this guy is actually conflicted.
            //
            boolean bAllocRestr = false;

            // A false allocation restriction for this BLCI means the application may not run
            // there.
            if (!theAppl.getAllocationRestriction( nextCI.getInstName()))
            {
               if ( logger.isLoggable(Level.FINER) )
                  logger.logp(Level.FINER, className, "doSlewStopsForAllocationRestrictions", "Found unpinned instance of " + theAppl + " on BLCI " + nextCI
                     + ", which violates allocation restrictions.");
               bAllocRestr = true;
            }
            if (bAllocRestr)
            {
               PrimName<PrimAppl> applName = theAppl.getName();
               Collection<PrimInstName<PrimAppl>> applInstNameList = applInstNamesToStop.get( applName );
               if ( null == applInstNameList )
               {
                  applInstNameList = GenericsHelpers.newArrayList();
                  applInstNamesToStop.put( applName, applInstNameList );
               }
               applInstNameList.add( nextAI.getInstName());
            }
         }
      }

      // Stop the collected instances, with one pretext per application.
      //
      if (applInstNamesToStop.size() > 0)
      {
         for (Map.Entry<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> nextEntry : applInstNamesToStop.entrySet() )
         {
            if ( logger.isLoggable(Level.FINER) )
               logger.logp(Level.FINER, className, "doSlewStopsForAllocationRestrictions", "Found " + nextEntry.getValue().size()
                  + " instance(s) of '" + nextEntry.getKey() + "' that need to be stopped.");

            // One pretext per application. A failed stop clears the result, but the other stops
            // are still done.
            Pretext localPretext = new PretextApplImpl(map.getConfig().getNameFactories().getChangeIDCreator(), "ALLOCATION_RESTRICTIONS", nextEntry.getKey());
            for (PrimInstName<PrimAppl> appl2Stop : nextEntry.getValue())
            {
               if ( !map.removeApplInst( appl2Stop, false, false, true, localPretext) )
               {
                  bRet = false;
               }
            }

            // This pretext contains all the changes, so stuff it in the given pretexts and move on.
            //
            if ( localPretext.size() > 0 ) pretexts.add( localPretext );
         }
      }
      return bRet;
   }

   /**
    * Stop instances for maxNodes, maxOverall and the maxima above container instances.
    */
   @SuppressWarnings("boxing")
   private boolean doSlewStopsForMax( Pretexts pretexts )
   {
      boolean bRet = true;

      int itCount = 0;

      // Nothing to do if no stops are needed for the maxima.
      //
      if (!slewData.anyStopsForMax())
      {
         bRet = true;

         if ( logger.isLoggable(Level.FINER) )
            logger.logp(Level.FINER, className, "doSlewStopsForMax", "No stops needed.");
      }
      else
      {
         // The BLCI, overall and above-cntr stops all run, since &= evaluates each call before
         // combining.
         bRet = doSlewStopsMaxBLCIs( pretexts );
         bRet &= doSlewStopsMaxOverall( pretexts );
         bRet &= doSlewStopsMaxAbove( pretexts );
      }
      return bRet;
   }

   @SuppressWarnings({ "synthetic-access", "boxing" })
   private boolean doSlewStopsMaxBLCIs( Pretexts pretexts )
   {
      // Returns true if no stops for the BLCI count remain outstanding afterwards.
      //
      boolean bRet = false;

      Map<PrimName<PrimAppl>,Pretext> applNamesToPretexts = GenericsHelpers.newHashMap();

      int numIterations = 0;
      // maxIterations is 1, so the body runs at most once.
      int maxIterations = 1;

      while ((numIterations < maxIterations) )
      {
         if ( slewData.anyStopsForMinMaxBLCIs())
         {
            for (Appl nextAppl : map.getApplList())
            {
               // The slew count is negative when the application is on too many BLCIs. For
               // example, -2 means two BLCIs must be cleared of its instances.
               int howManyNeeded = 0 - slewData.getSlewForMinMaxBLCIs(nextAppl);
               if ( howManyNeeded <= 0 ) continue;

               if ( logger.isLoggable(Level.FINER) )
                  logger.logp(Level.FINER, className, "doSlewStopsMaxBLCIs", "Appl " + nextAppl + ": " + "need to reduce BLCI count by " + howManyNeeded + ".");

               // Stop all instances of the application on the BLCIs in order of lowest application demand, until the
               // BLCI count is reduced enough.
               //
               Pretext localPretext = new PretextApplImpl(map.getConfig().getNameFactories().getChangeIDCreator(), "MAX_NODES", nextAppl.getName());
               // BLCIs are visited from the lowest application demand, so the least loaded ones
               // are emptied first.
               BLCIsSortedByLowestApplDemand sortedBLCIList = new BLCIsSortedByLowestApplDemand(nextAppl, map);
               for (BLCIsSortedByLowestApplDemand.UtilityHelper helper : sortedBLCIList.getBLCIList())
               {
                  PrimInstName<PrimCntr> nextBLCIName = helper.blciName;

                  // Every BLCI visited counts towards the reduction. All the application's
                  // instances on it are stopped.
                  --howManyNeeded;

                  Collection<PrimInstName<PrimAppl>> applInstsOnThatBLCI = map.getApplInstsAboveCntrInst(nextBLCIName, nextAppl.getName());
                  for (Iterator<PrimInstName<PrimAppl>> i = applInstsOnThatBLCI.iterator(); i.hasNext();)
                  {
                     PrimInstName<PrimAppl> localApplInstName = i.next();
                     map.removeApplInst(localApplInstName, false, false, true, localPretext);
                  }

                  if ( 0 == howManyNeeded )
                     break;
               }
               if ( localPretext.size() > 0) applNamesToPretexts.put( nextAppl.getName(), localPretext );
            }
            // Success is judged from the slewing data after the stops.
            bRet = !slewData.anyStopsForMinMaxBLCIs();
            ++numIterations;
         }
         else
         {
            bRet = true;

            if ( logger.isLoggable(Level.FINER) )
               logger.logp(Level.FINER, className, "doSlewStopsMaxBLCIs", "No stops needed.");
            break;
         }
      }

      // Move the pairs from the local map to the big one.
      //
      for (Pretext p : applNamesToPretexts.values())
      {
         if ( p.size() > 0 )  pretexts.add( p );
      }

      return bRet;

   }

   static private class DoSlewStopsMaxAboveHelper
   {
      private static final String _fullClassName = DoSlewStopsMaxAboveHelper.class.getName();
      private static final String _shortClassName = _fullClassName.substring(_fullClassName.lastIndexOf('.')+1);

      /**
       * Working record for ranking one container instance in doSlewStopsMaxAbove.
       */
      public PrimInstName<PrimCntr> cntrInstName = null;
      public float LDdemandToApplInstsAbove = 0.0f;
      public int numNewAbove = 0;

      @SuppressWarnings("boxing")
      @Override
      public String toString()
      {
         StringBuffer sb = new StringBuffer();
         sb.append("{" + _shortClassName);
         sb.append(" cntrInstName=" + cntrInstName);
         sb.append(", LDabove=" + LDdemandToApplInstsAbove);
         sb.append(", numNewAbove=" + numNewAbove);
         sb.append("}");
         return sb.toString();
      }
   }

   @SuppressWarnings({"synthetic-access", "boxing"})
   private boolean doSlewStopsMaxAbove( Pretexts pretexts )
   {
      boolean bRet;

      int itCount = 0;

      // The changes made for each cntr, moved into the given pretexts at the end.
      //
      Map<PrimName<PrimCntr>,Pretext> localCntrNamesToPretexts = GenericsHelpers.newHashMap();
      final int numIterations = 1;
      int numIterationsSoFar = 0;

      while (numIterationsSoFar < numIterations)
      {
         if (slewData.anyStopsForMinMaxAboveCntrInst())
         {
            nextCntrLoop: for (Cntr nextCntr : map.getCntrList())
            {
               Collection<PrimInstName<PrimCntr>> instsOn = slewData.getCntrInstsForWhichCntrNeedsSlewingForMinMaxAbove( nextCntr );
               if ( 0 == instsOn.size()) continue; // nothing to do here.

               PrimName<PrimCntr> cntrName = nextCntr.getName();
               for (PrimInstName<PrimCntr> instOn : instsOn)
               {
                  // The slew count is negative when there are too many. For example, -2 means two
                  // container instances of this cntr above instOn must go, each with everything
                  // above it.
                  int numToRemove = 0 - slewData.getSlewForMinMaxAboveCntrInst(cntrName, instOn);
                  if ( numToRemove <= 0 ) continue;

                  if ( logger.isLoggable(Level.FINER) )
                     logger.logp(Level.FINER, className,"doSlewStopsMaxAbove", "Cntr " + nextCntr + ": need to reduce count above " + instOn + " by " + numToRemove + ".");

                  // Candidates are ordered by ascending driving LD demand above them, then by more
                  // new instances above first, then by name. The name tiebreak keeps two different
                  // container instances with equal figures from counting as duplicates in the
                  // TreeSet. For example, demand 2.0 with 1 new instance comes before demand 2.0
                  // with 0 new, which comes before demand 5.0.
                  Collection<DoSlewStopsMaxAboveHelper> sortedCntrInstNames = GenericsHelpers.newTreeSet(new Comparator<DoSlewStopsMaxAboveHelper>()
                  {
                     public int compare(DoSlewStopsMaxAboveHelper o1, DoSlewStopsMaxAboveHelper o2)
                     {
                        int rv = 0;
                        if ( o1.LDdemandToApplInstsAbove < o2.LDdemandToApplInstsAbove )
                           rv = -1;
                        else if ( o1.LDdemandToApplInstsAbove > o2.LDdemandToApplInstsAbove )
                           rv = 1;
                        else
                        {
                           if ( o1.numNewAbove > o2.numNewAbove )
                              rv =  -1;
                           else if ( o1.numNewAbove < o2.numNewAbove )
                              rv = 1;
                           else
                              rv = o1.cntrInstName.compareTo(o2.cntrInstName);
                        }
                        return rv;
                     }
                  } );

                  // Rank the container instances of the cntr above instOn by the demand and the number of new
                  // instances above them. Skip any with something above it in maintenance mode or pinned.
                  //
                  nextCntrInstLoop: for (Iterator<PrimInstName<PrimCntr>> i = map.getCntrInstsAboveCntrInst( instOn, cntrName ).iterator(); i.hasNext(); )
                  {
                     PrimInstName<PrimCntr> nextCntrInstOn = i.next();

                     DoSlewStopsMaxAboveHelper helper = new DoSlewStopsMaxAboveHelper();
                     helper.cntrInstName = nextCntrInstOn;

                     for (Iterator<PrimInstName<PrimCntr>> cntrInsts = map.getCntrInstsAboveCntrInst( nextCntrInstOn ).iterator(); cntrInsts.hasNext(); )
                     {
                        PrimInstName<PrimCntr> localName = cntrInsts.next();
                        if ( map.isInMaintenanceMode(localName) )
                        {
                           if ( logger.isLoggable(Level.FINER) )
                              logger.logp(Level.FINER, className, "doSlewStopsMaxAbove", "Cntr instance '" + localName + "' is in maintenance mode, cannot consider stopping it here.");
                           continue nextCntrInstLoop;
                        }
                        CntrInstance theInstance = map.getCntrInst(localName);
                        if ( theInstance.isPinned())
                        {
                           if ( logger.isLoggable(Level.FINER) )
                              logger.logp(Level.FINER, className, "doSlewStopsMaxAbove", "Cntr instance '" + localName + "' is pinned, cannot consider stopping it here.");
                           continue nextCntrInstLoop;
                        }
                        // Container instances that were not in the input map are counted as new.
                        if ( !theInstance.wasInInputMap()) ++helper.numNewAbove;
                     }
                     for (Iterator<PrimInstName<PrimAppl>> applInsts = map.getApplInstsAboveCntrInst(nextCntrInstOn).iterator(); applInsts.hasNext(); )
                     {
                        PrimInstName<PrimAppl> localName = applInsts.next();
                        if ( map.isInMaintenanceMode(localName) )
                        {
                           if ( logger.isLoggable(Level.FINER) )
                              logger.logp(Level.FINER, className, "doSlewStopsMaxAbove", "Appl instance '" + localName + "' is in maintenance mode, cannot consider stopping it here.");
                           continue nextCntrInstLoop;
                        }
                        ApplInstance theInstance = map.getApplInst(localName);
                        if ( null != theInstance )
                        {
                           if ( theInstance.isPinned() )
                           {
                              if ( logger.isLoggable(Level.FINER) )
                                 logger.logp(Level.FINER, className, "doSlewStopsMaxAbove", "Appl instance '" + localName + "' is pinned, cannot consider stopping it here.");
                              continue nextCntrInstLoop;
                           }
                           // Sums the driving LD demand of the unpinned instances above. An
                           // instance not in the input map also counts as new.
                           helper.LDdemandToApplInstsAbove += map.getApplInst( localName ).getDemand( map.getExtantDemands().getDrivingLDdemand());
                           if ( !theInstance.wasInInputMap() ) ++helper.numNewAbove;
                        }
                     }
                     sortedCntrInstNames.add(helper);
                  }

                  // Stop everything above the ranked container instances, in order, until enough have been removed.
                  //
                  int successCount = 0;
                  PretextCntr localPretextFirstTier = new PretextCntrImpl(map.getConfig().getNameFactories().getChangeIDCreator(), "MAX_ABOVE", cntrName);

                  for (DoSlewStopsMaxAboveHelper aiNameAbove2Cut : sortedCntrInstNames )
                  {
                     PrimInstName<PrimCntr> nextName = aiNameAbove2Cut.cntrInstName;

                     // First try to remove all the application instances above it.
                     //
                     Pretext localPretextSecondTier = new PretextScratchImpl(map.getConfig().getNameFactories().getChangeIDCreator());
                     boolean bFailedToRemove = false;

                     for (PrimInstName<PrimAppl> i : map.getApplInstsAboveCntrInst(nextName))
                     {
                        if ( map.removeApplInst( i, false, false, true, localPretextSecondTier))
                        {
                           if ( logger.isLoggable(Level.FINER) )
                              logger.logp(Level.FINER, className, "doSlewStopsMaxAbove", "Successfully removed ApplInst '" + i + "'.");
                        }
                        else
                        {
                           if ( logger.isLoggable(Level.FINER) )
                              logger.logp(Level.FINER, className, "doSlewStopsMaxAbove", "Failed to remove ApplInst '" + i + "'.");
                           bFailedToRemove = true;
                           break;
                        }                           
                     }

                     if (!bFailedToRemove)
                     {
                        // Then stop the container instances above it that contain no further container instances.
                        //
                        boolean bRemovedSome;
                        // Each round stops only the container instances above that hold no further
                        // container instances, so stacks are peeled from the top. For A holding B
                        // holding C: the first round stops C, the second stops B, and the third
                        // finds nothing above and leaves.
                        recursingCntrInstLoop: do
                        {
                           Collection<PrimInstName<PrimCntr>> subCntrs = GenericsHelpers.newArrayList(map.getCntrInstsAboveCntrInst(nextName));
                           if (0 == subCntrs.size()) break; // up top.

                           bRemovedSome = false;
                           for (PrimInstName<PrimCntr> sub : subCntrs)
                           {
                              if (0 == map.getCntrInstNamesInCntrInstName(sub).size())
                              {
                                 StopCntrInstChange localSCIC;

                                 if (null != (localSCIC = map.removeCntrInst(sub, false, false)))
                                 {
                                    if ( logger.isLoggable(Level.FINER))
                                       logger.logp(Level.FINER, className, "doSlewStopsMaxAbove", "Successfully removed CntrInst '" + sub + "'.");
                                    localPretextSecondTier.addChange(localSCIC);
                                    bRemovedSome = true;
                                 }
                                 else
                                 {
                                    if ( logger.isLoggable(Level.FINER))
                                       logger.logp(Level.FINER, className, "doSlewStopsMaxAbove", "Failed to remove CntrInst '" + sub + "'.");
                                    bFailedToRemove = true;
                                    // One failed container stop ends peeling for this candidate.
                                    // The candidate's scratch changes are then undone below.
                                    break recursingCntrInstLoop;
                                 }
                              }
                           }
                        } while (bRemovedSome);
                     }

                     // If anything could not be removed, undo the changes made for this container instance.
                     //
                     if ( bFailedToRemove )
                     {
                        if ( logger.isLoggable(Level.FINER) )
                           logger.logp(Level.FINER, className, "doSlewStopsMaxAbove", "Attempting to unravel changes...");
                        PretextHelpers.undoAllChangesInPretext( map.getPlaceMap(), localPretextSecondTier );
                     }
                     else
                     {
                        if ( logger.isLoggable(Level.FINER) )
                           logger.logp(Level.FINER, className, "doSlewStopsMaxAbove", "Successfully removed '" + nextName + "' and everything above it.");
                        localPretextFirstTier.addAllChanges(localPretextSecondTier.getOrderedChanges());

                        // Keep track of the changes for this cntr.
                        //
                        Pretext localPretextFirstTier2 = localCntrNamesToPretexts.get( cntrName );
                        if ( null == localPretextFirstTier2 )
                        {
                           localPretextFirstTier2 = new PretextCntrImpl(map.getConfig().getNameFactories().getChangeIDCreator(), "MAX_ABOVE", cntrName);
                           localCntrNamesToPretexts.put( cntrName, localPretextFirstTier2);
                        }
                        localPretextFirstTier2.addAllChanges(localPretextSecondTier.getOrderedChanges());

                        // If we achieved *enough* then move on to the next cntr.
                        //
                        if ( ++successCount >= numToRemove ) continue nextCntrLoop;
                     }
                  }
               }
            }
         }
         else
         {
            bRet = true;
            if ( logger.isLoggable(Level.FINER) )
               logger.logp(Level.FINER, className, "doSlewStopsMaxAbove", "No stops needed.");
            break;
         }
         ++numIterationsSoFar;
      }

      // Succeeded if no stops above container instances remain outstanding.
      //
      bRet = !slewData.anyStopsForMinMaxAboveCntrInst();

      // Move the pairs from the local map to the big one.
      //
      for (Pretext p : localCntrNamesToPretexts.values())
      {
         if ( p.size() > 0 )  pretexts.add( p );
      }
      return bRet;
   }

   @SuppressWarnings({ "synthetic-access", "boxing" })
   private boolean doSlewStopsMaxOverall( Pretexts pretexts )
   {
      boolean bRet = false;
      int numIt = 1;

      // List of removals for all Appls, so we can populate the given pretexts.
      //
      Map<PrimName<PrimAppl>, Pretext> applNameToPretext = GenericsHelpers.newHashMap();
      int numIterations = 0;

      while ((numIterations < numIt) )
      {
         if ( slewData.anyStopsForMinMaxOverall())
         {
            InstSubscriber subscriber = null;
            try
            {
               // Lists each application's instances sorted by demand.
               subscriber = new ApplInstancesSortedByDemand(map, "ApplInstancesSortedByDemand");

               // Subscribe so the sorted lists follow the stops made below; unsubscribed again in the finally block.
               //
               map.getSubscriberManager().addSubscriber( (Subscriber)subscriber );

               for (Appl nextAppl : map.getApplList())
               {
                  int howManyToStop = 0 - slewData.getSlewForMinMaxOverall(nextAppl);
                  if ( howManyToStop <= 0 ) continue;

                  if ( logger.isLoggable(Level.FINER) )
                     logger.logp(Level.FINER, className, "doSlewStopsMaxOverall", "Appl " + nextAppl + ": need to reduce instance count by " + howManyToStop + ".");

                  Pretext applLevelPretext = new PretextApplImpl(map.getConfig().getNameFactories().getChangeIDCreator(), "MAX_OVERALL", nextAppl.getName());

                  // The instances of this application, sorted by demand.
                  //
                  List<ApplInstance> instsTopdown = subscriber.getApplInstList(nextAppl);

                  // Check if there are not enough instances of the appl out there for us to do what we need to do
                  //
                  if ( instsTopdown.size() < howManyToStop )
                  {
                     int topTmp = instsTopdown.size();

                     if ( logger.isLoggable(Level.FINER) )
                        logger.logp(Level.FINER, className, "doSlewStopsMaxOverall", "Need to stop " + howManyToStop + " instances but only found " + topTmp + ".");

                     howManyToStop = topTmp;
                  }

                  // Stop unpinned instances until enough have been stopped.
                  //
                  int currInstToStopOutOf = 1;
                  for (ApplInstance toStop : instsTopdown)
                  {
                     if ( toStop.isPinned() )
                     {
                        if ( logger.isLoggable(Level.FINER) )
                           logger.logp(Level.FINER, className, "doSlewStopsMaxOverall", "Appl " + nextAppl + ": Instance stop " + currInstToStopOutOf + " of " + howManyToStop + ": cannot stop instance " + toStop + ", it is pinned.");
                        continue;
                     }
                     else
                     {
                        if ( logger.isLoggable(Level.FINER) )
                           logger.logp(Level.FINER, className, "doSlewStopsMaxOverall", "Appl " + nextAppl + ": Instance stop " + currInstToStopOutOf + " of " + howManyToStop + ": stopping instance " + toStop + ".");
                     }
                     boolean bRet2 = map.removeApplInst( toStop.getInstName(), false, false, true, applLevelPretext);
                     if ( !bRet2 )
                     {
                        if ( logger.isLoggable(Level.FINER) )
                           logger.logp(Level.FINER, className, "doSlewStopsMaxOverall", "Failed to stop " + toStop + ", but was expecting to be able to do so.");
                        continue;
                     }
                     if (++currInstToStopOutOf > howManyToStop ) break; // gone far enough.
                  }

                  // Then we're done with this appl name and we can parcel up the changes for it.
                  //
                  if ( applLevelPretext.size() > 0)
                     applNameToPretext.put( nextAppl.getName(), applLevelPretext );
               }
            }
            finally
            {
               map.getSubscriberManager().removeSubscriber((Subscriber) subscriber);
            }
            // Success is judged from the slewing data after the stops.
            bRet = !slewData.anyStopsForMinMaxOverall();
            ++numIterations;
         }
         else
         {
            bRet = true;
            if ( logger.isLoggable(Level.FINER) )
               logger.logp(Level.FINER, className, "doSlewStopsMaxOverall", "No stops needed.");
            break;
         }
      }

      // Move the pairs from the local map to the big one.
      //
      for (Pretext p : applNameToPretext.values())
      {
         if ( p.size() > 0 ) pretexts.add( p );
      }

      return bRet;
   }

   /**
    * Start instances for minNodes and minOverall.
    */
   @SuppressWarnings("boxing")
   private boolean doSlewStartsForMin( Pretexts pretexts )
   {
      boolean rc = false;
      if (slewData.anyStartsForMin())
      {
         // Do starts for minNodes first, then for minOverall.
         //
         rc = doSlewStartsMinBLCIs( pretexts );
         rc &= doSlewStartsMinOverall( pretexts );
      }
      else
      {
         rc = true;

         if ( logger.isLoggable(Level.FINER) )
            logger.logp( Level.FINER, className, "doSlewStartsForMin", "No starts needed.");
      }
      return rc;
   }

   private boolean doSlewStartsMinBLCIs( Pretexts pretexts )
   {
      // For debugging.
      //
      if ( logger.isLoggable(Level.FINER) )
         logger.entering( className, "doSlewStartsMinBLCIs" );

      boolean bRet = true;

      // For minNodes the passes do not reuse BLCIs that are in pure preferences, and the
      // violations-permitted pass may violate BLCI criteria.
      final boolean allowBLCIinPurePrefs = false;

      final ApplsSortedByUnsatSatRatio.ApplGetDesiredCount gdc = new ApplsSortedByUnsatSatRatio.ApplGetDesiredCount()
      {
         public int getDesired(PlaceMapInside pm, Appl a)
         {
            return a.getMinNodes();
         }
         public String getDesiredNameForLogging()
         {
            return "minNodes";
         }
         public HowManyHelper howManyNeeded(PlaceMapInside pm, Appl a)
         {
            return map.howManyNeededForMinMaxNodes(a);
         }
      };

      // Subscriber listing the applications below their minNodes; removed from the map again when done.
      //
      ApplSubscriberDyn applsUnsatSubscriber =
          new ApplsSortedByUnsatSatRatio(map,"bulkApplsBLCIs",gdc);
      try
      {
         // The helper adds the subscriber to the map itself. The finally block makes sure it is
         // removed even if the helper throws.
         bRet = innerDoSlewStartsMinHelper(applsUnsatSubscriber,allowBLCIinPurePrefs,"MIN_NODES",pretexts);
      }
      finally
      { map.getSubscriberManager().removeSubscriber(applsUnsatSubscriber);
      }
      if ( logger.isLoggable(Level.FINER) )
         logger.exiting( className, "doSlewStartsMinBLCIs", "Slewing for minNodes " + (bRet ? "" : "UN") + "SUCCESSFUL.");
      return bRet;

   }

   private boolean doSlewStartsMinOverall( Pretexts pretexts )
   {
      // For debugging.
      //
      if ( logger.isLoggable(Level.FINER) )
         logger.entering( className, "doSlewStartsMinOverall" );

      boolean bRet = true;

      // For minOverall the passes may reuse BLCIs in pure preferences, and the
      // violations-permitted pass does not allow BLCI violations.
      final boolean allowBLCIinPurePrefs = true;

      final ApplsSortedByUnsatSatRatio.ApplGetDesiredCount gdc = new ApplsSortedByUnsatSatRatio.ApplGetDesiredCount()
      {
         public int getDesired(PlaceMapInside pm, Appl a)
         {
            return a.getMinInstancesOverall();
         }
         public String getDesiredNameForLogging()
         {
            return "minOverall";
         }
         public HowManyHelper howManyNeeded(PlaceMapInside pm, Appl a)
         {
            return map.howManyNeededForMinMaxOverall(a);
         }
      };

      // Subscriber listing the applications below their minOverall; removed from the map again when done.
      //
      ApplSubscriberDyn applsUnsatSubscriber =
          new ApplsSortedByUnsatSatRatio(map,"bulkApplsOverall",gdc);
      try
      {
         // Same subscriber handling as for minNodes.
         bRet = innerDoSlewStartsMinHelper(applsUnsatSubscriber,allowBLCIinPurePrefs,"MIN_OVERALL",pretexts);
      }
      finally
      { map.getSubscriberManager().removeSubscriber(applsUnsatSubscriber);
      }
      if ( logger.isLoggable(Level.FINER) )
         logger.exiting( className, "doSlewStartsMinOverall", "Slewing for minOverall " + (bRet ? "" : "UN") + "SUCCESSFUL.");

      return bRet;
   }

   /**
    * Start instances until the minima are met.
    *
    * <ol>
    *
    * <li>Repeat a no-violations-permitted pass, a violations-permitted pass and a second no-violations-permitted pass
    * until the minima are met or neither of the last two passes changed the map. The map with the lowest violation
    * score seen is remembered along the way.</li>
    *
    * <li>If no pass changed the map any more, restore the map with the lowest score if the current one is worse, else
    * the map before the last no-violations-permitted pass.</li>
    *
    * <li>If the final violation score is no better than the one before the first pass, restore the initial map and
    * report failure. Otherwise unpin the instances pinned on the way and add the pretexts used.</li>
    *
    * </ol>
    */
   @SuppressWarnings({"synthetic-access", "boxing"})
   private boolean innerDoSlewStartsMinHelper(
                                              ApplSubscriberDyn applsUnsatSubrscr,
                                              boolean allowBLCIinPurePrefs,
                                              String pretextDesc,
                                              Pretexts pretexts)
   {
      final String methodName = "innerDoSlewStartsMinHelper("+allowBLCIinPurePrefs+")";
      boolean passedTest = false;

      // The instances and container instances we pin on the way; they are unpinned again at the end.
      //
      Collection<PrimInstName<PrimAppl>> pinnedInstNames = GenericsHelpers.newArrayList();
      Collection<PrimInstName<PrimCntr>> pinnedCntrInstNames = GenericsHelpers.newArrayList();

      // Holds the pass whose scvBefore is used as the current score once no pass changes the map
      // any more.
      SlewMinOnePassRet screenTarget = null;

      // True while the first no-violations-permitted pass is still to be done.
      //
      boolean bHere = true;
      int iteration = 0;

      int lastIterViolationScore = 0;
      // Starts at Integer.MAX_VALUE so that the first pass that is compared always becomes the
      // lowest.
      int lowestViolationScore = Integer.MAX_VALUE;
      PlaceMapInside lowParameterMap = null;
      List<Map<PrimName<PrimAppl>,PretextAppl>> lowParameterPretextHistory = null;

      // The pretexts of every pass, in order of application.
      //
      List<Map<PrimName<PrimAppl>,PretextAppl>> pretextsHistory = GenericsHelpers.newArrayList();
      List<Map<PrimName<PrimAppl>,PretextAppl>> historyBeforeNoViolationsPass = null;
      List<Map<PrimName<PrimAppl>,PretextAppl>> lastButOnePretextHistory = GenericsHelpers.newArrayList();

      // Snapshot used to undo everything when the passes end no better than they started.
      PlaceMapInside initialPlaceMapSnapshot = map.dup();
      int firstPassScore = -1;
      boolean fallbackSuccess = false;

      while (!passedTest)
      {
         // Added again at the start of every round. The restore paths below remove it before
         // replacing the map contents, and the caller removes it once more in its finally block.
         this.map.getSubscriberManager().addSubscriber( applsUnsatSubrscr );
         if ( bHere )
         {
            if ( logger.isLoggable(Level.FINER))
               logger.logp(Level.FINER, className, methodName, "("+iteration+") Trying first no-violations-permitted pass.");

            // Snapshot of the history before this no-violations pass, matching mapBeforeChanges if
            // this pass later proves the best.
            historyBeforeNoViolationsPass = GenericsHelpers.newArrayList(pretextsHistory);
            lastButOnePretextHistory.addAll(pretextsHistory);

            screenTarget = helperDoSlewMinOnePass( applsUnsatSubrscr, pretextDesc, allowBLCIinPurePrefs, false, false);
            // Records the starting score only once, from the first pass that had work to do. A
            // pass that returns MIN_DONE straight away has no scvBefore, so reading the score is
            // guarded by the result check.
            if (firstPassScore < 0 && SlewMinOnePassRet.HelperRetResult.MIN_DONE != screenTarget.result)
            {
               firstPassScore = screenTarget.scvBefore.violationScore;
               fallbackSuccess = false;
            }

            pinnedInstNames.addAll(screenTarget.applInstsIPinned);
            pretextsHistory.add(screenTarget.pretextsUsed);

            if ( logger.isLoggable(Level.FINER) )
            {
               if ( null != screenTarget.scvBefore )
                  logger.logp(Level.FINER, className, methodName, "Violations score in  == " + screenTarget.scvBefore.violationScore );
               if ( null != screenTarget.scvAfter )
                  logger.logp(Level.FINER, className, methodName, "Violations score out == " + screenTarget.scvAfter.violationScore);
            }
            if ( null != screenTarget.scvBefore)
               lastIterViolationScore = screenTarget.scvBefore.violationScore;
         }

         if ( SlewMinOnePassRet.HelperRetResult.MIN_DONE == screenTarget.result )
         {
            if ( logger.isLoggable(Level.FINER))
               logger.logp(Level.FINER, className, methodName, "("+iteration+") Success.");

            passedTest = true;
            break;
         }
         bHere = false;

         // Remember the map with the lowest violation score so far, with the pretexts that lead to it.
         //
         if ( screenTarget.scvBefore.violationScore <= screenTarget.scvAfter.violationScore )
         {
            if ( screenTarget.scvBefore.violationScore < lowestViolationScore )
            {
               lowestViolationScore = screenTarget.scvBefore.violationScore;
               lowParameterMap = screenTarget.mapBeforeChanges.dup();
               lowParameterPretextHistory = GenericsHelpers.newArrayList(historyBeforeNoViolationsPass);
            }
         }
         else
         {
            // The pass lowered the score, so the map after it becomes the candidate, together with
            // the history that includes this pass.
            if ( screenTarget.scvAfter.violationScore < lowestViolationScore )
            {
               lowestViolationScore = screenTarget.scvAfter.violationScore;
               lowParameterMap = screenTarget.mapAfterChanges.dup();
               lowParameterPretextHistory = GenericsHelpers.newArrayList(pretextsHistory);
            }
         }

         if ( logger.isLoggable(Level.FINER))
            logger.logp(Level.FINER, className, methodName, "("+iteration+") Trying violations-permitted pass.");

         List<Map<PrimName<PrimAppl>,PretextAppl>> historyBeforeViolationsPass = GenericsHelpers.newArrayList(pretextsHistory);
         // The violations-permitted pass always allows violations of the overall criteria. BLCI
         // violations are allowed only for minNodes (allowBLCIinPurePrefs false) and never for
         // minOverall (allowBLCIinPurePrefs true).
         SlewMinOnePassRet violationsTarget = helperDoSlewMinOnePass( applsUnsatSubrscr, pretextDesc, allowBLCIinPurePrefs, !allowBLCIinPurePrefs, true);

         if ( logger.isLoggable(Level.FINER) )
         {
            if ( null != violationsTarget.scvBefore )
               logger.logp(Level.FINER, className, methodName, "Violations score in  == " + violationsTarget.scvBefore.violationScore );
            if ( null != violationsTarget.scvAfter )
               logger.logp(Level.FINER, className, methodName, "Violations score out == " + violationsTarget.scvAfter.violationScore);
         }

         pinnedInstNames.addAll(violationsTarget.applInstsIPinned);
         pretextsHistory.add(violationsTarget.pretextsUsed);

         if ( SlewMinOnePassRet.HelperRetResult.MIN_DONE == violationsTarget.result )
         {
            if ( logger.isLoggable(Level.FINER) )
               logger.logp(Level.FINER, className, methodName, "("+iteration+") Success.");

            passedTest = true;
            break;
         }

         if ( violationsTarget.scvBefore.violationScore <= violationsTarget.scvAfter.violationScore )
         {
            if ( violationsTarget.scvBefore.violationScore < lowestViolationScore )
            {
               lowestViolationScore = violationsTarget.scvBefore.violationScore;
               lowParameterMap = violationsTarget.mapBeforeChanges.dup();
               lowParameterPretextHistory = GenericsHelpers.newArrayList(historyBeforeViolationsPass);
            }
         }
         else
         {
            if ( violationsTarget.scvAfter.violationScore < lowestViolationScore )
            {
               lowestViolationScore = violationsTarget.scvAfter.violationScore;
               lowParameterMap = violationsTarget.mapAfterChanges.dup();
               lowParameterPretextHistory = GenericsHelpers.newArrayList(pretextsHistory);
            }
         }

         if ( logger.isLoggable(Level.FINER))
            logger.logp(Level.FINER, className, methodName, "("+iteration+") Trying second no-violations-permitted pass.");

         // Taken before the second pass runs, so that a later restore to the state before it also
         // drops its pretexts.
         historyBeforeNoViolationsPass = GenericsHelpers.newArrayList(pretextsHistory);
         List<Map<PrimName<PrimAppl>,PretextAppl>> historyBeforeSecondPass = GenericsHelpers.newArrayList(pretextsHistory);
         SlewMinOnePassRet secondTarget = helperDoSlewMinOnePass( applsUnsatSubrscr, pretextDesc, allowBLCIinPurePrefs, false, false);
         if ( logger.isLoggable(Level.FINER) )
         {
            if ( null != secondTarget.scvBefore )
               logger.logp(Level.FINER, className, methodName, "Violations score in  == " + secondTarget.scvBefore.violationScore );
            if ( null != secondTarget.scvAfter)
               logger.logp(Level.FINER, className, methodName, "Violations score out == " + secondTarget.scvAfter.violationScore);
         }

         // Put the changes you made onto the list.
         //
         pinnedInstNames.addAll(secondTarget.applInstsIPinned);
         pretextsHistory.add(secondTarget.pretextsUsed);

         if ( SlewMinOnePassRet.HelperRetResult.MIN_DONE == secondTarget.result )
         {
            if ( logger.isLoggable(Level.FINER) )
               logger.logp(Level.FINER, className, methodName, "("+iteration+") Success.");

            passedTest = true;
            break;
         }

         // As long as one of the last two passes changed the map, go round again with the second pass as the new
         // first one.
         //
         if ( SlewMinOnePassRet.HelperRetResult.NO_CHANGES_TO_MAP != secondTarget.result ||
              SlewMinOnePassRet.HelperRetResult.NO_CHANGES_TO_MAP != violationsTarget.result)
         {
            if ( logger.isLoggable(Level.FINER))
               logger.logp(Level.FINER, className, methodName, "("+iteration+") Going round again.");

            screenTarget = secondTarget;
            lastButOnePretextHistory.clear();
            lastButOnePretextHistory.addAll(historyBeforeSecondPass);
            lastButOnePretextHistory.add(secondTarget.pretextsUsed);
            ++iteration;
            continue;
         }

         // This is the score before the pass held in screenTarget, which is the last
         // no-violations-permitted pass that acted as a first pass.
         int currentViolationScore = screenTarget.scvBefore.violationScore;

         if ( logger.isLoggable(Level.FINER))
         {
            logger.logp(Level.FINER, className, methodName, "Violations score on entry == " + lastIterViolationScore);
            logger.logp(Level.FINER, className, methodName, "Violations score now      == " + currentViolationScore);
            logger.logp(Level.FINER, className, methodName, "Lowest violations score   == " + lowestViolationScore);
         }

         // If the current map scores worse than the best one seen, the best map and its pretext
         // history are restored. Otherwise the map goes back to the state before the last
         // first-role no-violations pass, together with its history. The subscriber is removed
         // before the contents are replaced.
         if ( currentViolationScore > lowestViolationScore )
         {
            if ( logger.isLoggable(Level.FINER))
               logger.logp(Level.FINER, className, methodName, "("+iteration+") Restoring map to the one with the lowest score.");

            map.getSubscriberManager().removeSubscriber( applsUnsatSubrscr );
            map.replaceContents(lowParameterMap);
            pretextsHistory = lowParameterPretextHistory;
            passedTest = false;
         }
         else
         {
            if ( logger.isLoggable(Level.FINER))
               logger.logp(Level.FINER, className, methodName, "("+iteration+") Restoring input to last-but-one no-violations-permitted pass.");

            map.getSubscriberManager().removeSubscriber( applsUnsatSubrscr );
            map.replaceContents(screenTarget.mapBeforeChanges);
            pretextsHistory = lastButOnePretextHistory;
            passedTest = false;
         }
         break;
      }

      int newViolationScore = ScoreConstraintViolations.scoreConstraintViolations(map.getPlaceMap(), false, null).violationScore;

      // Compares against the score recorded before the first pass that did not already meet the
      // minima. If the passes gave no improvement, the whole attempt is rolled back to the
      // snapshot taken on entry and the result is fallbackSuccess. For example, firstPassScore 7
      // and a final score of 7 restores the initial map, while a final score of 5 keeps the map.
      // firstPassScore stays -1 when the very first pass met the minima, and then this check is
      // skipped.
      if ( firstPassScore >= 0 && firstPassScore <= newViolationScore)
      {
         // No improvement on the violation score: don't make any changes at all, just go back.
         //
         map.replaceContents(initialPlaceMapSnapshot);
         passedTest = fallbackSuccess;
      }
      else
      {
         // Now unpin everything that we pinned on the way.
         //
         for (PrimInstName<PrimAppl> nextName : pinnedInstNames)
         {
            ApplInstance theInst = map.getApplInst(nextName);
            if ( null != theInst) theInst.unPin();
         }

         for (PrimInstName<PrimCntr> cntrInstNameOn : pinnedCntrInstNames)
         {
            CntrInstance ca = map.getCntrInst(cntrInstNameOn);
            if (null != ca) ca.unPin();
         }

         // Now accumulate all the slew-min-related pretexts into the given pretexts.
         //
         for (Map<PrimName<PrimAppl>,PretextAppl> nextDie : pretextsHistory)
         {
            for (PretextAppl nextPre : nextDie.values())
            {
               if ( nextPre.size() > 0) pretexts.add( nextPre );
            }
         }
      }
      return passedTest;
   }

   /**
    * Result of one pass of helperDoSlewMinOnePass.
    */
   static private class SlewMinOnePassRet
   {
      private static final String _fullClassName = SlewMinOnePassRet.class.getName();
      private static final String _shortClassName = _fullClassName.substring(_fullClassName.lastIndexOf('.')+1);

      /**
       * MIN_DONE ends the passes. NO_CHANGES_TO_MAP from both of the last two passes ends the
       * rounds. The three MAP_CHANGED values say how the violation score moved.
       */
      static enum HelperRetResult {MIN_DONE, NO_CHANGES_TO_MAP,
         MAP_CHANGED_SAME_SCORE,
         MAP_CHANGED_BETTER_SCORE,
         MAP_CHANGED_WORSE_SCORE}

      public HelperRetResult result;
      /**
       * Set only when the pass had applications to start. They are left null on an immediate
       * MIN_DONE.
       */
      public PlaceMapInside mapBeforeChanges = null;
      public PlaceMapInside mapAfterChanges = null;
      public ScoreConstraintViolations.ScoreViolationsOutput scvBefore;
      public ScoreConstraintViolations.ScoreViolationsOutput scvAfter;

      /**
       * One pretext per application started in the pass.
       */
      public Map<PrimName<PrimAppl>,PretextAppl> pretextsUsed = GenericsHelpers.newHashMap();
      /**
       * Every instance pinned in this pass, so that the caller can unpin it later.
       */
      public Collection<PrimInstName<PrimAppl>> applInstsIPinned = GenericsHelpers.newArrayList();

      @Override
      public String toString()
      {
          StringBuffer sb = new StringBuffer();
          sb.append("{" + _shortClassName);
          sb.append(" result=" + result);
          sb.append(",");
          sb.append(" scoreBefore=");
          sb.append((null == scvBefore) ? "(notChecked)" : (Object) Integer.valueOf(scvBefore.violationScore));
          sb.append(",");
          sb.append(" scoreAfter=");
          sb.append((null == scvAfter) ? "(notChecked)" : (Object) Integer.valueOf(scvAfter.violationScore));
          sb.append("}");
          return sb.toString();
      }
   }

   /**
    * One pass of starting instances of every application still below its desired count, each on the best BLCI found.
    * All instances started are pinned. Reports whether the minima are met and how the violation score changed.
    */
   @SuppressWarnings("boxing")
   private SlewMinOnePassRet helperDoSlewMinOnePass( ApplSubscriberDyn applsUnsatSubrscr, String pretextDesc,
      boolean allowBLCIinPurePrefs, boolean allowBLCIViolations, boolean allowOverallViolations )
   {
      final String methodName = "helperDoSlewMinOnePass(reuseBLCIs="+allowBLCIinPurePrefs+", BLCIsViolate="+
         allowBLCIViolations+", overallViolate="+allowOverallViolations+")";
      if ( logger.isLoggable(Level.FINER)) logger.entering(className, methodName);

      SlewMinOnePassRet ret = new SlewMinOnePassRet();
      ret.result = SlewMinOnePassRet.HelperRetResult.NO_CHANGES_TO_MAP;
      boolean thisIterDidChanges = false;

      Collection<Appl> applsNeedingStarts = applsUnsatSubrscr.getApplList();

      // Nothing is below its desired count, so no scores or map snapshots are made and both scores
      // stay null.
      if ( 0 == applsNeedingStarts.size())
      {
         ret.result = SlewMinOnePassRet.HelperRetResult.MIN_DONE;
      }
      else
      {
         ret.scvBefore = ScoreConstraintViolations.scoreConstraintViolations(map.getPlaceMap(), false, null);

         // The BLCIs used so far in this pass, when MIN_PREFER_DIFF is set.
         //
         Collection<PrimInstName<PrimCntr>> blcisUsedSoFar = GenericsHelpers.newArrayList();

         for (Appl nextAppl : applsNeedingStarts )
         {
            PretextAppl localPretext = new PretextApplImpl(map.getConfig().getNameFactories().getChangeIDCreator(),
               pretextDesc, nextAppl.getName());
            // The snapshot is taken once, before the first application's changes, so it is the map
            // as the whole pass found it.
            if ( null == ret.mapBeforeChanges )
               ret.mapBeforeChanges = map.dup();

            int howManyActualToStart = applsUnsatSubrscr.howManyNeeded(nextAppl);

            // Keep going while instances are still needed and the last round placed one.
            //
            boolean innerLoopWrapper = true;
            // The loop ends when enough instances are started or when a round placed none, either
            // because no BLCI was offered or because placement failed. This stops an application
            // from spinning when nothing fits.
            while ( howManyActualToStart > 0 && innerLoopWrapper)
            {
               innerLoopWrapper = false;

               final BLCIsSortedByMaxUtilityOfStartingAppl sortedBLCIs = new BLCIsSortedByMaxUtilityOfStartingAppl(
                  nextAppl, this.map, allowBLCIinPurePrefs, blcisUsedSoFar, allowBLCIViolations, allowOverallViolations);
               if ( !sortedBLCIs.getBLCIList().isEmpty() )
               {
                  // The first entry of the sorted list is the BLCI with the highest utility for
                  // starting the application.
                  final BLCIsSortedByMaxUtilityOfStartingAppl.UtilityHelper best = sortedBLCIs.getBLCIList().iterator().next();
                  thisIterDidChanges = true;

                  // These instances are stopped before placement is tried on the best BLCI.
                  for (ApplInstance ai : best.mustRemove)
                  {
                     map.removeApplInst(ai.getInstName(), false, false, true, localPretext );
                  }

                  // Try to place the instance on the best BLCI. While that is not possible, stop the instances listed
                  // for stopping there, the last one first.
                  //
                  LinkedList<PrimInstName<PrimAppl>> toPlaceInstsLeftDoHere = best.stopStart.getStopInsts();
                  // Retries placement on the chosen BLCI. Each time no way to place is found, the
                  // last name on the stop list is stopped and placement is asked again. The loop
                  // ends on a successful placement, on an empty stop list, or when placing fails
                  // after a way was found.
                  do
                  {
                     HowToPlaceAppl htpo = map.howCanApplBePlacedAboveCntrInstNewCntrs(best.appl.getName(),
                        best.blciName, true);

                     if (null == htpo)
                     {
                        if (toPlaceInstsLeftDoHere.isEmpty()) break;
                        // Removing from the end means the list is used last-first. The list is
                        // consumed, so each name is stopped at most once per round.
                        PrimInstName<PrimAppl> toStop = toPlaceInstsLeftDoHere.removeLast();
                        map.removeApplInst(toStop, false, false, true, localPretext);
                     }
                     else
                     {
                        ApplInstance theInst = map.placeNewInstanceHere(htpo, localPretext);
                        if ( null != theInst )
                        {
                           innerLoopWrapper = true;
                           howManyActualToStart--;
                           // Pinned on its own bottom container instance. The name is recorded so
                           // that innerDoSlewStartsMinHelper can unpin it when the result is kept.
                           theInst.pin(map.getBottomCntrInstance(theInst.getInstName()));
                           ret.applInstsIPinned.add(theInst.getInstName());

                           // If configured, prefer different BLCIs for the following instances.
                           //
                           if ( map.getConfig().MIN_PREFER_DIFF().getValue().booleanValue() )
                              blcisUsedSoFar.add(best.blciName);
                        }
                        if ( logger.isLoggable(Level.FINER) )
                           logger.logp( Level.FINER, className, methodName, (null != theInst ? "Successfully placed " :
                              "Failed to place ") + htpo.getApplName() + " on BLCI " + best.blciName + ".");
                        if ( null == theInst ) break;
                     }
                  } while (!innerLoopWrapper);
               }
               // Keyed by the owning name, so repeated rounds for one application store the same
               // pretext again rather than adding another.
               if ( localPretext.size() > 0 ) ret.pretextsUsed.put( localPretext.getOwningName(), localPretext);
            }
         }
         // MIN_DONE is judged by the subscriber after all applications, not by the counts used
         // above.
         if ( !applsUnsatSubrscr.anyAppls() )
         {
            ret.result = SlewMinOnePassRet.HelperRetResult.MIN_DONE;
         }
         else if ( !thisIterDidChanges )
         {
            ret.result = SlewMinOnePassRet.HelperRetResult.NO_CHANGES_TO_MAP;
            // When nothing changed, the after-score is the before-score. This gives the caller two
            // non-null scores to compare without rescoring.
            ret.scvAfter = ret.scvBefore;
         }
         else
         {
            ret.scvAfter = ScoreConstraintViolations.scoreConstraintViolations(map.getPlaceMap(), false, null);
            if ( ret.scvAfter.violationScore < ret.scvBefore.violationScore ) ret.result = SlewMinOnePassRet.HelperRetResult.MAP_CHANGED_BETTER_SCORE;
            else if ( ret.scvAfter.violationScore == ret.scvBefore.violationScore ) ret.result = SlewMinOnePassRet.HelperRetResult.MAP_CHANGED_SAME_SCORE;
            else ret.result = SlewMinOnePassRet.HelperRetResult.MAP_CHANGED_WORSE_SCORE;
         }

         if ( null != ret.mapBeforeChanges )
            ret.mapAfterChanges = map.dup();
      }
      if ( logger.isLoggable(Level.FINER)) logger.exiting(className, methodName, ret.result );
      return ret;
   }

   /**
    * Stop instances on the container instance, in order of stoppability, until it is no longer overcommitted for the
    * demand. A stop that reduces the overcommitment is kept, any other stop is undone.
    */
   @SuppressWarnings("boxing")
   private boolean innerDoSlewStopsLIDcapacityHelper(
                                                     CntrInstance currCI,
                                                     ApplInstancesSortedByStoppability sortedApplInsts,
                                                     Demand drivingLDDemand,
                                                     Pretext localPretext )
   {
      boolean bCanHaveFeasibleSoln = false;

      Collection<ApplInstance> stoppableApplsNearTop = sortedApplInsts.getApplInstList();
      if ( logger.isLoggable(Level.FINER) )
         logger.logp( Level.FINER, className, "innerDoSlewStopsLIDcapacityHelper", "Stoppable instances: " + stoppableApplsNearTop.toString());

      int numInstToKCut = 0;
      // Available capacity before any stop. A negative value is the amount of overcommitment.
      float prevLIDNeitherGainedNorLost = CapacityHelpers.getEffectiveAvailableCapacity( map.getPlaceMap(), currCI, drivingLDDemand);

      for (ApplInstance nextInst : stoppableApplsNearTop)
      {
         // Stop into a scratch pretext, so the stop can be undone if it does not help.
         //
         Pretext intermediatePretext = new PretextScratchImpl(map.getConfig().getNameFactories().getChangeIDCreator());

         // Try stopping this instance.
         //
         if ( !map.removeApplInst( nextInst.getInstName(), false, false, true, intermediatePretext))
         {
            if ( logger.isLoggable(Level.FINER) )
               logger.logp( Level.FINER, className, "innerDoSlewStopsLIDcapacityHelper", "Unable to stop " + nextInst.getInstName() + ".");
         }
         else
         {
            if ( logger.isLoggable(Level.FINER) )
               logger.logp( Level.FINER, className, "innerDoSlewStopsLIDcapacityHelper", "Stopped " + nextInst.getInstName() + ".");

            // Count the number cut out in order to fix the CI's usage of this LID.
            //
            ++numInstToKCut;

            float currLIDNeitherGainedNorLost = CapacityHelpers.getEffectiveAvailableCapacity( map.getPlaceMap(), currCI, drivingLDDemand);

            // Still overcommitted: keep the stop only if it improved things, else undo it, and try the next one.
            //
            if ( currLIDNeitherGainedNorLost < 0 )
            {
               // While still overcommitted, a stop is kept only if it raised the available
               // capacity. Otherwise it is undone and the next instance is tried. For example,
               // from -5: a stop giving -2 is kept; a stop that leaves -2 is undone; a stop giving
               // 1 is kept and ends the loop.
               if ( currLIDNeitherGainedNorLost > prevLIDNeitherGainedNorLost )
               {
                  localPretext.addAllChanges(intermediatePretext.getOrderedChanges());
                  prevLIDNeitherGainedNorLost = currLIDNeitherGainedNorLost;
               }
               else
               {
                  PretextHelpers.undoAllChangesInPretext(map.getPlaceMap(), intermediatePretext);
               }
            }
            else
            {
               // No longer overcommitted: keep the stop and we are done.
               //
               localPretext.addAllChanges(intermediatePretext.getOrderedChanges());
               if ( logger.isLoggable(Level.FINER) )
                  logger.logp( Level.FINER, className, "innerDoSlewStopsLIDcapacityHelper", "LID '" + drivingLDDemand + "' usage is under the maximum for this BLCI (have " + currLIDNeitherGainedNorLost + " spare).");
               // Success only when the capacity reaches zero or more. Running out of instances
               // leaves the result false.
               bCanHaveFeasibleSoln = true;
               break;
            }
         }
      }
      if ( logger.isLoggable(Level.FINER) )
      {
         logger.logp( Level.FINER, className, "innerDoSlewStopsLIDcapacityHelper", "Stopped " + numInstToKCut + " instances.");
         logger.logp( Level.FINER, className, "innerDoSlewStopsLIDcapacityHelper", "This was" + ((bCanHaveFeasibleSoln) ? "" : " not" ) + " sufficient to get the BLCI under the limit.");
      }
      return bCanHaveFeasibleSoln;
   }

   /**
    * Place new instances for the given instances of the original input map, each on the nearest container instance of
    * its original stack that is still present.
    */
   private void innerBackfill( Collection<ApplInstance> applInstsToBackfill )
   {
      for (ApplInstance nextInst : applInstsToBackfill)
      {
         PrimInstName<PrimAppl> instanceName = nextInst.getInstName();
         PrimName<PrimAppl> applName = nextInst.getPrimName();

         // Walk the instance's container stack in the original input map from the end, and take the first container
         // instance that is still present in the map.
         //
         List<PrimInstName<PrimCntr>> stackOfNames = originalInputMap.getPlaceMap().getStackOfCntrInsts(instanceName);
         int sz = stackOfNames.size();
         // Starting the iterator at the size puts it after the last element, so previous() walks
         // the whole list backwards.
         ListIterator<PrimInstName<PrimCntr>> iter = stackOfNames.listIterator(sz);

         CntrInstance containingCntrInst = null;
         // Walks the original stack from its end. The first container instance that is still in
         // the map becomes the home.
         while (iter.hasPrevious())
         {
            PrimInstName<PrimCntr> nextInstName = iter.previous();
            CntrInstance candidateCntr = map.getCntrInst(nextInstName);
            if ( null != candidateCntr)
            {
               containingCntrInst = candidateCntr;
               break;
            }
         }

         if ( null == containingCntrInst )
         {
            if ( logger.isLoggable(Level.FINER) )
               logger.logp(Level.FINER, className, "innerBackfill", "Cannot replace " + instanceName +
                  " in outbound map, no containing container instances are still present.");
            continue;
         }

         PrimInstName<PrimCntr> home = containingCntrInst.getInstName();

         if ( logger.isLoggable(Level.FINER) )
            logger.logp(Level.FINER, className, "innerBackfill", "Considering replacing " + instanceName +
               " on container instance " + home + " from original input map.");

         // And ask the system whether we can put it there now.
         //
         final boolean dontModifyStacks = true;
         final HowToPlaceAppl howTo = map.howCanApplBePlacedAboveCntrInstNewCntrs(applName, home, dontModifyStacks);
         if ( null != howTo)
         {
            if ( logger.isLoggable(Level.FINER) )
               logger.logp(Level.FINER, className, "innerBackfill", "Can replace " + instanceName +
                  " on container instance " + home + " in outbound map!");

            Pretext localPretext = new PretextApplImpl(map.getConfig().getNameFactories().getChangeIDCreator(), "PERFORMANCE", applName);

            // The new instance takes the original instance name.
            ApplInstance newInst = map.placeNewInstanceHere(howTo, instanceName, localPretext);
            if ( null == newInst )
            {
               if ( logger.isLoggable(Level.FINER) )
                  logger.logp( Level.FINER, className, "innerBackfill", "Failed in the attempt to replace " + instanceName + " on container instance " + home + " in outbound map.");
               continue;
            }
            // Carries the original instance's blind object over to the new instance.
            newInst.setBlindObject(nextInst.getBlindObject());

            // Accumulate the pretext into the pretexts class var.
            //
            if (localPretext.size() > 0)
               pretexts.add( localPretext );
         }
         else if ( logger.isLoggable(Level.FINER) )
             logger.logp( Level.FINER, className, "innerBackfill", "Cannot replace " + instanceName + " on container instance " + home + " in outbound map.");
      }
   }
}
