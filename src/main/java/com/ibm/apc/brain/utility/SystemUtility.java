/*
 * Gathers the utilities of every application across all groups of a placement map into one
 * ranking, and adds a job-completion tie-breaker taken from the map's configuration.
 * initializeFromMap upconverts the map and reads the flag and the count of long-running
 * applications about to finish. It then copies each group's per-application utilities into this
 * object.
 */
package com.ibm.apc.brain.utility;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.PlaceMapUpconverter;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;

public class SystemUtility extends AggregateUtility
{
    private boolean jobCompletionPriority = false;
    private long numberLRAppsAboutToComplete = 0;
    
    public SystemUtility()
    {
        super();
    }
    
    public void initializeFromMap(PlaceMap map)
    {
        PlaceMapInside m = PlaceMapUpconverter.upconvertMap(map);
        this.jobCompletionPriority = m.getConfig().JOB_COMPLETION_PRIORITY().getValue();
        this.numberLRAppsAboutToComplete = m.getNumberLRAppsAboutToComplete();
        for (ApplGroupWrapper applGroupW : m.getApplGroupWrapperList())
        {
            // Each wrapper is handed the upconverted map before its GroupUtility is fetched, so
            // that fetch works against this map.
            applGroupW.setMap(m);
            GroupUtility gu = applGroupW.getUtility();
            setGroupUtility(applGroupW, gu, m);
        }
        this.isOrdered = false;
    }
    
    public void setGroupUtility(ApplGroup applGroup, GroupUtility groupUtil, PlaceMapInside map)
    {
        for (PrimName<PrimAppl> applName : applGroup.getApplications())
        {
            // Writes the map directly instead of through setApplUtility, so the inherited running
            // sum is not updated; getAverageUtility below recomputes from the map instead.
            this.utilities.put(applName, groupUtil.getApplUtility(applName));
        }
        super.initializeFromMap();
    }
    
    /**
     * Overloads rather than overrides compareTo(AggregateUtility): the completion check applies
     * only when both operands are statically SystemUtility, while Comparable sorting, equals and
     * isBetterThan use the inherited comparison.
     */
    public int compareTo(SystemUtility otherUtility)
    {
        int compRes = this.checkIfJopCompletionCriteriaApplies(otherUtility);
        if (0 == compRes) {
            compRes = super.compareTo(otherUtility);
        }
        return compRes;
    }
    
    /**
     * If job completion has priority, we first prefer the one with more jobs about to complete and higher average utility
     * @return 1 if this is better; -1 if this is worse and 0 otherwise 
     */
    public int checkIfJopCompletionCriteriaApplies(SystemUtility otherUtility)
    {
        // Only this object's flag is consulted, and counts and averages must both point the same
        // way: 3 jobs at 0.5 against 2 at 0.4 gives 1, but 3 at 0.3 against 2 at 0.4 gives 0 and
        // leaves the decision to the sorted comparison.
        int compRes = 0;
        if (jobCompletionPriority) {
            if (this.getCompletedJobs() > otherUtility.getCompletedJobs() && this.getAverageUtility() > otherUtility.getAverageUtility()) {
                // This is better
                compRes = 1;
            } else if (this.getCompletedJobs() < otherUtility.getCompletedJobs() && this.getAverageUtility() < otherUtility.getAverageUtility()) {
                // This is worse
                compRes = -1;
            }
        }
        return compRes;
    }
    
    public long getCompletedJobs()
    {
        return numberLRAppsAboutToComplete;
    }
    
    public float getAverageUtility()
    {
        // Sums the map afresh because setGroupUtility bypasses the running sum; an empty map
        // yields 0 instead of NaN.
        float sum = 0f;
        for (float f : utilities.values()) {
            sum += f;
        }
        return utilities.isEmpty() ? 0f : sum / utilities.size();
    }
}
