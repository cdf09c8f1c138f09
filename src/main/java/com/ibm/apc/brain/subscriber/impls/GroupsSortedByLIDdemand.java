package com.ibm.apc.brain.subscriber.impls;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.brain.subscriber.SmallestApplSubscriber;
import com.ibm.apc.brain.subscriber.Subscriber;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimGrup;

/**
 * This subscriber monitors the unsatisfied appls in all groups, and keeps track of the one
 * with the smallest driving LID demand.
 *
 */
public class GroupsSortedByLIDdemand implements Subscriber, SmallestApplSubscriber {
    protected final String name;
    protected PlaceMapInside map;

    /**
     * These three fields change together. With no unsatisfied appl in any group, the two names are
     * null and the demand is Float.MAX_VALUE.
     */
    private PrimName<PrimAppl>    smallestApplName       = null;
    private PrimName<PrimGrup>    groupWithSmallestAppl  = null;
    private float                 LIDofSmallestAppl      = Float.MAX_VALUE;


    /**
     * Builds the subscriber and scans all groups of the given map.
     */
    public GroupsSortedByLIDdemand(PlaceMapInside inMap, String inName) {
        name = inName;
        setMap(inMap);
    }


    public void setMap(PlaceMapInside inMap) {
        // Passing the map already held does nothing. The first non-null map given to the
        // constructor always triggers a full scan, because map starts as null.
        if (inMap != map) {
            map = inMap;
            rescanAllGroups();
        }
    }


    /** {@inheritDoc} */
    @Override
    public void instPropertiesAboutToChange(ApplInstance appInst) {
    }


    /** {@inheritDoc} */
    @Override
    public void instPropertiesHaveChanged(ApplInstance appInst) {
        // A full rescan is the default. Only the two incremental cases below clear it, so any case
        // they cannot settle is recomputed from every group.
        boolean mustRescanAll = true;
        PrimName<PrimAppl> applName = appInst.getPrimName();
        Appl appl = map.getAppl(applName);
        PrimName<PrimGrup> applGroupName = appl.getApplGroupName();
        ApplGroupWrapper applGroup = map.getApplGroupWrapper(applGroupName);
        // Null means the changed appl's group has no unsatisfied appl left. If that group held the
        // smallest, the record is stale, so it falls through to a full rescan.
        PrimName<PrimAppl> tempName = applGroup.getUnsatisfiedApplWithSmallestLIDdemand();
        if (null != tempName) {
            appl = map.getAppl(tempName);
            if (applGroupName.equals(groupWithSmallestAppl)) {
                // another appl of the nominated group may now be the smallest one; if the
                // nominated appl itself is still the group's smallest, everything is rescanned
                if (!tempName.equals(smallestApplName)) {
                    float lidThatIsNow = appl.getDemand(this.map.getExtantDemands().getDrivingLIDdemand());
                    // A demand larger than the recorded one cannot be trusted incrementally,
                    // because another group may lie between the two. Example: recorded 5, now 8,
                    // another group at 6; the rescan finds 6.
                    if (lidThatIsNow <= LIDofSmallestAppl) {
                        LIDofSmallestAppl = lidThatIsNow;
                        smallestApplName = tempName;
                        mustRescanAll = false;
                    }
                }
            } else {
                float previouslyKnown = appl.getDemand(this.map.getExtantDemands().getDrivingLIDdemand());
                // an appl of another group that is at least as small takes over.
                if (previouslyKnown <= LIDofSmallestAppl) {
                    groupWithSmallestAppl = applGroupName;
                    smallestApplName = tempName;
                    LIDofSmallestAppl = previouslyKnown;
                    mustRescanAll = false;
                }
            }
        }
        if (mustRescanAll) {
            rescanAllGroups();
        }
    }


    /**
     * Trashes all our 'old' data and recalculates it from every group.
     */
    private void rescanAllGroups() {
        smallestApplName = null;
        groupWithSmallestAppl = null;
        LIDofSmallestAppl = Float.MAX_VALUE;
        // Requires a non-null map. Groups whose getUnsatisfiedApplWithSmallestLIDdemand() returns
        // null are skipped.
        for (ApplGroupWrapper applGroup : map.getApplGroupWrapperList()) {
            PrimName<PrimAppl> tempName = applGroup.getUnsatisfiedApplWithSmallestLIDdemand();
            if (null != tempName)  {
                float lidNow = map.getAppl(tempName).getDemand(this.map.getExtantDemands().getDrivingLIDdemand());
                if (lidNow < LIDofSmallestAppl) {
                    smallestApplName = tempName;
                    groupWithSmallestAppl = applGroup.getName();
                    LIDofSmallestAppl = lidNow;
                }
            }
        }
    } // end of rescanAllGroups()


    /**
     * Returns the name of the unsatisfied appl with the smallest driving LID demand.
     *
     * @return The appl name, or null if there is none.
     */
    public PrimName<PrimAppl> getLIDsmallestApplInList() {
        // Null when no group has an unsatisfied appl.
        return smallestApplName;
    }

    /*******************************************************************************************************
     * getSubsName()
     *******************************************************************************************************/
    @Override
    public String getSubsName() {
        return name;
    }

    /** {@inheritDoc} */
    @Override
    public void instAboutToBeCreated(ApplInstance applInst) {
        instPropertiesAboutToChange(applInst);
    }

    /** {@inheritDoc} */
    @Override
    public void instHasBeenCreated(ApplInstance appInst) {
        // Creating or removing an instance is handled like a property change of that instance.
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
