package com.ibm.apc.brain.subscriber.impls;

import com.ibm.apc.brain.mapping.CapacityHelpers;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.brain.utility.GroupUtility;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.SortedSet;

/**
 * This class is responsible for listing all of the nodes in the PlaceMap in order
 * of the maximum utility of stopping that one must pay to start a new instance
 * of an Appl.  Using this, one can determine on which nodes there is heavy contention
 * to start a new instance of an Appl.
 * 
 * It allows the user to:
 *  1) search through the BLCI's and stop at the most desirable
 *  2) get the group of the best instance to stop on each BLCI
 *  3) determine whether any of the BLCIs have LD capacity
 */

public class BLCIsSortedByMaxStoppingUtility {
    protected PlaceMapInside map;
    
    /**
     * For each bottom-level node, the one unpinned instance per group picked to stop. It is filled
     * once in the constructor and not rebuilt by setMap.
     */
    final Map<PrimInstName<PrimCntr>, Map<PrimName<PrimGrup>, ApplInstance>> bestInstancePerGroupPerBLCI = GenericsHelpers.newHashMap();

    /**
     * Nodes whose effective LD capacity is above 0; reset by setMap and counted again as nodes are
     * re-added.
     */
    private int noBLCIsWithLDCap = 0;
    
    /**
     * Sort order, best first: with BLACK_BOX_VMS set, more available LD capacity; then a null
     * stopping utility; then the greater under GroupUtility.compareTo; then more LD capacity, more
     * LID capacity, and names ascending.
     */
    public static class MaxStoppingUtilityHelper implements Comparable<MaxStoppingUtilityHelper> {
        public final PrimInstName<PrimCntr> blciName;
        public final GroupUtility maxInstUtilityOfStopping;
        public final ApplGroup applGroup;
        public final float availableLIDcap;
        public final float availableLDcap;
        public final PlaceMapInside map;
        
        /**
         * applGroup receives the winning ApplGroupWrapper and, like maxInstUtilityOfStopping, is
         * null when the node has no unpinned instance.
         */
        public MaxStoppingUtilityHelper(PrimInstName<PrimCntr> blciName, ApplGroup applGroup, GroupUtility maxInstUtilityOfStopping, float availableLDcap, float availableLIDcap, PlaceMapInside map) {
            this.blciName = blciName;
            this.applGroup = applGroup;
            this.maxInstUtilityOfStopping = maxInstUtilityOfStopping;
            this.availableLDcap = availableLDcap;
            this.availableLIDcap = availableLIDcap;
            this.map = map;
        }
        
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.blciName);
            builder.append(" [maxInstUtilityOfStopping=");
            builder.append(this.maxInstUtilityOfStopping);
            builder.append("]");
            return builder.toString();
        }

        public int hashCode() {
            return blciName.hashCode();
        }

        public boolean equals(Object o) {
            boolean retVal;

            if ((o == null) || !(o instanceof MaxStoppingUtilityHelper)) {
                retVal = false;
            }
            else {
                MaxStoppingUtilityHelper data = (MaxStoppingUtilityHelper) o;
                if ((data.blciName != null) && this.blciName.equals(data.blciName)) {
                    retVal = true;
                }
                else {
                    retVal = false;
                }
            }
            return retVal;
        }

        public int compareTo(MaxStoppingUtilityHelper o) {
            float diff = 0.0f;

            if (this.equals(o)) {
                diff = 0.0f;
            }
            else {
                // LD capacity is the primary key only in black-box mode; otherwise diff stays 0
                // and the utility decides.
                if (this.map.getConfig().BLACK_BOX_VMS().getValue()) {
                    diff = availableLDcap - o.availableLDcap;
                }
                if (0.0f == diff) {                                                                                     
                    // A null utility means nothing needs stopping on that node; diff 1.0 becomes
                    // -1 below, so it sorts ahead of any node with a utility.
                    if (null == this.maxInstUtilityOfStopping) {
                        if (null == o.maxInstUtilityOfStopping) diff = 0.0f;
                        else diff = 1.0f;
                    } else {
                        if (null == o.maxInstUtilityOfStopping) diff = -1.0f;
                        else diff = this.maxInstUtilityOfStopping.compareTo(o.maxInstUtilityOfStopping);
                    }
                    if (0.0f == diff) {
                        diff = availableLDcap - o.availableLDcap;
                        if (0.0f == diff) {
                            diff = availableLIDcap - o.availableLIDcap;
                            // The name operands are reversed and the result is negated below, so
                            // names end up ascending.
                            if (0.0f == diff) {
                                // guarantees that two things are not equal.
                                diff =  o.blciName.compareTo(this.blciName);
                            }
                        }
                    }
                }
            }
            // diff is negated into the result, so the larger value sorts first: LD capacity 8
            // against 3 gives diff 5 and returns -1.
            if (diff < 0) return 1;
            else if (diff > 0) return -1;
            else return 0;
        }
    }

    /**
     * Not final, because setMap swaps in a freshly built set instead of editing this one while
     * iterating it.
     */
    private SortedSet<MaxStoppingUtilityHelper> blcisInOrderOfExamination = GenericsHelpers.newTreeSet();

    /**
     * Orders candidate instances so the one to stop comes first. It is an inner class so that it
     * reads the current map field.
     */
    private class MyComparator implements Comparator<ApplInstance>, Serializable {
        private static final long serialVersionUID = 8434185674502366167L;

        public int compare(ApplInstance o1, ApplInstance o2) {
            int retVal = 0;
            
            // Same Appl: lower driving LD demand first, then instance name.
            if (o1.getPrimName().equals(o2.getPrimName())) {
                float demand1 = o1.getDemand(map.getExtantDemands().getDrivingLDdemand());
                float demand2 = o2.getDemand(map.getExtantDemands().getDrivingLDdemand());
                float diff = demand1 - demand2;
                if (diff < 0) retVal = -1;
                else if (diff > 0) retVal = 1;
                else {
                    retVal = o1.getInstName().compareTo(o2.getInstName());
                }
            } else {
                // Different Appls: within one group, the group's Appl comparator decides, negated;
                // across groups, the group name decides. The constructor only compares instances
                // of one group.
                Appl appl1 = map.getAppl(o1.getPrimName());
                Appl appl2 = map.getAppl(o2.getPrimName());
                PrimName<PrimGrup> applGroup1 = appl1.getApplGroupName();
                PrimName<PrimGrup> applGroup2 = appl2.getApplGroupName();
                
                if (applGroup1.equals(applGroup2)) {
                    Comparator<Appl> instTypeComparator = map.getApplGroup(appl1.getApplGroupName()).getComparator();
                    retVal = -instTypeComparator.compare(appl1, appl2);
                } else {
                    retVal = applGroup1.compareTo(applGroup2);
                }
            }
            return retVal;
        }
        
    }
    /**
     * Constructor, first thing to call.
     * @param map
     */
    public BLCIsSortedByMaxStoppingUtility(PlaceMapInside map) {
        // map must be set before the loop, because MyComparator reads it.
        this.map = map;

        Comparator<ApplInstance> comparator = new MyComparator();
        
        for (CntrInstance bottomLevelCntrInstance : map.getCntrInstBottomList()) {
            /**
             * Only find the instance per Appl Group that should be stopped
             */
            Map<PrimName<PrimGrup>, ApplInstance> bestFoundApplInstPerGroup = GenericsHelpers.newLinkedHashMap();
            for (ApplInstance applInst : map.getApplInstsAboveCntrInst(bottomLevelCntrInstance)) {
                // Pinned instances are never candidates; a node with only pinned instances gets an
                // empty map.
                if (applInst.isPinned()) continue;
                PrimName<PrimGrup> applGroup = map.getAppl(applInst.getPrimName()).getApplGroupName();
                if (bestFoundApplInstPerGroup.containsKey(applGroup)) {
                    ApplInstance bestSoFar = bestFoundApplInstPerGroup.get(applGroup);
                    // Strictly less, so on a tie the instance seen first is kept.
                    if (comparator.compare(applInst, bestSoFar) < 0) {
                        bestFoundApplInstPerGroup.put(applGroup, applInst);
                    } 
                } else {
                    bestFoundApplInstPerGroup.put(applGroup, applInst);
                }
            }
            // Every bottom-level node gets an entry, including ignored ones, so later lookups by
            // node name find a map.
            bestInstancePerGroupPerBLCI.put(bottomLevelCntrInstance.getInstName(), bestFoundApplInstPerGroup);
        }
        
        for (CntrInstance bottomLevelCntrInstance : map.getCntrInstBottomList()) {
            if (shouldThisBLCIBeAdded(bottomLevelCntrInstance)) {
                blciAfterHelper(bottomLevelCntrInstance, blcisInOrderOfExamination);
            }
        }
    }
    
    /**
     * It is occasionally necessary that this class be ready to consider a new
     * PlaceMap.  This does not recreate all the support data structures.  This
     * may be harmful if the nodes, Appls, and instances change, particularly
     * if they change their attributes.
     * 
     * @param map
     */
    public void setMap(PlaceMapInside map) {
        this.map = map;
        noBLCIsWithLDCap = 0;

        SortedSet<MaxStoppingUtilityHelper> newBlcisInOrderOfExamination = GenericsHelpers.newTreeSet();
        // Only nodes still in the set are revisited, so nodes taken by removeFirst or removeLast,
        // or dropped earlier, do not come back.
        for (MaxStoppingUtilityHelper helper : blcisInOrderOfExamination) {
            CntrInstance blci = map.getCntrInst(helper.blciName);
            if (shouldThisBLCIBeAdded(blci)) {
                blciAfterHelper(blci, newBlcisInOrderOfExamination);
            }
        }
        
        blcisInOrderOfExamination = newBlcisInOrderOfExamination;
    }
    
    /**
     * Gets the maximum stopping utility available on that BLCI and adds it to the bucket
     * @param blci
     * @param bucket
     */
    private Collection<MaxStoppingUtilityHelper> blciAfterHelper(CntrInstance blci, Collection<MaxStoppingUtilityHelper> bucket) {
        // Stays null, as does applGroupWrapper, when the node has no unpinned instance.
        GroupUtility maxUtilityOfStartingAppl = null;
        ApplGroupWrapper applGroupWrapper = null;
        Map<PrimName<PrimGrup>, ApplInstance> applInstsInGroups = bestInstancePerGroupPerBLCI.get(blci.getInstName());

        for (ApplInstance applInst : applInstsInGroups.values()) {
            GroupUtility newMax = null;
            Appl local = map.getAppl(applInst.getPrimName());
            ApplGroupWrapper localApplGroupWrapper = map.getApplGroupWrapper(local.getApplGroupName());
            newMax = localApplGroupWrapper.getUtilityOfStopping(applInst);

            // Only a strictly better utility wins, so on equal utilities the earlier group in map
            // order is kept.
            if ((null == maxUtilityOfStartingAppl) || (newMax.isBetterThan(maxUtilityOfStartingAppl))) {
                maxUtilityOfStartingAppl = newMax;
                applGroupWrapper = localApplGroupWrapper;
            }
        }

        float availableLDcap = CapacityHelpers.getEffectiveAvailableCapacityForVirt(map.getPlaceMap(), blci, map.getExtantDemands().getDrivingLDdemand());
        float availableLIDcap = CapacityHelpers.getEffectiveAvailableCapacity(map.getPlaceMap(), blci, map.getExtantDemands().getDrivingLIDdemand());
        // Only strictly positive capacity counts toward hasBLCIsWithLDCapacity.
        if (availableLDcap > 0) noBLCIsWithLDCap++;
        // compareTo returns 0 only for the same node name, so each node appears at most once.
        bucket.add(new MaxStoppingUtilityHelper(blci.getInstName(), applGroupWrapper, maxUtilityOfStartingAppl, availableLDcap, availableLIDcap, map));
        return bucket;
    }
    /**
     * Allows you to know whether any of the BLCIs have LD capacity.
     */
    public boolean hasBLCIsWithLDCapacity() {
        return 0 < noBLCIsWithLDCap;
    }

    /**
     * Returns the first UtilityHelper in sort order, or null if there is none.
     * It is removed from the set.
     */
    public MaxStoppingUtilityHelper removeFirst() {
        MaxStoppingUtilityHelper retVal;

        retVal = blcisInOrderOfExamination.isEmpty() ? null : blcisInOrderOfExamination.first();
        if (null != retVal) {
            blcisInOrderOfExamination.remove(retVal);
        }
        return retVal;
    }
    /**
     * Determine whether one should place a particular node on the list of those to be
     * considered to host new instances.  Nodes that are ignored should not be candidates
     * for stopping and starting.
     * 
     * @param bottomLevelCntrInstance
     */
    protected boolean shouldThisBLCIBeAdded(CntrInstance bottomLevelCntrInstance) {
        boolean retVal = false;
        // This is called from the constructor, so an override runs before a subclass's fields are
        // set.
        if (!map.isIgnored(bottomLevelCntrInstance.getInstName())) retVal = true;
        return  retVal;
    }
    /**
     * Returns the last UtilityHelper in sort order, or null if there is none.
     * It is removed from the set.
     */
    public MaxStoppingUtilityHelper removeLast() {
        MaxStoppingUtilityHelper retVal;

        retVal = blcisInOrderOfExamination.isEmpty() ? null : blcisInOrderOfExamination.last();
        if (null != retVal) {
            blcisInOrderOfExamination.remove(retVal);
        }
        return retVal;
    }
    /**
     * Returns how many different nodes are in the list
     */
    public int size() {
        return blcisInOrderOfExamination.size(); 
    }
}
