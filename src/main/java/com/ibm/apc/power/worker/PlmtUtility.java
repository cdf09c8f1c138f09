/*
 * Scores a placement map as the value produced by the application groups minus the power cost.
 * ValueFunctionCombined adds up the per-group value functions over every application of each group
 * in the map. The PowerCostCombined is built from the same SuperMap and supplies the costs and the
 * capacity steps. The power-based variants first turn available power into a common utility level,
 * value that level, and subtract the cost at the same power. getBestAllocation starts from the
 * allocation at which values reach zero and walks capacity down node by node while utility keeps
 * rising.
 */
package com.ibm.apc.power.worker;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.brain.utility.SystemUtility;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimGrup;
import com.ibm.apc.power.value.ValueFunction;
import com.ibm.apc.power.worker.aggregates.PowerCostCombined;
import com.ibm.apc.power.worker.aggregates.impl.PowerCostCombinedFactory;
import com.ibm.apc.supermap.SuperMap;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

import java.util.Iterator;
import java.util.Map;

public class PlmtUtility {
    
    /**
     * Both combiners are built once in the constructor and used by every utility method; the map
     * that is passed in is read on each call rather than cached.
     */
    private final ValueFunctionCombined vfc;
    private final PowerCostCombined     pcc;
    
    public PlmtUtility(final SuperMap superMap) {
        
        this.vfc = new ValueFunctionCombined(
                superMap.getPerApplGroupValueFunctions()
                );
        this.pcc = PowerCostCombinedFactory.getPowerCostCombined(superMap);
        
    }
        
    /**
     * Value is taken from the utilities that a fresh SystemUtility computes from the map.
     */
    public float getUtility(final PlaceMap placeMap) {
        return 
        vfc.getValue(placeMap)
        -
        pcc.getCost(placeMap);
    }

    /**
     * Value comes from the utility level that availPower can just fund, and the total cost comes
     * from that same power.
     */
    public float getUtility(final PlaceMap   placeMap,
                            final float   availPower) {
        return 
        vfc.getValueOfCapacity(placeMap, availPower)
        -
        pcc.getTotalCost(placeMap, availPower);
    }
    
    /**
     * Derivative of utility with respect to power: the value derivative minus the cost derivative,
     * taken at the summed allocation for availPower and scaled by that allocation's own
     * derivative.
     */
    float getDerivative(final PlaceMap             placeMap,
                               final AllocationFunctionCombined afb,
                               final float                   availPower) {
        
        final float allocation = afb.getAllocation(availPower);

        return 
        vfc.getAllocationDerivative(placeMap, availPower)
        - 
        ( pcc.getDerivativeCostOfPower(placeMap, allocation)
                * afb.getDerivative(availPower ));
        
    }
    
    /**
     * Same as the single-argument form, except that the caller supplies the SystemUtility.
     */
    public float getUtility(final PlaceMap    placeMap,
                            final SystemUtility       utility
                            ) {
    
        return 
        vfc.getValue(placeMap, utility)
        -
        pcc.getCost(placeMap);
    }

    /**
     * Descends from the zero-value allocation. Each step asks the cost model for the capacity left
     * after removing its best node, and keeps that step only while utility strictly rises. For
     * example, utilities of 5, 7 and 6 at capacities 100, 80 and 60 give 80.
     */
    public float getBestAllocation(final PlaceMapInside pmin) {
        
        float maxPoint = getMaxPoint(pmin);
        
        float utilityAtStart = 
        getUtility(pmin.getPlaceMap(), maxPoint);
                
        // A non-positive start is returned unchanged, without any descent.
        if (maxPoint > 0) {
        
            float startingPoint =
            pcc.getCapacityAfterRemovingBestNode(pmin.getPlaceMap(), maxPoint);
        
            float utilityAtPoint = 
            getUtility(pmin.getPlaceMap(), startingPoint);
        
            // maxPoint always holds the best capacity accepted so far, and utilityAtStart holds
            // its utility.
            while (utilityAtPoint > utilityAtStart && maxPoint > 0) {
        
                maxPoint = startingPoint;
            
                utilityAtStart = utilityAtPoint;
            
                startingPoint =
                pcc.getCapacityAfterRemovingBestNode(pmin.getPlaceMap(), startingPoint);
                
                utilityAtPoint = 
                getUtility(pmin.getPlaceMap(), startingPoint);
            
            }
        
        }
 
        return maxPoint;
        
    }
        
    /**
     * Sum over groups of the allocation each group needs to reach zero value.
     */
    public float getMaxPoint(final PlaceMapInside plmi) {
        
        return 
        vfc.getZeroValueAllocation(plmi);
    }
           
        
    /**
     * Gathers the utility function of every application in the map, with allocations and their
     * derivatives summed over all applications.
     */
    private static class AllocationFunctionCombined {
        
        /**
         * The map keeps the order in which groups and applications are visited; an application
         * name that appears twice keeps only the later function.
         */
        final Map<PrimName<PrimAppl>, UtilityFunction> ufs = GenericsHelpers.newLinkedHashMap();

        private AllocationFunctionCombined(final PlaceMap placeMap) {
            for (final Iterator<ApplGroup> grpit = placeMap.getApplGroupList().iterator(); grpit.hasNext(); ) {
                final ApplGroup group = grpit.next();
                for (final Iterator<PrimName<PrimAppl>> applit = group.getApplications().iterator(); applit.hasNext(); ) {
                    final PrimName<PrimAppl> applName = applit.next();
                    final Appl appl = placeMap.getAppl(applName);
                    ufs.put(applName, appl.getUtilityFunction());
                }
            }
        }

        /**
         * Each application's derivative is evaluated at the point min(its utility at maximum
         * allocation, availPower), and the results are added.
         */
        private float getDerivative(final float availPower) {
            float dAllocTotal = 0F;
            for (final Iterator<UtilityFunction> ufIter = ufs.values().iterator(); ufIter.hasNext(); ) {
                final UtilityFunction uf = ufIter.next();
                // must not allocate MORE than the maximum allocation for an appl. 
                final float allocation = uf.getUtility(uf.getMaxAllocation());
                // of course, if the remaining power is less than allocation for appl 
                dAllocTotal += uf.getAllocationDerivative( Math.min( allocation, availPower ));
            }
            return dAllocTotal;
        }
        
        /**
         * Total allocation that all applications would receive at the given point.
         */
        private float getAllocation(final float power) {
            float allocationTotal = 0F;
            for (final Iterator<UtilityFunction> ufIter = ufs.values().iterator(); ufIter.hasNext(); ) {
                final UtilityFunction uf = ufIter.next();
                allocationTotal += uf.getAllocation(power);
            }
            return allocationTotal;
        }

    }
    
    /**
     * This class represents the value-function from each application group (via its map) providing an output to {@link PlmtUtility}
     */
    private static class ValueFunctionCombined {
        
        /**
         * Value function per group name, looked up with each ApplGroup's getName.
         */
        private final Map<PrimName<PrimGrup>, ValueFunction> values;
        
        private ValueFunctionCombined(final Map<PrimName<PrimGrup>, ValueFunction> values) {
            this.values = values;
        }

        /**
         * Adds, over every application in every group, its group value function's allocation
         * derivative at availPower.
         */
        private float getAllocationDerivative(final PlaceMap placeMap, final float availPower) {
            float dAllocTotal = 0F;
            for (final Iterator<ApplGroup> grpit = placeMap.getApplGroupList().iterator(); grpit.hasNext(); ) {
                final ApplGroup group = grpit.next();
                final ValueFunction vf = values.get(group.getName());
                for (final Iterator<PrimName<PrimAppl>> applit = group.getApplications().iterator(); applit.hasNext(); ) {
                    final PrimName<PrimAppl> applName = applit.next();
                    final Appl appl = placeMap.getAppl(applName);
                    final UtilityFunction applUtilityFunction = appl.getUtilityFunction();
                    dAllocTotal += 
                    vf.getAllocationDerivative(applUtilityFunction, availPower);
                }
            }
            return dAllocTotal;
        }
        
        /**
         * The value of a given utility
         * @param placeMap
         * @param utilityLevel
         * @return
         */
        private float getValueOfUtility(final PlaceMap placeMap, final float utilityLevel) {
            // Every application is valued at the same utility level, through its own group's value
            // function.
            float valueTotal = 0F;
            for (final Iterator<ApplGroup> grpit = placeMap.getApplGroupList().iterator(); grpit.hasNext(); ) {
                final ApplGroup group = grpit.next();
                final ValueFunction vf = values.get(group.getName());
                for (final Iterator<PrimName<PrimAppl>> applit = group.getApplications().iterator(); applit.hasNext(); ) {
                    final PrimName<PrimAppl> applName = applit.next();
                    final Appl appl = placeMap.getAppl(applName);
                    final UtilityFunction applUtilityFunction = appl.getUtilityFunction();
                                        valueTotal += 
                    vf.getValue(applUtilityFunction, utilityLevel);
                }
            }
            return valueTotal;
        }

        
        /**
         * Builds a SystemUtility from the map on each call, then values each application at its
         * own utility.
         */
        private float getValue(final PlaceMap placeMap) {
            final SystemUtility utility = new SystemUtility();
            utility.initializeFromMap(placeMap);
            return getValue(placeMap, utility);
        }

        /**
         * Each application is valued at the utility that SystemUtility reports for it.
         */
        private float getValue(final PlaceMap     placeMap,
                               final SystemUtility utility) {
            float valueTotal = 0F;
            for (final Iterator<ApplGroup> grpit = placeMap.getApplGroupList().iterator(); grpit.hasNext(); ) {
                final ApplGroup group = grpit.next();
                final ValueFunction vf = values.get(group.getName());
                for (final Iterator<PrimName<PrimAppl>> applit = group.getApplications().iterator(); applit.hasNext(); ) {
                    final PrimName<PrimAppl> applName = applit.next();
                    final Appl appl = placeMap.getAppl(applName);
                    final UtilityFunction applUtilityFunction = appl.getUtilityFunction();
                    valueTotal += 
                    vf.getValue(applUtilityFunction, utility.getApplUtility(applName));
                }
            }
            return valueTotal;
        }

        /**
         * The value of a given capacity.
         * That capacity will be redistributed among all groups based on the utility of the sibling applications
         * @param placeMap
         * @param capacity
         * @return
         */
        private float getValueOfCapacity(final PlaceMap placeMap, final float capacity) {
            // First finds the common utility level that the capacity can fund, then values every
            // application at that level.
            return 
            getValueOfUtility(placeMap, getIdealUtilityLevel(placeMap, capacity));
        }

        /**
         * Returns the common utility level at which the total allocation over all applications
         * first reaches availPower, or the top level if it never does.
         */
        private float getIdealUtilityLevel(final PlaceMap placeMap, final float availPower) {
            // The ascending levels that are tried; index 0 is never evaluated, because the scan
            // starts at j = 1.
            final float utilityLevels[] = {Float.NEGATIVE_INFINITY, -100F, -50F, -10F, -8F, -6F, -4F, -3F, -2F, -1F, -0.5F, -0.3F, -0.2F, -0.1F, 0F, 0.1F, 0.2F, 0.3F, 0.4F, 0.5F, 0.6F, 0.7F, 0.8F, 0.9F , 1F};
            float last = 0F;
            float seclast = 0F;
            float lastUfValue = Float.NEGATIVE_INFINITY;
            float seclastUfValue = Float.NEGATIVE_INFINITY;
            // Each pass keeps the previous level and its total, so that an overshoot is bracketed
            // by the level before it.
            for (int j = 1; j < utilityLevels.length; ++j) {
                //
                // hard set to the one before
                //
                seclast = last;
                seclastUfValue = lastUfValue;
                //
                // reset total (which will be 'last')
                //
                last = 0F;
                lastUfValue = utilityLevels[j];
                for (final Iterator<ApplGroup> grpit = placeMap.getApplGroupList().iterator(); grpit.hasNext(); ) {
                    final ApplGroup group = grpit.next();
                    for (final Iterator<PrimName<PrimAppl>> applit = group.getApplications().iterator(); applit.hasNext(); ) {
                        final PrimName<PrimAppl> applName = applit.next();
                        final Appl appl = placeMap.getAppl(applName);
                        final UtilityFunction applUtilityFunction = appl.getUtilityFunction();
                        last +=
                            applUtilityFunction.getAllocation(utilityLevels[j]);
                    }
                }
                // Stops at the first level whose total allocation exceeds the power, leaving that
                // level in lastUfValue.
                if (last > availPower) {
                    break;
                }
            }
            // Even level 1 fits within availPower, so 1 is returned.
            if (last <= availPower) {
                // the value from the utility-function is upper limit
                return lastUfValue;
            } else {
                // seclastUfValue is still infinite only when the first level tried, -100, already
                // overshoots; -100 is then returned without any search.
                if (Float.isInfinite(seclastUfValue)) {
                    //
                    // this should do it
                    //
                    return lastUfValue;
                } else {
                    //
                    // use 'bisection'
                    //
                    //
                    float currentUfValue = lastUfValue;
                    float current = last;
                    //
                    float previousUfValue = seclastUfValue;
                    // Bisects between the last level that fit and the level that overshot. For
                    // example, with -1 giving 8 and -0.5 giving 12 against a power of 10, the gap
                    // of 0.5 halves six times to about 0.0078 before it drops to 0.01 or less.
                    float previous = seclast;
                    //
                    while (Math.abs(previousUfValue - currentUfValue) > 0.01) {
                        //
                        // take the midpoint of the two bracketing utility values
                        //
                        final float betweenUfValue = 
                        (previousUfValue + currentUfValue) / 2F;
                        //
                        float between = 0F;
                        for (final Iterator<ApplGroup> grpit = placeMap.getApplGroupList().iterator(); grpit.hasNext(); ) {
                            final ApplGroup group = grpit.next();
                            for (final Iterator<PrimName<PrimAppl>> applit = group.getApplications().iterator(); applit.hasNext(); ) {
                                final PrimName<PrimAppl> applName = applit.next();
                                final Appl appl = placeMap.getAppl(applName);
                                if (betweenUfValue > Float.NEGATIVE_INFINITY) {
                                    final UtilityFunction applUtilityFunction = appl.getUtilityFunction();
                                    between += applUtilityFunction.getAllocation(betweenUfValue);
                                } else {
                                    // negative value-functions are assumed to not allow allocation
                                }
                            }
                        }
                        // A midpoint that still fits raises the lower bracket; any other midpoint
                        // becomes the new upper bracket.
                        if (between < availPower) {
                            previousUfValue = betweenUfValue;
                            previous = between;
                        } else {
                            // choose left range for next bisection-step
                            currentUfValue = betweenUfValue;
                            current = between;
                        }
                    }
                    // The upper bracket is returned, so its total allocation is at least
                    // availPower.
                    return currentUfValue;
                }
            }
        }
        
        /**
         * Visits the groups of the value-function map rather than the groups of the placement map,
         * and takes each group's wrapper from pmin.
         */
        private float getZeroValueAllocation(final PlaceMapInside pmin) {
            float result = 0F;
            for (final Iterator<Map.Entry<PrimName<PrimGrup>, ValueFunction>> it = this.values.entrySet().iterator(); it.hasNext(); ) {
                final Map.Entry<PrimName<PrimGrup>, ValueFunction> entry = it.next();
                final PrimName<PrimGrup> grpName = entry.getKey();
                final ValueFunction vf = entry.getValue();
                // Each application's value function is asked which utility gives zero value.
                final ApplGroupWrapper grp = pmin.getApplGroupWrapper(grpName);
                for (final Iterator<PrimName<PrimAppl>> applit = grp.getApplications().iterator(); applit.hasNext(); ) {
                    final PrimName<PrimAppl> applName = applit.next();
                    final Appl appl = pmin.getAppl(applName);
                    final UtilityFunction applUtilityFunction = appl.getUtilityFunction();
                    final float utility = vf.getUtility(applUtilityFunction, 0F);
                    // The group's total allocation at that utility is added once for each
                    // application in the group.
                    result += grp.getTotalAllocation(utility);
                }
            }
            return result;
        }
        
    }

}
