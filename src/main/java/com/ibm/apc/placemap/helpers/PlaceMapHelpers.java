/*
 * Static helpers over a PlaceMap: they group cntr instance names into numbered levels, turn
 * collections of names into the matching artefact objects, and compare two maps instance by
 * instance. The level builders start from the map's bottom cntr instances and repeatedly gather
 * the names that the map lists under the previous level's instances. The comparison walks the appl
 * instances of both maps, then the cntr instances, and pairs them by inst name. Per-pair checks of
 * prim name, containing cntr inst and, optionally, demands go to private helpers. All compare
 * methods share one convention: a null message collection means stop at the first difference and
 * return false, while a non-null one gets a message for each difference and the walk goes on.
 */
package com.ibm.apc.placemap.helpers;

import com.ibm.apc.helpers.CollectionMunger;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.util.Collection;
import java.util.Map;

public class PlaceMapHelpers {

    // No-one should have a reference to one of these!
    private PlaceMapHelpers() {
        // static methods only
    }


    /**
     * Level 0 holds the names from getCntrInstBottomList, and each next level holds the names that
     * getCntrInstNamesInCntrInstName reports for the previous level's instances.
     */
    public static Map<Integer, Collection<PrimInstName<PrimCntr>>> getCntrInstStackMap( final PlaceMap placeMap ) {
        // The linked map keeps levels in insertion order, so iterating its values yields level 0
        // first, then 1, and so on; getCntrInstStackMapPancake relies on that.
        final Map<Integer, Collection<PrimInstName<PrimCntr>>> cntrInstNamesByLevel = GenericsHelpers.newLinkedHashMap();

        // Levels are added until the running total of placed names reaches the map's full cntr
        // inst count. For example, 1 bottom inst, 2 under it and 3 under those gives totals 1, 3,
        // 6, stopping after level 2 when the list holds 6.
        final int cntrInstCount = placeMap.getCntrInstList().size();
        int cntrInstNamesCountSoFar = 0;
        int levelNum = 0;
        final Collection<CntrInstance> baseCntrInsts = placeMap.getCntrInstBottomList();
        // With no bottom instances not even level 0 is created, and the map comes back empty.
        if (baseCntrInsts.size() > 0) {
            Collection<PrimInstName<PrimCntr>> nextCntrInstNames = GenericsHelpers.newArrayList();
            for (CntrInstance baseCntrInst : baseCntrInsts) {
                nextCntrInstNames.add( baseCntrInst.getInstName() );
            }
            cntrInstNamesByLevel.put( levelNum, nextCntrInstNames );

            // Level 0 is counted before the loop, so a map whose instances are all bottom ones
            // returns just level 0 and the loop body never runs.
            cntrInstNamesCountSoFar += nextCntrInstNames.size();
            for ( ; cntrInstNamesCountSoFar < cntrInstCount; ) {
                // Each pass reads the level just stored under levelNum and stores its result under
                // the pre-incremented number, so level keys run contiguously from 0.
                nextCntrInstNames = getAllCntrInstNamesInCntrInstNames( placeMap,
                                                                        cntrInstNamesByLevel.get( levelNum ) );
                cntrInstNamesByLevel.put( ++levelNum, nextCntrInstNames );
                cntrInstNamesCountSoFar += nextCntrInstNames.size();
            }
        }

        return cntrInstNamesByLevel;

    }

    /**
     * Flattens the levelled map into a single entry under key 0, listing level 0's names, then
     * level 1's, and so on. Key 0 is always present and holds an empty list when there are no
     * bottom instances.
     */
    public static Map<Integer, Collection<PrimInstName<PrimCntr>>> getCntrInstStackMapPancake( final PlaceMap placeMap ) {
        final Map<Integer, Collection<PrimInstName<PrimCntr>>> cntrInstNamesByLevel = GenericsHelpers.newLinkedHashMap();

        final Collection<PrimInstName<PrimCntr>> allCntrInstNames = GenericsHelpers.newArrayList();

        // Each level's names are appended as they are, and the list does not remove a name that
        // appears on more than one level.
        for (Collection<PrimInstName<PrimCntr>> levelCntrInstNames : getCntrInstStackMap( placeMap ).values()) {
            allCntrInstNames.addAll( levelCntrInstNames );
        }

        cntrInstNamesByLevel.put( 0, allCntrInstNames );

        return cntrInstNamesByLevel;

    }


    /**
     * Turns each appl name into the Appl that placeMap.getAppl returns for it, supplying that
     * lookup as the per-item CollectionMunge to GenericsHelpers.newCollectionMunger.
     */
    public static Collection<Appl> convertApplNamesToAppls( final PlaceMap placeMap,
                                                            final Collection<PrimName<PrimAppl>> applNames ) {
        return GenericsHelpers.newCollectionMunger( applNames,
                                                    new CollectionMunger.CollectionMunge<Appl,PrimName<PrimAppl>>(){
                                                        public Appl mungeOneItem( PrimName<PrimAppl> name  ) {
                                                            return placeMap.getAppl( name );
                                                        }
                                                    });
    }

    /**
     * Same pattern as convertApplNamesToAppls, looking each name up with placeMap.getCntr.
     */
    public static Collection<Cntr> convertCntrNamesToCntrs( final PlaceMap placeMap,
                                                            final Collection<PrimName<PrimCntr>> cntrNames ) {
         return GenericsHelpers.newCollectionMunger( cntrNames,
                                                     new CollectionMunger.CollectionMunge<Cntr,PrimName<PrimCntr>>(){
                                                         public Cntr mungeOneItem( PrimName<PrimCntr> name  ) {
                                                             return placeMap.getCntr( name );
                                                         }
                                                     });
     }

    /**
     * Same pattern, looking each group name up with placeMap.getApplGroup.
     */
    public static Collection<ApplGroup> convertApplGroupNamesToApplGroups( final PlaceMap placeMap,
                                                                           final Collection<PrimName<PrimGrup>> applGroupNames ) {
         return GenericsHelpers.newCollectionMunger( applGroupNames,
                                                     new CollectionMunger.CollectionMunge<ApplGroup,PrimName<PrimGrup>>(){
                                                         public ApplGroup mungeOneItem( PrimName<PrimGrup> name  ) {
                                                             return placeMap.getApplGroup( name );
                                                         }
                                                     });
     }

    /**
     * Same pattern, looking each inst name up with placeMap.getApplInst.
     */
    public static Collection<ApplInstance> convertApplInstNamesToApplInsts( final PlaceMap placeMap,
                                                                            final Collection<PrimInstName<PrimAppl>> applInstNames ) {
        return GenericsHelpers.newCollectionMunger( applInstNames,
                                                    new CollectionMunger.CollectionMunge<ApplInstance,PrimInstName<PrimAppl>>(){
                                                        public ApplInstance mungeOneItem( PrimInstName<PrimAppl> name  ) {
                                                            return placeMap.getApplInst( name );
                                                        }
                                                    });
    }

    /**
     * Same pattern, looking each inst name up with placeMap.getCntrInst.
     */
    public static Collection<CntrInstance> convertCntrInstNamesToCntrInsts( final PlaceMap placeMap,
                                                                            final Collection<PrimInstName<PrimCntr>> cntrInstNames ) {
        return GenericsHelpers.newCollectionMunger( cntrInstNames,
                                                    new CollectionMunger.CollectionMunge<CntrInstance,PrimInstName<PrimCntr>>(){
                                                        public CntrInstance mungeOneItem( PrimInstName<PrimCntr> name  ) {
                                                            return placeMap.getCntrInst( name );
                                                        }
                                                    });
    }


    /**
     * Merges all value collections of the map that getCntrInstNamesInCntrInstName returns for each
     * given name; that map's keys are not used.
     */
    private static Collection<PrimInstName<PrimCntr>> getAllCntrInstNamesInCntrInstNames( final PlaceMap  placeMap,
                                                                                          final Collection<PrimInstName<PrimCntr>> cntrInstNames ) {
        // The linked set drops a name reached twice and keeps first-seen order, so one level never
        // lists the same inst twice.
        final Collection<PrimInstName<PrimCntr>> nextCntrInstNames = GenericsHelpers.newLinkedHashSet();
        for (PrimInstName<PrimCntr> currCntrInstName : cntrInstNames) {
            // Collapse the cntrInst's children into a single Collection of instNames for this level.
            final Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> cntrInstNamesInCurrCntrInst = placeMap.getCntrInstNamesInCntrInstName( currCntrInstName );
            for (Collection<PrimInstName<PrimCntr>> currCntrInstNames : cntrInstNamesInCurrCntrInst.values()) {
                nextCntrInstNames.addAll( currCntrInstNames );
            }
        }
        return nextCntrInstNames;
    }

    /**
     * @param map1    the first map
     * @param map1Loc the label of the first map in messages
     * @param map2    the second map
     * @param map2Loc the label of the second map in messages
     * @param includeDemands whether demands are compared as well
     * @param differenceReportMsgs collects the differences found, or null to stop at the first one
     * @return whether they're the same or not
     */
    public static boolean comparePlaceMaps(final PlaceMap map1, final String map1Loc,
                                           final PlaceMap map2, final String map2Loc,
                                           final boolean includeDemands,
                                           final Collection<String> differenceReportMsgs ) {
        // The same object needs no walk of its lists and is equal to itself.
        if( map1 == map2 ) {
            return true;
        }

        // returnVal only ever changes to false. With a message collection, every later check still
        // runs, so all differences get reported.
        boolean returnVal = true; // `til proven otherwise

        // Steam through map1's list
        // Keep a set of the appl inst names found in both maps
        final Collection<PrimInstName<PrimAppl>> foundInBoth = GenericsHelpers.newHashSet();
        // First pass: each appl inst of map1 is looked up by inst name in map2. Matched names go
        // into foundInBoth, so the second pass neither compares nor reports them again.
        for (ApplInstance applInst1 : map1.getApplInstList()) {
            final PrimInstName<PrimAppl> applInstName = applInst1.getInstName();
            final ApplInstance applInst2 = map2.getApplInst( applInstName );

            // Always return on instance miss
            if (null == applInst2) {
                returnVal = false;
                // A null message collection means the caller wants only the boolean, so the first
                // difference ends the whole comparison.
                if (null == differenceReportMsgs) {
                    return returnVal;
                }
                // With map1Loc before and map2Loc after, this reads: 'before' contains appl inst
                // 'a1', 'after' does not.
                differenceReportMsgs.add( "'" + map1Loc + "' contains appl inst '" + applInstName + "', '" + map2Loc + "' does not." );
                // An instance without a partner cannot be compared field by field, so the loop
                // moves on to the next instance.
                continue;
            }

            foundInBoth.add( applInstName );

            // Field differences for the pair are added to the same message collection by
            // compareApplInsts.
            if (!compareApplInsts( applInst1, map1Loc, applInst2, map2Loc, includeDemands, differenceReportMsgs)) {
                returnVal = false;
                if (null == differenceReportMsgs) {
                    return returnVal;
                }
            }
        }

        // Now for map2
        for (ApplInstance applInst2 : map2.getApplInstList()) {
            final PrimInstName<PrimAppl> applInstName = applInst2.getInstName();
            // Names paired in the first pass were already compared; only map2 names left unpaired
            // there go on.
            if (foundInBoth.contains( applInstName )) {
                continue;
            }

            // This applInst is not in both maps, so report an error no matter what
            final ApplInstance applInst1 = map1.getApplInst( applInstName );

            // Always return on instance miss
            if (null == applInst1) {
                returnVal = false;
                if (null == differenceReportMsgs) {
                    return returnVal;
                }
                // The roles swap here: map2's label comes first in the message because the
                // instance exists only in map2.
                differenceReportMsgs.add( "'" + map2Loc + "' contains appl inst '" + applInstName + "', '" + map1Loc + "' does not." );
                continue;
            }

            // Recording the name means a later entry in map2's list with the same inst name is
            // skipped.
            foundInBoth.add( applInstName );

            if (!compareApplInsts( applInst1, map1Loc, applInst2, map2Loc, includeDemands, differenceReportMsgs)) {
                returnVal = false;
                if (null == differenceReportMsgs) {
                    return returnVal;
                }
            }
        }


        // Cntr insts get the same two-pass treatment with their own set of found names, tracked
        // apart from the appl inst names.
        final Collection<PrimInstName<PrimCntr>> foundInBothCntr = GenericsHelpers.newHashSet();
        for (CntrInstance cntrInst1 : map1.getCntrInstList()) {
            final PrimInstName<PrimCntr> cntrInstName = cntrInst1.getInstName();
            final CntrInstance cntrInst2 = map2.getCntrInst( cntrInstName );

            // Always return on instance miss
            if (null == cntrInst2) {
                returnVal = false;
                if (null == differenceReportMsgs) {
                    return returnVal;
                }
                differenceReportMsgs.add( "'" + map1Loc + "' contains cntr inst '" + cntrInstName + "', '" + map2Loc + "' does not." );
                continue;
            }

            foundInBothCntr.add( cntrInstName );

            if (!compareCntrInsts( cntrInst1, map1Loc, cntrInst2, map2Loc, includeDemands, differenceReportMsgs)) {
                returnVal = false;
                if (null == differenceReportMsgs) {
                    return returnVal;
                }
            }
        }

        // Now for map2cntr
        for (CntrInstance cntrInst2 : map2.getCntrInstList()) {
            final PrimInstName<PrimCntr> cntrInstName = cntrInst2.getInstName();
            // As with appl insts, names already paired from map1's list are skipped.
            if (foundInBothCntr.contains( cntrInstName )) {
                continue;
            }

            // This one cntrInst is not in both maps, so report an error no matter what
            final CntrInstance cntrInst1 = map1.getCntrInst( cntrInstName );

            // Always return on instance miss
            if (null == cntrInst1) {
                returnVal = false;
                if (null == differenceReportMsgs) {
                    return returnVal;
                }
                differenceReportMsgs.add( "'" + map2Loc + "' contains cntr inst '" + cntrInstName + "', '" + map1Loc + "' does not." );
                continue;
            }

            foundInBothCntr.add( cntrInstName );

            if (!compareCntrInsts( cntrInst1, map1Loc, cntrInst2, map2Loc, includeDemands, differenceReportMsgs)) {
                returnVal = false;
                if (null == differenceReportMsgs) {
                    return returnVal;
                }
            }
        }

        // True only when every instance in both maps found a partner and every pair compared
        // equal. The Appl and Cntr definitions themselves are not compared.
        return returnVal;
    }

    /**
     * Checks one pair of appl insts that share an inst name: their prim names, their containing
     * cntr inst names and, when includeDemands is set, their demands.
     */
    private static boolean compareApplInsts( final ApplInstance ai1,
                                             final String     ai1Loc,
                                             final ApplInstance ai2,
                                             final String     ai2Loc,
                                             final boolean includeDemands,
                                             final Collection<String> differenceReportMsgs ) {
        boolean returnVal = true; // `til proven otherwise

        final PrimInstName<PrimAppl> primInstName1 = ai1.getInstName();
        // Prefixed to every message for this pair; for an inst printed as a1 it reads applInst
        // 'a1': .
        final String header = "applInst '" + primInstName1 + "': ";

        final PrimName<PrimAppl> primName1 = ai1.getPrimName();
        final PrimName<PrimAppl> primName2 = ai2.getPrimName();
        // Prim names are compared with equals, so two distinct name objects with equal values
        // count as the same.
        if( ! primName1.equals( primName2 ) ) {
            returnVal = false;
            if (null == differenceReportMsgs) {
                return returnVal;
            }
            differenceReportMsgs.add( header + "'" + ai1Loc + "' has applName '" + primName1 + "', '" + ai2Loc + "' has applName '" + primName2 + "'." );
        }

        final PrimInstName<PrimCntr> myContainingCntrInstName1 = ai1.getContainingInstName();
        final PrimInstName<PrimCntr> containingCntrInstName2 = ai2.getContainingInstName();
        if( ! myContainingCntrInstName1.equals( containingCntrInstName2 ) ) {
            returnVal = false;
            if (null == differenceReportMsgs) {
                return returnVal;
            }
            differenceReportMsgs.add( header + "'" + ai1Loc + "' has containing cntrInstName '" + myContainingCntrInstName1 + "', '" + ai2Loc + "' has containing cntrInstName '" + containingCntrInstName2 + "'." );
        }

        // compareDemands adds its own messages under this header and returns early itself when no
        // collection is given, so only its result is folded in here.
        if (includeDemands) {
            if (!compareDemands( ai1.getDemands(), ai1Loc, ai2.getDemands(), ai2Loc, header, differenceReportMsgs)) {
                returnVal = false;
            }
        }

        return returnVal;
    }

    /**
     * Same checks as compareApplInsts, for a pair of cntr insts with the same inst name, except
     * that the containing names may be null.
     */
    private static boolean compareCntrInsts( final CntrInstance ci1,
                                             final String       ci1Loc,
                                             final CntrInstance ci2,
                                             final String       ci2Loc,
                                             final boolean includeDemands,
                                             final Collection<String> differenceReportMsgs ) {
        boolean returnVal = true; // `til proven otherwise

        final PrimInstName<PrimCntr> primInstName1 = ci1.getInstName();
        final String header = "cntrInst '" + primInstName1 + ": ";

        final PrimName<PrimCntr> primName1 = ci1.getPrimName();
        final PrimName<PrimCntr> primName2 = ci2.getPrimName();
        if( ! primName1.equals( primName2 ) ) {
            returnVal = false;
            if (null == differenceReportMsgs) {
                return returnVal;
            }
            differenceReportMsgs.add( header + "'" + ci1Loc + "' has cntrName '" + primName1 + "', '" + ci2Loc + "' has cntrName '" + primName2 + "'." );
        }

        final PrimInstName<PrimCntr> myContainingCntrInstName1 = ci1.getContainingInstName();
        final PrimInstName<PrimCntr> containingCntrInstName2 = ci2.getContainingInstName();
        // Containing names count as equal when both are null or both are equal. They differ when
        // exactly one is null or the two are unequal. The first-null case is caught before equals
        // is reached, so null against c1 is reported and null against null is not.
        if (( (null != myContainingCntrInstName1) || (null != containingCntrInstName2) )
            && ( (null == myContainingCntrInstName1 && (null != containingCntrInstName2))
                 || ( ! myContainingCntrInstName1.equals( containingCntrInstName2 ) ) ) ) {
            returnVal = false;
            if (null == differenceReportMsgs) {
                return returnVal;
            }
            differenceReportMsgs.add( header + "'" + ci1Loc + "' has containing cntrInstName '" + myContainingCntrInstName1 + "', '" + ci2Loc + "' has containing cntrInstName '" + containingCntrInstName2 + "'." );
        }

        if (includeDemands) {
            if (!compareDemands( ci1.getDemands(), ci1Loc, ci2.getDemands(), ci2Loc, header, differenceReportMsgs)) {
                returnVal = false;
            }
        }

        return returnVal;
    }

    /**
     * Compares two demand sets in two passes. First, each demand present in demands1 is read back
     * from demands2; then each demand of demands2 not yet seen is read back from demands1.
     */
    private static boolean compareDemands( final Demands demands1,
                                           final String      demand1Loc,
                                           final Demands demands2,
                                           final String      demand2Loc,
                                           final String      header,
                                           final Collection<String> differenceReportMsgs ) {
        boolean returnVal = true; // `til proven otherwise

        // Holds demands already compared, so each is checked and reported at most once across both
        // passes.
        final Collection<Demand> frozenLHSdemands = GenericsHelpers.newHashSet();

        for (Map.Entry<Demand, Float> demand1 : demands1.entryIterable()) {
            final Demand demand = demand1.getKey();
            if (frozenLHSdemands.contains( demand )) {
                // If we've already done it then skip it - we can only do it once!
                continue;
            } // else...
            final float demand1value = demand1.getValue();
            // getDemand yields 0f for an inactive demand. So a demand set to 0 on one side and
            // absent on the other counts as equal, while 2.5 against absent is reported as 2.5
            // against 0.0.
            final float demand2value = demands2.getDemand( demand );
            // The float comparison is exact with no tolerance, so values that differ only in the
            // last bit are reported.
            if (demand1value != demand2value) {
                returnVal = false;
                if (null == differenceReportMsgs) {
                    return returnVal;
                }
                differenceReportMsgs.add( header + "'" + demand1Loc + "' has demand '" + demand + "' set to '" + demand1value + "', '" + demand2Loc + "' has it set to '" + demand2value + "'." );
            }
            frozenLHSdemands.add( demand );
        }

        // Run through demands2 for any demands not already checked above.
        for (Map.Entry<Demand, Float> demand2 : demands2.entryIterable()) {

            final Demand demand = demand2.getKey();
            if (frozenLHSdemands.contains( demand )) {
                // If we've already done it then skip it - we can only do it once!
                continue;
            } // else...
            
            // Only demands present in demands2 but never reached in the first pass arrive here, so
            // demand1value is usually the 0f default for an inactive demand.
            final float demand2value = demand2.getValue();
            final float demand1value = demands1.getDemand( demand );
            if (demand1value != demand2value) {
                // Found an unchecked difference
                returnVal = false;
                if (null == differenceReportMsgs) {
                    // Leaving the loop with returnVal false gives the same result as returning
                    // early in the first pass.
                    break;
                }
                differenceReportMsgs.add( header + "'" + demand1Loc + "' has demand '" + demand + "' set to '" + demand1value + "', '" + demand2Loc + "' has it set to '" + demand2value + "'." );
            }
            // Marking the demand keeps a repeated entry from demands2's iterable from being
            // compared again.
            frozenLHSdemands.add( demand );
        }

        return returnVal;
    }

}
