package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.artefacts.ApplGroupLongRunning;
import com.ibm.apc.placemap.artefacts.ApplGroupTransactional;
import com.ibm.apc.placemap.names.creators.NameCreators;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimGrup;
import com.ibm.ws.xd.placement.bizgrid.JobForPlacement;

import java.util.Comparator;

/**
 * Application group factory implementation
 */
public class ApplGroupFactory {

   /**
    * Transactional application group name prefix
    */
   private static final String TRN_APPL_GROUP_PREFIX = "TRN_GRUP";

   /**
    * Long running application group name prefix
    */
   private static final String LRJ_APPL_GROUP_PREFIX = "LRJ_GRUP";

   /**
    * Constructor
    */
   private ApplGroupFactory() {
      // Nothing to do.
   }

   /**
    * Create a transactional application group with default name
    * 
    * @return the corresponding transactional application group
    */
   public static ApplGroupTransactional createTransactional(final NameCreators nameCreator) {
      // The default name is generated from the transactional group prefix through the group name
      // creator.
      return ApplGroupFactory.createTransactional(nameCreator.getApplGroupNameCreator().getNewNameBasedUpon(TRN_APPL_GROUP_PREFIX));
   }

   /**
    * Create a transactional application group
    * 
    * @param name the application group name
    * @return the corresponding transactional application group
    */
   public static ApplGroupTransactional createTransactional(final NameCreators nameCreator, final String name) {
      return ApplGroupFactory.createTransactional(nameCreator.getApplGroupNameCreator().getName(name));
   }

   /**
    * Create a transactional application group
    * 
    * @param name the application group name
    * @return the corresponding transactional application group
    */
   public static ApplGroupTransactional createTransactional(final PrimName<PrimGrup> name) {
      return new ApplGroupTransactionalImpl(name);
   }

   /**
    * Create a zoned application group with a default name
    * 
    * @return the corresponding zoned application group
    */
   public static ApplGroupTransactional createZoned(final NameCreators nameCreator) {
      // Zoned groups also take their default names from the transactional group prefix, as black
      // box groups do, so all three kinds draw generated names from the same base.
      return ApplGroupFactory.createZoned(nameCreator.getApplGroupNameCreator().getNewNameBasedUpon(TRN_APPL_GROUP_PREFIX));
   }

   /**
    * Create a zoned application group
    * 
    * @param name the application group name
    * @return the corresponding zoned application group
    */
   public static ApplGroupTransactional createZoned(final NameCreators nameCreators, final String name) {
      // The string is turned into a group PrimName through the group name creator.
      return ApplGroupFactory.createZoned(nameCreators.getApplGroupNameCreator().getName(name));
   }

   /**
    * Create a zoned application group
    * 
    * @param name the application group name
    * @return the corresponding zoned application group
    */
   public static ApplGroupTransactional createZoned(final PrimName<PrimGrup> name) {
      // This returns a zoned implementation typed only as ApplGroupTransactional.
      return new ApplGroupZonedImpl(name);
   }

   /**
    * Create a black box application group with a default name
    * 
    * @return the corresponding black box application group
    */
   public static ApplGroupTransactional createBlackBox(final NameCreators nameCreator) {
      // The default name comes from the transactional group prefix, like transactional and zoned
      // groups.
      return ApplGroupFactory.createBlackBox(nameCreator.getApplGroupNameCreator().getNewNameBasedUpon(TRN_APPL_GROUP_PREFIX));
   }

   /**
    * Create a black box application group
    * 
    * @param name the application group name
    * @return the corresponding black box application group
    */
   public static ApplGroupTransactional createBlackBox(final NameCreators nameCreator, final String name) {
      return ApplGroupFactory.createBlackBox(nameCreator.getApplGroupNameCreator().getName(name));
   }

   /**
    * Create a black box application group
    * 
    * @param name the application group name
    * @return the corresponding black box application group
    */
   public static ApplGroupTransactional createBlackBox(final PrimName<PrimGrup> name) {
      // This returns a black box implementation typed only as ApplGroupTransactional.
      return new ApplGroupBlackBoxImpl(name);
   }

   /**
    * Create a long-running application group with a default name...
    * 
    * @return the corresponding long-running application group
    */
   public static ApplGroupLongRunning createLongRunning(final NameCreators nameCreators, final Comparator<JobForPlacement> jfpComparator,
                                                        final long ccl) {
      // The default name comes from the long-running group prefix, and ccl is passed on as the
      // control cycle length.
      return ApplGroupFactory.createLongRunning(nameCreators.getApplGroupNameCreator().getNewNameBasedUpon(LRJ_APPL_GROUP_PREFIX), jfpComparator, ccl);
   }

   /**
    * Create a long-running application group w/ the given name
    * 
    * @param name the application group name
    * @return the corresponding long-running application group
    */
   public static ApplGroupLongRunning createLongRunning(final NameCreators nameCreators, final String name,
                                                        final Comparator<JobForPlacement> jfpComparator, final long ccl) {
      // The string is turned into a group PrimName through the group name creator.
      return ApplGroupFactory.createLongRunning(nameCreators.getApplGroupNameCreator().getName(name), jfpComparator, ccl);
   }

   /**
    * Create a long-running application group
    * 
    * @param name the application group name
    * @return the corresponding long-running application group
    */
   public static ApplGroupLongRunning createLongRunning(final PrimName<PrimGrup> name, final Comparator<JobForPlacement> comparator, final long ccl) {
      // The comparator is stored as given and is used by getComparator for every member
      // comparison.
      return new ApplGroupLongRunningImpl(name, comparator, ccl);
   }

}
