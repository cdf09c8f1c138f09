package com.ibm.apc.brain.subscriber.impls;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.brain.subscriber.GroupSubscriber;
import com.ibm.apc.brain.subscriber.Subscriber;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * This subscriber maintains a list (or 'view') for an entire placemap of ApplGroups, sorted by
 * the utility of their topmost appls.
 */
public class GroupsSortedByUtility implements Subscriber, GroupSubscriber {
    protected final String name;
    protected PlaceMapInside map;


    /**
     * A class which can contain all the information we want to know about an ApplGroup in
     * order to sort those ApplGroups into an order we can then look at. The really important
     * methods and semantics are hashCode(), equals() and compareTo().
     */
    public static class UtilHelper implements Comparable<UtilHelper>{
        /** The name of the ApplGroup. */
        public final PrimName<PrimGrup> applGroupName;
        /** Convenience copy of the utility of the group's topmost appl. */
        public final float utility;
        /** Just a first-glance check if the utility is '-Infinity', used in {@link #compareTo}. */
        public final boolean utilityNegInf;

        public UtilHelper(ApplGroup applGroup, float utility) {
            this.applGroupName = applGroup.getName();
            this.utility = utility;
            // Only negative infinity is flagged. +Infinity sorts by the ordinary comparison.
            this.utilityNegInf = Float.isInfinite(utility) && utility < 0.0f;
        }

        /*******************************************************************************************
         * toString
         *
         * @return String [ApplGroup name] [utility]
         *******************************************************************************************/
        public String toString() {
            return applGroupName + "[utility=" + utility + "]";
        }

        /*******************************************************************************************
         * hashCode
         *******************************************************************************************/
        @Override
        public int hashCode() {
            // Hashing and equality use only the group name, so the HashMap finds a group's helper
            // whatever its utility.
            return applGroupName.hashCode();
        }


        /*******************************************************************************************
         * equals()
         *******************************************************************************************/
        @Override
        public boolean equals(Object o) {
            boolean ret;
            if (this == o) {
                ret = true;
            } else if (null==o || !(o instanceof UtilHelper) ) {
                ret = false;
            } else {
                PrimName<PrimGrup> oGroupName = ((UtilHelper) o).applGroupName;
                // this.applGroupName is taken to be non-null here.
                if (null != oGroupName && this.applGroupName.equals(oGroupName)) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
            return ret;
        }


        /***********************************************************************************************
         * compareTo
         *
         * Orders by ascending utility, with '-Infinity' first; equal utilities are ordered by
         * ApplGroup name.
         *
         ***********************************************************************************************/
        public int compareTo(UtilHelper o) {
            int ret;
            float diff;
            final float ZERO_DIFF = 0.0f;
            // Two helpers for the same group compare as 0 even when their utilities differ. This
            // keeps compareTo consistent with equals. The tree is still navigated by utility, so a
            // stale helper will not be found by a search built on a fresh utility.
            if (equals(o)) {
                diff = ZERO_DIFF;
            } else {
                // Handling -Infinity by flag keeps such groups first, and two of them fall through
                // to the name tie-break below.
                if (utilityNegInf && !o.utilityNegInf) {
                    diff = -1.0f;
                } else if (!utilityNegInf && o.utilityNegInf) {
                    diff = 1.0f;
                } else if (utilityNegInf && o.utilityNegInf) {
                    diff = ZERO_DIFF;
                } else {
                    // The == test covers equal infinities, whose difference would be NaN rather
                    // than 0.
                    diff = (utility == o.utility) ? ZERO_DIFF : utility - o.utility;
                }
                if (ZERO_DIFF == diff) {
                    // Different groups with equal utility are ordered by name. Otherwise the
                    // TreeMap would treat them as one key and drop one of them.
                    diff = applGroupName.compareTo(o.applGroupName);
                }
            }
            // Only the sign of the float is used. Casting it to int would turn a difference such
            // as 0.3f - 0.7f = -0.4f into 0 and merge two groups.
            if (diff < ZERO_DIFF) {
                ret = -1;
            } else if (diff > ZERO_DIFF) {
                ret = 1;
            } else {
                ret = 0;
            }
            return ret;
        }


    }  // end of UtilHelper class


    /**
     * setMap only raises this flag. Both maps are rebuilt lazily by the next notification or query
     * that checks it.
     */
    private   boolean needInitialising = false;

    /**
     * Both maps hold the same groups. inverseGrupsMap gives, for each group, the exact helper used
     * as its key in the tree. That helper is needed to remove the entry, because the tree is
     * ordered by the utility stored in it.
     */
    public final TreeMap<UtilHelper, PrimName<PrimGrup>> grupsInOrderOfExamination = GenericsHelpers.newTreeMap();
    public final Map<PrimName<PrimGrup>, UtilHelper> inverseGrupsMap = GenericsHelpers.newHashMap();


    public GroupsSortedByUtility(PlaceMapInside inMap, String inName) {
        name = inName;
        setMap(inMap);
    }


    public void setMap(PlaceMapInside inMap) {
        map = inMap;
        needInitialising = true;
    }


    /** {@inheritDoc} */
    @Override
    public void instPropertiesAboutToChange(ApplInstance appInst) {
    }


    /** {@inheritDoc} */
    @Override
    public void instPropertiesHaveChanged(ApplInstance appInst) {
        // A pending full rebuild already reflects this change, so the single-group update is
        // skipped.
        if (needInitialising) {
            initialise();
        } else {
            Appl appl = map.getAppl(appInst.getPrimName());
            PrimName<PrimGrup> applGroupName = appl.getApplGroupName();
            ApplGroupWrapper applGroup = map.getApplGroupWrapper(applGroupName);
            replaceOneGroup(applGroup, applGroupName);
        }
    }


    /**
     * Trashes all our 'old' data and rebuilds both maps from every group of the placemap.
     */
    private void initialise() {
        grupsInOrderOfExamination.clear();
        inverseGrupsMap.clear();
        Collection<ApplGroupWrapper> applGroupList = map.getApplGroupWrapperList();
        for (ApplGroupWrapper applGroup : applGroupList) {
            addOneGroup(applGroup, applGroup.getName());
        }
        needInitialising = false;
    }

    /**
     * One appl has changed. We know which one, so we can limit the surgery to just the part
     * of the treeMap which involves its group.
     */
    private void replaceOneGroup(ApplGroupWrapper applGroup, PrimName<PrimGrup> gName) {
        // The helper with the old utility must be taken from the inverse map first. A helper built
        // from the current utility would not locate the old entry in the tree.
        UtilHelper replaceInstr = inverseGrupsMap.remove(gName);
        if (null != replaceInstr) {
            grupsInOrderOfExamination.remove(replaceInstr);
        }
        // If the group now has no topmost appl, it stays out of both maps.
        addOneGroup(applGroup, gName);
    }

    /**
     * Adds the group to both maps, keyed by the utility of its topmost appl.
     */
    private void addOneGroup(ApplGroupWrapper applGroup, PrimName<PrimGrup> gName) {
        PrimName<PrimAppl> applName = applGroup.getTopmostAppl();
        if (null != applName) {
            float lowestUtility = applGroup.getUtility(applName);
            UtilHelper insertInstr = new UtilHelper(applGroup, lowestUtility);
            grupsInOrderOfExamination.put(insertInstr, gName);
            inverseGrupsMap.put(gName, insertInstr);
        } // else no topmost appl: the group is left out.
    } // end of addOneGroup()

    /*******************************************************************************************************************
     * int howManyApplGroups()
     *
     * Returns how many groups have feet in this treemap.
     * @return int
     *******************************************************************************************************************/
    public int howManyApplGroups() {
        if (needInitialising) {
            initialise();
        }
        return grupsInOrderOfExamination.size();
    }


    /**
     * Compares its list in a certain well-defined order against a node, returning the helper
     * of the first group in the list that is qualified to run on the node.
     *
     * @param cntr - The container which we're interested in whether to fit onto.
     * @return The helper of the first group that can run on this node, or null if there is none.
     */
       public UtilHelper getLowestUtilityOfPlaceableAppl(CntrInstance cntr) {
           if (needInitialising) {
               initialise();
           }

           UtilHelper ret = null;
           // Keys are visited in ascending utility with -Infinity first, so the first group that
           // can run on the node wins. Returns null if the tree is empty or no group fits.
           for (UtilHelper utilHelper : grupsInOrderOfExamination.keySet()) {
               ApplGroupWrapper applGroup = map.getApplGroupWrapper(utilHelper.applGroupName);
               if (applGroup.canRunOnNode(map, cntr)) {
                   ret = utilHelper;
                   break;
               }
           }
           return ret;
       }


    /*******************************************************************************************************************
     * getSubsName()
     *******************************************************************************************************************/
    @Override
    public String getSubsName() {
        return name;
    }


    /** {@inheritDoc} */
    @Override
    public void instAboutToBeCreated(ApplInstance appInst) {
        instPropertiesAboutToChange(appInst);
    }


    /** {@inheritDoc} */
    @Override
    public void instHasBeenCreated(ApplInstance appInst) {
        instPropertiesHaveChanged(appInst);
    }


    /** {@inheritDoc} */
    @Override
    public void instAboutToBeRemoved(ApplInstance appInst) {
        instPropertiesAboutToChange(appInst);
    }


    /** {@inheritDoc} */
    @Override
    public void instHasBeenRemoved(ApplInstance appInst) {
        instPropertiesHaveChanged(appInst);
    }


    /* (non-Javadoc)
     * @see com.ibm.apc.brain.subscriber.GroupSubscriber#getApplGroupList()
     */
    @Override
    public Collection<PrimName<PrimGrup>> getApplGroupList() {
        if (needInitialising) {
            initialise();
        }
        // TreeMap.values() is a live view in key order, so callers see later updates.
        return grupsInOrderOfExamination.values() ;
    }


    /** {@inheritDoc} */
    @Override
    public void instAboutToBeCreated(CntrInstance cntrInst) {
        // do nothing. Only interested in appls.
    }


    /** {@inheritDoc} */
    @Override
    public void instAboutToBeRemoved(CntrInstance cntrInst) {
        // do nothing. Only interested in appls.
    }


    /** {@inheritDoc} */
    @Override
    public void instHasBeenCreated(CntrInstance appInst) {
     // do nothing. Only interested in appls.
    }


    /** {@inheritDoc} */
    @Override
    public void instHasBeenRemoved(CntrInstance appInst) {
        // do nothing. Only interested in appls.
    }


    /** {@inheritDoc} */
    @Override
    public void instPropertiesAboutToChange(CntrInstance cntrInst) {
        // do nothing. Only interested in appls.
    }


    /** {@inheritDoc} */
    @Override
    public void instPropertiesHaveChanged(CntrInstance cntrInst) {
        // do nothing. Only interested in appls.
    }

}
