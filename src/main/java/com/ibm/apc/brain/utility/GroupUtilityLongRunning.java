/*
 * Rounds each application utility to the nearest multiple of the step before storing it; a step of
 * zero or less stores values unchanged.
 */
package com.ibm.apc.brain.utility;

import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimGrup;

public class GroupUtilityLongRunning extends GroupUtility
{
    private final float delta;
    
    public GroupUtilityLongRunning(PrimName<PrimGrup> applGroupName, float step)
    {
        super(applGroupName);
        delta = step;
    }

    public void setApplUtility(PrimName<PrimAppl> applName, float utility)
    {
        if(delta > 0) 
        {
            // Adding half a step before flooring rounds to nearest: step 0.1 turns 0.26 into about
            // 0.3 and 0.24 into about 0.2.
            utility = (float) Math.floor((utility + delta / 2) / delta) * delta;
        }
        super.setApplUtility(applName, utility);
    }
}
