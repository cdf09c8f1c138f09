/*
 * Declares a wrapper that is both an ApplGroup and a holder of placement bookkeeping for that
 * group. The bookkeeping covers satisfied demand, group utility and its delta, whether an instance
 * can be removed or run on a node, and allocation bounds. The abstract implementation that follows
 * delegates the group methods to the wrapped group and keeps the satisfied-demand sum and the
 * smallest-demand cache up to date from instance notifications.
 */
package com.ibm.apc.brain.mapping.applgroup;

import com.ibm.apc.brain.mapping.HowToPlaceAppl;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.utility.GroupUtility;
import com.ibm.apc.helpers.wrapper.Wrapper;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Collection;
import java.util.List;

public interface ApplGroupWrapper
    extends Wrapper<ApplGroup>, ApplGroup {

    public HowToPlaceAppl getTopmostPlaceableAppl(
            PrimInstName<PrimCntr> node, Collection<PrimInstName<PrimCntr>> zones, Collection<PrimInstName<PrimCntr>> frees);

    /**
     * In ApplGroupWrapperImpl this is a running sum of the driving LD demand of instances it has
     * been told about.
     */
    public float getSatisfiedDemand();
    /**
     * In ApplGroupWrapperImpl this is the first application in the group's iteration order, or
     * null for an empty group.
     */
    public PrimName<PrimAppl> getTopmostAppl();

    /**
     * In ApplGroupWrapperImpl a different map object marks the smallest-demand cache stale.
     */
    public void setMap( PlaceMapInside map );

    /**
     * In ApplGroupWrapperImpl this means an application with positive driving LD demand and the
     * lowest driving LID demand; the result is null if none qualifies.
     */
    public PrimName<PrimAppl> getUnsatisfiedApplWithSmallestLIDdemand();



    public float getUtility( PrimName<PrimAppl> instName );
    public float getUtilityDelta();
    public GroupUtility getUtility();


    public GroupUtility resetInstanceRemoveSupport( PrimInstName<PrimCntr> node, List<PrimInstName<PrimAppl>> complement );

    public GroupUtility resetInstanceRemoveSupport ( PrimInstName<PrimCntr> node );
    public GroupUtility considerRemovingInstance( ApplInstance inst );

    public GroupUtility getUtilityOfStopping(ApplInstance inst);


    boolean canRemove( ApplInstance inst, GroupUtility before, GroupUtility after );

    boolean canRunOnNode( PlaceMapInside map, CntrInstance node );


    float getMinimumAllocation( PrimName<PrimAppl> which, float demand );
    float getTotalAllocation(float default1);
    float getMaxAllocation( PrimName<PrimAppl> topmostAppl);

    void finalizer( PlaceMapInside map);

}
