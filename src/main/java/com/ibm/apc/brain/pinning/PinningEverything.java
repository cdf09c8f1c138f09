package com.ibm.apc.brain.pinning;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.utility.GroupUtility;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;

import java.util.List;

/**
 * This is a dumb implementation of the Pinning interface. When invoked it returns each and every
 * instance of the relevant node as pinned, and there will be no instances in the
 * getUnpinnedInstancesList API call. Stopping any instance is given a utility of negative
 * infinity.<br>
 * 
 */
public class PinningEverything implements Pinning {

    /**
     * The same list object is returned by every call on every instance, so it must stay empty.
     */
    private static final List<ApplInstance> EMPTY_LIST = GenericsHelpers.newArrayList();

    private final PlaceMapInside map;

    PinningEverything(PlaceMapInside initialPlacement) {
        this.map = initialPlacement;
    }

    public void thisIsYourNode(CntrInstance cntrInst) {
        // ignore
    }

    public List<ApplInstance> getUnpinnedInstancesList() {
        return EMPTY_LIST;
    }

    /**
     * Builds a utility for the group of the instance's application. Stopping the instance gets
     * negative infinity, so stopping it never scores better than keeping it.
     */
    public GroupUtility getUtilityOfStopping(ApplInstance instance) {
        GroupUtility retval = new GroupUtility(map.getAppl(instance.getPrimName()).getApplGroupName());
        retval.setApplUtility(instance.getPrimName(), Float.NEGATIVE_INFINITY);
        return retval;
    }
}
