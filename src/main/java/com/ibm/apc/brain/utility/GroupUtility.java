/*
 * Fills the per-application utilities for one application group by reading each member's utility
 * from that group's wrapper in a placement map.
 */
package com.ibm.apc.brain.utility;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimGrup;

public class GroupUtility extends AggregateUtility
{
    final PrimName<PrimGrup> applGroupName;
    
    public GroupUtility(PrimName<PrimGrup> applGroupName)
    {
        super();
        this.applGroupName = applGroupName;
    }
    
    public void initializeFromMap(PlaceMapInside map)
    {
        ApplGroupWrapper applGroupW = map.getApplGroupWrapper(applGroupName);
        for (PrimName<PrimAppl> applName : applGroupW.getApplications()) {
            // Goes through setApplUtility, so a subclass override such as step rounding applies to
            // each value, and re-running replaces earlier values without breaking the running sum.
            this.setApplUtility(applName, applGroupW.getUtility(applName));
        }
        super.initializeFromMap();
    }
    
    public PrimName<PrimGrup> getApplGroup()
    {
        return applGroupName;
    }

}
