/*
 * Extends the long-running utility function with a per-control-cycle cap: the maximum allocation
 * is the highest stage speed among the stages that begin within one control cycle.
 */
package com.ibm.apc.brain.utility;

import com.ibm.ws.xd.placement.bizgrid.JobProfile;
import com.ibm.ws.xd.placement.bizgrid.impl.UtilityCompletionTimeMap;
import com.ibm.ws.xd.placement.bizgrid.impl.UtilityFunctionLongRunning;

import java.util.LinkedList;

public class UtilityFunctionLongRunningForPlacement extends UtilityFunctionLongRunning
{
    // Serial Version UID for serialization
    private static final long serialVersionUID = 1129744024392232742L;

    private final long controlCycleLength;
    
    public UtilityFunctionLongRunningForPlacement(
            LinkedList<JobProfile.Stage> jobSteps,
            UtilityCompletionTimeMap utilityCompletionTimeMap,
            long controlCycleLength,
            long startTime)
    {
        super(jobSteps, utilityCompletionTimeMap, startTime);
        
        this.controlCycleLength = controlCycleLength;
    }
    
    /**
     * Calculates maximum allocation for an application within its constrained control cycle
     */
    public float getMaxAllocation()
    {
        float cycleConsumed = 0;
        float maxSpeed = 0;
        
        // Stages are walked in order, and a stage counts if the time consumed before it is at most
        // controlCycleLength, which assumes work over speed is in the same unit. Example: cycle 10
        // and stages taking 5, 15 and 1 at speeds 8, 4 and 20 count the first two and return 8.
        for (JobProfile.Stage js : jobSteps)
        {
            if (cycleConsumed <= controlCycleLength)
            {
                float jsDuration = js.getWork() / js.getMaximumSpeed();
                
                cycleConsumed += jsDuration;
                
                if (maxSpeed < js.getMaximumSpeed())
                {
                    maxSpeed = js.getMaximumSpeed();
                }
            }
        }
        
        // Returns 0 when there are no stages.
        return maxSpeed;
    }
}
