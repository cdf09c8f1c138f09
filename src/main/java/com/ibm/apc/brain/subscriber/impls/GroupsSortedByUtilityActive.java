/*
 * Lets a caller drain the inherited grupsInOrderOfExamination map front to back: hasMore tests the
 * inherited group count, getFirst peeks at the first key's group name, and removeFirst also
 * deletes that key. Both return null when howManyApplGroups reports zero.
 */
package com.ibm.apc.brain.subscriber.impls;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimGrup;

/**
 * A {@link GroupsSortedByUtility} whose groups can be taken off the front of the sorted list
 * one at a time.
 *
 */
public class GroupsSortedByUtilityActive extends GroupsSortedByUtility {

    public GroupsSortedByUtilityActive(PlaceMapInside inMap, String inName) {
        super(inMap, inName);
    }


    public boolean hasMore() {
        return (howManyApplGroups()>0);
    }

    public PrimName<PrimGrup> getFirst() {

        PrimName<PrimGrup> ret;
        if (0 == howManyApplGroups()) {
            ret = null;
        } else {
            // The front is whichever key the map's key-set iterator yields first; nothing is
            // removed here.
            ret = grupsInOrderOfExamination.keySet().iterator().next().applGroupName;
        }
        return ret;
    }

    public PrimName<PrimGrup> removeFirst() {
        PrimName<PrimGrup> ret;
        if (0 == howManyApplGroups()) {
            ret = null;
        } else {
            UtilHelper rmv = grupsInOrderOfExamination.keySet().iterator().next();
            // Removing the key makes the next entry the front for the following call.
            grupsInOrderOfExamination.remove(rmv);
            ret = rmv.applGroupName;
        }
        return ret;
    }


}
