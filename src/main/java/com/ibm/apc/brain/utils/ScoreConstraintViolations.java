/*
 * Scores a placement map by summing integer penalties, each taken from a ConstraintScores object,
 * for every constraint it breaks, and optionally collects one text reason per penalty. The single
 * static method works in passes that share a per-node demand table keyed by bottom container
 * instance name. It first seeds the table with each bottom instance's own demands. It then walks
 * every non-manual application over the non-ignored bottom instances to count instances and add
 * their demand, and when the SLEW config is true it counts container instances stacked above each
 * container instance. It next adds the demand of container instances above each node, and finally
 * compares every table entry with effective capacity, which is why that check must run last.
 */
package com.ibm.apc.brain.utils;

import com.ibm.apc.brain.mapping.CapacityHelpers;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** This class is intended to encapsulate a quick way of scoring a
 * Placement.  Scores being a synonym for "penalty"; the weight of each kind of
 * violation is taken from a set of ConstraintScores.
 */
public class ScoreConstraintViolations {

    /** Value-object for returning a score and optional diagnostics about the score.
    */
    public static class ScoreViolationsOutput {
        /**
         * Sum of the weights of every violation found; zero means no violation was scored.
         */
        public int violationScore;
        /**
         * Null when the score is zero or no reasons were gathered, so callers must check for null
         * before reading it.
         */
        public String[] whyNotSane;

        public ScoreViolationsOutput(int violationScore, List<String> whyNotSane) {
            this.violationScore = violationScore;
            // Reasons are dropped when the score is zero even if the list has entries, and an
            // empty list becomes null rather than a zero-length array.
            if (0 == violationScore ||
                    null == whyNotSane || whyNotSane.size() == 0)
            {
                this.whyNotSane = null;
            } else {
                this.whyNotSane = whyNotSane.toArray(new String[whyNotSane.size()]);
            }
        }

        public String toString() {
            if (0 == violationScore) {
                return "Violation score == 0.";
            } else {
                // With reasons present, each one follows on its own indented line; otherwise a
                // fixed note says none were kept.
                String retString = "Violation score == " + violationScore;
                if (null != whyNotSane) {
                    retString = retString + ", reasons follow:" + PlaceConstants.NEWLINE;
                    for (int ii = 0 ; ii < whyNotSane.length; ii++) {
                        retString = retString + "  " + whyNotSane[ii] + PlaceConstants.NEWLINE;
                    }
                } else {
                    retString = retString + ", no reasons available.";
                }
                return retString;
            }
        }
    }

    /** Scores constraint violations in the placement: allocation restrictions, capacity
     * of the BLCIs, and, when CONFIG.SLEW.value is true, the node, overall and
     * above-container-instance instance counts.
     * 
     * Any ignored PrimInstName is disregarded when counting placements.
     * 
     * @param map
     * @param withReasons
     * @param scores
     * @return
     */
    @SuppressWarnings("unchecked")
	public static ScoreViolationsOutput scoreConstraintViolations(PlaceMap map,
            boolean withReasons, ConstraintScores scores) {
        final int violationScore;
        // A null weight set falls back to the default constant weights, so callers may pass null.
        if (null == scores) {
            scores = new ConstraintScores();
        }
        final Collection<Appl> applCollection = map.getApplList();
        final Collection<Cntr> cntrCollection = map.getCntrList();
        final Collection<CntrInstance> cntrInstAllCollection = map.getCntrInstList();
        // Every later pass keys its per-node totals by the names of these bottom container
        // instances.
        final Collection<CntrInstance> cntrInstBottomCollection = map.getCntrInstBottomList();
        final List<String> reasons = GenericsHelpers.newArrayList();
        int violationScore1 = 0;
        // Populate maps to help us count things derived off the cntrinsts.
        // [1] For an application, how many instances are placed?
        final Map<PrimName, Integer> instRefCountMap = GenericsHelpers.newHashMap();
        // [2] Similarly, how many BLCIs have any of these instances?
        final Map<PrimName, Integer> blciInstCountMap = GenericsHelpers.newHashMap();
        // [3] For a BLCI, what demand exactly do the BLCI and all the instances on the
        //     node have?  Indexed by BLCI name.
        final Map<PrimInstName, Map<Demand, Float>> demandMap = // blci, demand, amount
        	GenericsHelpers.newHashMap();
        {
            // Seeds an entry for every bottom instance, ignored ones included, with a copy of its
            // own demands, so later passes add to the node's base load and the capacity pass finds
            // an entry for each node.
            for (final CntrInstance cntrInstBottom : cntrInstBottomCollection) {
                final PrimInstName blci = cntrInstBottom.getInstName();
                final Map<Demand, Float> demandMapForBlci =
                    GenericsHelpers.newHashMap();
                demandMap.put(blci, demandMapForBlci);
                for (final Map.Entry<Demand, Float> demandEntry :
                        cntrInstBottom.getDemands().entryIterable()) {
                    demandMapForBlci.put(demandEntry.getKey(), demandEntry.getValue());
                }
            }
        }
        // Consider each app individually.
        for (final Appl appl : applCollection) {
            final PrimName applName = appl.getName();
            // Applications in MANUAL mode are skipped entirely: they get no allocation penalty and
            // no count checks, and their instances' demand never reaches the capacity totals.
            if (appl.getOperationalMode() == OperationalMode.MANUAL) {
                continue;
            }
            int applInstOnAll = 0;
            int applInstActiveOnAll = 0;
            int applInstOnBlciCount = 0;
            int applInstActiveOnBlciCount = 0;
            for (final CntrInstance cntrInstBottom : cntrInstBottomCollection) {
                final PrimInstName blci = cntrInstBottom.getInstName();
                // Ignored nodes neither count toward placements nor receive application demand,
                // though their seeded entry stays in the table.
                if (map.isIgnored(blci)) {
                    continue;
                }
                final Collection<PrimInstName> applInstNames =
                    map.getApplInstsAboveCntrInst(blci, applName);
                final Map<Demand, Float> demandMapForBlci = demandMap.get(blci);
                int applInstOnBlci = 0;
                int applInstActiveOnBlci = 0;
                // Every instance counts toward placement, but only those not in maintenance mode
                // count as active; the node and overall limits below use the active counts.
                for (final PrimInstName applInstName : applInstNames) {
                    applInstOnBlci++;
                    if (!map.isInMaintenanceMode(applInstName)) {
                        applInstActiveOnBlci++;
                    }
                    // Adds each instance's demand onto the node total per demand kind, starting
                    // from zero for kinds the node itself did not declare; a node seeded with 1.0
                    // of a demand plus two instances needing 0.5 each ends at 2.0.
                    for (Map.Entry<Demand, Float> demandEntry : map.getApplInst(applInstName).getDemands().entryIterable()) {
                    	final Float existingDemand = demandMapForBlci.get(demandEntry.getKey());
                    	final float deltaNewDemand =
                            (null != existingDemand ? existingDemand.floatValue() : 0.0f) + (float) demandEntry.getValue();
                        demandMapForBlci.put(demandEntry.getKey(), deltaNewDemand);
                    }
                }
                // The allocation penalty is added once per disallowed node carrying any instance
                // of the application, however many instances sit there, and maintenance-mode
                // instances count toward it.
                if (!appl.getAllocationRestriction(blci) && applInstOnBlci > 0) {
                    violationScore1 += scores.getScoreApplAllocationRestriction();
                    if (withReasons) {
                        reasons.add("Application " + appl + " on BLCI " + cntrInstBottom +
                                ", which contravenes the allocation restrictions.");
                    }
                }
                // A node adds one to the node count if it holds at least one instance, so three
                // instances on one node add three to the overall count but only one to the node
                // count.
                applInstOnAll += applInstOnBlci;
                applInstActiveOnAll += applInstActiveOnBlci;
                if (applInstOnBlci > 0) {
                    applInstOnBlciCount++;
                }
                if (applInstActiveOnBlci > 0) {
                    applInstActiveOnBlciCount++;
                }
            }
            instRefCountMap.put(applName, Integer.valueOf(applInstOnAll));
            blciInstCountMap.put(applName, Integer.valueOf(applInstOnBlciCount));
            // Each of the four count checks adds its weight at most once per application; with
            // default weights, active instances on two nodes against maxNodes 1 add 23 on top of
            // any 109 allocation penalties.
            if (map.getConfig().SLEW().getValue().booleanValue()) {
                if (applInstActiveOnBlciCount > appl.getMaxNodes()) {
                    violationScore1 += scores.getScoreApplMaximumBLCIs();
                    if (withReasons) {
                        reasons.add("Application " + appl + " placement exceeds maxNodes -- placed on " +
                                applInstActiveOnBlciCount + " BLCI(s), max was " + appl.getMaxNodes() + ".");
                    }
                }
                if (applInstActiveOnBlciCount < appl.getMinNodes()) {
                    violationScore1 += scores.getScoreApplMinimumBLCIs();
                    if (withReasons) {
                        reasons.add("Application " + appl + " placement is less than minNodes -- placed on " +
                                applInstActiveOnBlciCount + " BLCI(s), min was " + appl.getMinNodes() + ".");
                    }
                }
                if (applInstActiveOnAll > appl.getMaxInstancesOverall()) {
                    violationScore1 += scores.getScoreApplMaximumOverall();
                    if (withReasons) {
                        reasons.add("Application " + appl + " placement exceeds maxInstancesOverall -- placed " +
                                applInstActiveOnAll + " times, max was " + appl.getMaxInstancesOverall() + ".");
                    }
                }
                if (applInstActiveOnAll < appl.getMinInstancesOverall()) {
                    violationScore1 += scores.getScoreApplMinimumOverall();
                    if (withReasons) {
                        reasons.add("Application " + appl + " placement is less than minInstancesOverall -- placed " +
                                applInstActiveOnAll + " times, min was " + appl.getMinInstancesOverall() + ".");
                    }
                }
            }
        }
        // Scoring the container restrictions: for each container instance below the top
        // of a stack, count how many instances of each container are stacked above it.
        if (map.getConfig().SLEW().getValue().booleanValue()) {
	        // Maps each container instance name to, per container type, the number of instances of
	        // that type stacked above it.
	        final Map<PrimInstName, Map<PrimName, Integer>> cntrStacksAboveBlciMap =
	        	GenericsHelpers.newHashMap();
	        for (final Iterator<CntrInstance> it = cntrInstAllCollection.iterator(); it.hasNext() ; ) {
	            final CntrInstance cntrInstT = it.next();
	            final PrimInstName cntrInstName = cntrInstT.getInstName();
	            if (map.isIgnored(cntrInstName)) {
	                continue;
	            }
	            final PrimName cntr = cntrInstT.getPrimName();
	            final Collection<PrimInstName> cntrInstStack = map.getStackOfCntrInsts(cntrInstName);
	            final int numberInStack = cntrInstStack.size();
	            // Each non-ignored container instance adds one for its own container type under
	            // every element of its stack except the last; for a stack A, B, C built for an
	            // instance of type X, A and B each gain one X.
	            int iStack = 0;
	            for (Iterator<PrimInstName> stackIt = cntrInstStack.iterator();
	            stackIt.hasNext() && iStack < numberInStack - 1; iStack++) {
	                final PrimInstName belowName = stackIt.next();
	                Map<PrimName, Integer> cntrStackAboveBlci =
	                    cntrStacksAboveBlciMap.get(belowName);
	                if (null == cntrStackAboveBlci) {
	                    cntrStackAboveBlci =
	                        GenericsHelpers.newHashMap();
	                    cntrStacksAboveBlciMap.put(belowName, cntrStackAboveBlci);
	                }
	                Integer nodeStackForCntrInteger = cntrStackAboveBlci.get(cntr);
	                int newNodeStackForCntrInteger;
	                if (null == nodeStackForCntrInteger) {
	                    newNodeStackForCntrInteger = 1;
	                } else {
	                    newNodeStackForCntrInteger = nodeStackForCntrInteger.intValue() + 1;
	                }
	                cntrStackAboveBlci.put(cntr, (Integer.valueOf(newNodeStackForCntrInteger)));
	            }
	        }
	        // Only container types with at least one counted instance above a given instance get
	        // an entry, so numberAbove is at least one here whenever the min check compares
	        // against it.
	        for (final Iterator<Map.Entry<PrimInstName, Map<PrimName, Integer>>> cit =
	            cntrStacksAboveBlciMap.entrySet().iterator(); cit.hasNext(); ) {
	            final Map.Entry<PrimInstName, Map<PrimName, Integer>> cntrStacksAboveBlciEntry = cit.next();
	            final PrimInstName blciName = cntrStacksAboveBlciEntry.getKey();
	            final Map<PrimName, Integer> cntrStackForBlciMap = cntrStacksAboveBlciEntry.getValue();
	            for (final Iterator<Map.Entry<PrimName, Integer>> cnit =
	                cntrStackForBlciMap.entrySet().iterator(); cnit.hasNext(); ) {
	                final Map.Entry<PrimName, Integer> cntrStackForBlciEntry = cnit.next();
	                final PrimName cntrName = cntrStackForBlciEntry.getKey();
	                final Cntr cntr = map.getCntr(cntrName);
	                final Integer numberAboveInteger = cntrStackForBlciEntry.getValue();
	                final int numberAbove = (null != numberAboveInteger) ? numberAboveInteger.intValue() : 0;
	                // Limits are looked up per container type and per instance below, and each
	                // breach adds its weight once per such pair.
	                final int maxInstances = cntr.getMaxInstancesAboveCntrInst(blciName);
	                final int minInstances = cntr.getMinInstancesAboveCntrInst(blciName);
	                if (numberAbove > maxInstances) {
	                    violationScore1 += scores.getScoreCntrMaximumAboveInst();
	                    if (withReasons) {
	                        reasons.add("Container " + cntr + " placement on BLCI " + blciName +
	                            "' exceeds maxInstancesAboveCntrInst -- placed " +
	                            numberAbove + " times, max was " + maxInstances + ".");
	                    }
	                }
	                if (numberAbove < minInstances) {
	                    violationScore1 += scores.getScoreCntrMinimumAboveInst();
	                    if (withReasons) {
	                        reasons.add("Container " + cntr + " placement on BLCI " + blciName +
	                            "' is less than minInstancesAboveCntrInst -- placed " +
	                            numberAbove + " times, min was " + minInstances + ".");
	                    }
	                }
	            }
	        }
        }
        // We now add the demand of the container instances above each individual BLCI.
        for (final Cntr cntr : cntrCollection) {
            // Visiting each container instance above a node once per container type, but adding
            // its demand only when the type matches, puts its demand into the node total exactly
            // once.
            final PrimName cntrName = cntr.getName();
            for (final CntrInstance cntrInstBottom : cntrInstBottomCollection) {
                final PrimInstName blci = cntrInstBottom.getInstName();
                if (map.isIgnored(blci)) {
                    continue;
                }
                // Container demand is added only for non-ignored nodes; next() below throws
                // NoSuchElementException if this list is empty.
                final Collection<PrimInstName> cntrInstNamesAbove =
                    map.getCntrInstsAboveCntrInst(blci);
                final Map<Demand, Float> demandMapForBlci = demandMap.get(blci);
                final Iterator<PrimInstName> it = cntrInstNamesAbove.iterator();
                it.next(); // the BLCI is the first element in the list, we do not care about this.
                int cntrInstOnBlci = 0;
                int cntrInstActiveOnBlci = 0;
                while (it.hasNext()) {
                    final PrimInstName cntrInstName = it.next();
                    final CntrInstance cntrInst = map.getCntrInst(cntrInstName);
                    if (cntrName.equals(cntrInst.getPrimName())) {
                        cntrInstOnBlci++;
                        if (!map.isInMaintenanceMode(cntrInstName)) {
                            cntrInstActiveOnBlci++;
                        }
                        // The same accumulation as for application instances: missing kinds start
                        // at zero, so a container instance can add a demand kind the node never
                        // declared.
                        for (final Map.Entry<Demand, Float> demandEntry : cntrInst.getDemands().entryIterable()) {
                            final Float existingDemand = demandMapForBlci.get(demandEntry.getKey());
                            final float existingDemandValue;
                            if (null != existingDemand) {
                                existingDemandValue = existingDemand.floatValue();
                            } else {
                                existingDemandValue = 0.0f;
                            }
                            final float deltaNewDemand =
                                existingDemandValue + demandEntry.getValue();
                            demandMapForBlci.put(demandEntry.getKey(), deltaNewDemand);
                        }
                    }
                }
            }
        }
        {
        	// Finally we check for capacity violations.
        	// No check to ignore nodes here.
	        for (final CntrInstance cntrInstBottom : cntrInstBottomCollection) {
	            // Ignored nodes are still checked, but their totals hold only the node's own
	            // seeded demand, since no instance demand was added to them.
	            final Map<Demand, Float> demandMapForBlci =
	                demandMap.get(cntrInstBottom.getInstName());
	            for (final Map.Entry<Demand, Float> demandEntry : demandMapForBlci.entrySet()) {
	                final Demand demand = demandEntry.getKey();
	                final float amountUsed =
	                    ((Number) demandEntry.getValue()).floatValue();
	                // A total strictly above the effective capacity adds the capacity weight once
	                // per node and demand kind; with default weights, 5.0 used against 4.0 adds
	                // 11, while 4.0 against 4.0 adds nothing.
	                final float capacity = CapacityHelpers.getEffectiveCapacity(map, cntrInstBottom, demand);
	                if (amountUsed > capacity) {
	                    violationScore1 += scores.getScoreCapacity();
	                    if (withReasons) {
	                        reasons.add("BLCI " + cntrInstBottom + " has exceeded its '" +
	                            demand.getName() + "' capacity -- placed instances need " + amountUsed +
	                            ", node has " + capacity + ".");
	                    }
	                }
	            }
	        }
        }
        // The reason list is passed even when reasons were not requested; it is then empty, so the
        // output carries null reasons.
        violationScore = violationScore1;
        return new ScoreViolationsOutput(violationScore, reasons);
    }
}
