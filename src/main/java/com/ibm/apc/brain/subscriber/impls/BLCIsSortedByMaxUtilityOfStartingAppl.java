package com.ibm.apc.brain.subscriber.impls;

import com.ibm.apc.brain.mapping.CapacityHelpers;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.pinning.PinningMinWithUtility;
import com.ibm.apc.brain.pinning.helpers.CompareMeAbstract;
import com.ibm.apc.brain.pinning.helpers.CompareMeLDdemandUtilityDescending;
import com.ibm.apc.brain.utility.GroupUtility;
import com.ibm.apc.brain.utility.SystemUtility;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.helpers.PlaceMapHelpers;
import com.ibm.apc.placemap.prim.helpers.PrimConverters;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class lists the nodes on which a given Appl could be started, in order of preference. 
 * 
 * The sort requirements are violated if the map containing the PlaceMap changes after
 * construction of this sorted list does not know this.
 * 
 * @see SystemUtility
 * @see PinningMinWithUtility
 */
public class BLCIsSortedByMaxUtilityOfStartingAppl {
    /**
     * This is how a candidate node is described. <p>
     * 
     * The sort func prefers those nodes on which few instances of this Appl 
     * reside.  Next is the SystemUtility of the instances that must be stopped, with
     * preference for those nodes that do not lose high utilities.  Next is the total
     * number of application instances left on the node.  Next is the LID space that
     * would be left, with preference for the node with less left, to bin pack more
     * heavily.  Next is a positional override that is set in the constructor, which
     * can bias starting a given Appl on one node versus the others.  The last 
     * resort is by name, which guarantees that no two nodes are equal.
     */
    public static class UtilityHelper implements Comparable<UtilityHelper> {
        /**
         * The name of the node that hosts the instance of the Appl
         */
        public final PrimInstName<PrimCntr> blciName;
        /**
         * To start this Appl on this node, it must stop applications that have these utilities
         */
        public final SystemUtility utilityOfStopping;
        /**
         * To start this Appl on this node, it must stop and start these applications.
         */
        public final PlaceMapInside.StopTheseAndStartThose stopStart;
        /**
         * To start this application on the node, must remove these applications
         */
        public final Collection<ApplInstance> mustRemove;
        /**
         * The Appl to be started
         */
        public final Appl appl;
        /**
         * The group to which this Appl belongs
         */
        public final ApplGroup applGroup;
        /**
         * number of instances of this application on this BLCI
         */
        public final int noInstancesOfThisApplOnNode;
        /**
         * number of total instances of all applications on this BLCI
         */
        public final int noApplInstsOnNode;
        /**
         * How much LID space remains on this node after starting this Appl and stopping the unprotected ones
         */
        public final float LIDfree;
        /**
         * A weight used to influence the final choice of which node to nogg.
         */
        public final int positionalOverride;

        /**
         * Constructor for the utilty helper
         * 
         * @param blciName
         * @param appl
         * @param applGroup
         * @param stopStart
         * @param mustRemove
         * @param utilityOfStopping
         * @param numberLocalInstances
         * @param LIDfree
         * @param noApplInstsOnNode
         * @param positionalOverride
         */
        public UtilityHelper(PrimInstName<PrimCntr> blciName, Appl appl, ApplGroup applGroup, PlaceMapInside.StopTheseAndStartThose stopStart, Collection<ApplInstance> mustRemove, SystemUtility utilityOfStopping, int numberLocalInstances, float LIDfree, int noApplInstsOnNode, int positionalOverride) {
            // numberLocalInstances is stored as noInstancesOfThisApplOnNode, the first sort key;
            // LIDfree comes before noApplInstsOnNode in the parameters.
            this.blciName = blciName;
            this.appl = appl;
            this.applGroup = applGroup;
            this.utilityOfStopping = utilityOfStopping;
            this.mustRemove = mustRemove;
            this.stopStart = stopStart;
            this.noInstancesOfThisApplOnNode = numberLocalInstances;
            this.LIDfree = LIDfree;
            this.noApplInstsOnNode = noApplInstsOnNode;
            this.positionalOverride = positionalOverride;
        }

        /**
         * Simple string representation
         */
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.blciName);
            builder.append(" [maxInstUtilityOfStopping=");
            builder.append(this.utilityOfStopping);
            builder.append("]");
            return builder.toString();
        }

        /**
         * hashcode uses the name of the node
         */
        public int hashCode() {
            return blciName.hashCode();
        }

        /**
         * equality uses the name of the node
         */
        public boolean equals(Object o) {
            boolean retVal;

            if ((o == null) || !(o instanceof UtilityHelper)) {
                retVal = false;
            }
            else {
                UtilityHelper data = (UtilityHelper) o;
                if ((data.blciName != null) && this.blciName.equals(data.blciName)) {
                    retVal = true;
                }
                else {
                    retVal = false;
                }
            }
            return retVal;
        }

        /**
         * Orders the nodes as described for this class.
         */
        public int compareTo(UtilityHelper o) {
            int retVal;

            // The same node name compares as 0, so the TreeSet keeps only the first helper added
            // per node.
            if (this.equals(o)) {
                retVal = 0;
            }
            else {
            	// prefer the node with the lowest number of local instances on that box
            	retVal = this.noInstancesOfThisApplOnNode - o.noInstancesOfThisApplOnNode;
            	
            	// All later keys sit inside this check, so they only apply when the instance
            	// counts are equal.
            	if (0 == retVal) {
	            	// prefer the node with the highest utility in its stopping mechanism, disregard utility contest
	                retVal = -this.utilityOfStopping.compareTo(o.utilityOfStopping);
	                
		            // Fewer remaining instances first: 3 against 7 gives -4.
		            if (0 == retVal) {
		                // prefer the node with the lowest number of overall instances on that box
		            	retVal = this.noApplInstsOnNode - o.noApplInstsOnNode;
		            }
		            // LIDfree is rounded before subtracting, so 4.4 and 3.6 both become 4 and tie,
		            // leaving the decision to positionalOverride.
		            if (0 == retVal) {
		                // prefer to bin pack: the node with less LID free comes first
            			retVal = 0 - (Math.round(this.LIDfree) - Math.round(o.LIDfree));
		            }
		            // Nodes in blcisToEnd carry 1 and the rest 0, so 1 - 0 places them later, but
		            // only among nodes tied on every earlier key.
		            if (0 == retVal) {
		            	// user has adjusted order for us
		            	retVal = this.positionalOverride - o.positionalOverride;
		            }
		            // The operands are reversed, so the remaining ties fall to names in descending
		            // order.
		            if (0 == retVal) {
		                // guarantees that two things are not equal.
		                retVal = o.blciName.compareTo(this.blciName);
		            }
            	}
            }

            return retVal;
        }
    }
    
    /**
     * Node names pushed back through positionalOverride, the fifth sort key.
     */
    private final Collection<PrimInstName<PrimCntr>> blcisToEnd;
    /**
     * the candidate nodes in order of preference
     */
    private final TreeSet<UtilityHelper> blcisInOrderOfExamination = GenericsHelpers.newTreeSet();
    /**
     * When false, nodes already hosting a non-maintenance instance of this Appl are excluded.
     */
    private final boolean reuseNodes;
    /**
     * These two flags are passed to PinningMinWithUtility, and they also lift the minNodes and
     * minOverall checks for Appls that cannot be collocated.
     */
    private final boolean allowedToTryViolatingMinNodes;
    private final boolean allowedToTryViolatingMinOverall;
    protected PlaceMapInside map;
    private final Appl appl;

    /**
     * Constructor.  It is a policy decision to reuse nodes, or not.
     * 
     * @param blcisToEnd
     * @param reuseNodes
     * @param appl
     */
    public BLCIsSortedByMaxUtilityOfStartingAppl(Appl appl, PlaceMapInside map, boolean reuseNodes, Collection<PrimInstName<PrimCntr>> blcisToEnd, boolean allowedToTryViolatingMinNodes, boolean allowedToTryViolatingMinOverall) {
        // All fields are set before setMap, which reads them through shouldThisNodeBeAdded and
        // nodeAfterHelper; an override of shouldThisNodeBeAdded runs before the subclass's fields
        // are set.
        this.appl = appl;
        this.reuseNodes = reuseNodes;
        this.blcisToEnd = blcisToEnd;
        this.allowedToTryViolatingMinNodes = allowedToTryViolatingMinNodes;
        this.allowedToTryViolatingMinOverall = allowedToTryViolatingMinOverall;
        setMap(map);
    }
    
    public void setMap(PlaceMapInside map) {
        this.map = map;
        blcisInOrderOfExamination.clear();
        for (CntrInstance node : map.getCntrInstBottomList()) {
            if (shouldThisNodeBeAdded(node)) {
                nodeAfterHelper(node);
            }
        }
    }
    
    public Set<UtilityHelper> getBLCIList() {
        return blcisInOrderOfExamination;
    }
    
    /**
     * Adds a helper unless the Appl may not run on the node, a conflicting Appl cannot be removed,
     * or no placement is found; in those cases it returns without adding.
     */
    private void nodeAfterHelper(CntrInstance node) {
        PrimInstName<PrimCntr> thisInst = node.getInstName();
        
        /**
         * First filter to see whether the appl is even allowed to run on this node
         */
    	if (! this.appl.getAllocationRestriction(thisInst)) {
    		return;
    	}
        
    	/**
    	 * next, Appls that cannot be collocated with this one must be removed, which
    	 * requires that minNodes and minOverall are not violated, with no applInst that
    	 * is pinned or in maintenance mode
    	 */
    	java.util.List<PrimInstName<com.ibm.apc.placemap.prim.type.PrimAppl>> mustRemoveNames = GenericsHelpers.newArrayList();
        // Each Appl that cannot share the node must lose every instance here, or the node is
        // skipped.
        for (Appl anotherAppl : map.getApplsAboveCntrInst(node)) {
	        if (! map.getCollocationRestrictions().canCollocate(PrimConverters.downConvertPrimName(this.appl.getName()), PrimConverters.downConvertPrimName(anotherAppl.getName()))) {
		        // Removing this node would drop the Appl below minNodes: with minNodes 2 and 2
		        // nodes in use, 2 <= 2 blocks it.
		        boolean cantMinNodes = !allowedToTryViolatingMinNodes && 
		        		map.getNumBottomLevelCntrInstancesPlacedUpon(anotherAppl.getName()) <= anotherAppl.getMinNodes();
		        // The instances left elsewhere must still meet minOverall: 5 in total, 2 here and
		        // a minimum of 4 gives 3 < 4, which blocks it.
		        boolean cantMinOverall = !allowedToTryViolatingMinOverall && 
		        		(map.getNumApplInsts(anotherAppl.getName()) - map.getNumApplInstsAboveCntrInst(thisInst, anotherAppl.getName())) < anotherAppl.getMinInstancesOverall();
		        
		        boolean cantStopThem = false;
		        Collection<ApplInstance> anotherApplInsts = map.getApplInstsAboveCntrInst(node, anotherAppl);
		        for (ApplInstance applInst : anotherApplInsts) {
		        	// One pinned or maintenance-mode instance is enough to rule the node out.
		        	cantStopThem |= (applInst.isPinned() || map.isInMaintenanceMode(applInst.getInstName()));
		        }
		        if (cantMinNodes || cantMinOverall || cantStopThem) return;
		        // Names are collected only after all three checks pass, so a rejected node adds
		        // nothing.
		        for (ApplInstance applInst : anotherApplInsts) {
		        	mustRemoveNames.add(applInst.getInstName());
		        }
	        }
        }
        
        /**
         * next, see whether one can obtain capacities to start this and stop those
         */
    	PinningMinWithUtility minCheck = new PinningMinWithUtility(map, allowedToTryViolatingMinNodes, allowedToTryViolatingMinOverall);
    	SystemUtility stoppingUtility = minCheck.thisIsYourNode(node, mustRemoveNames);
    	Collection<?> stopInsts;
    	
    	/**
    	 * The set of things to stop is everything that cannot be violated PLUS those 
    	 * that can be unpinned without violating anything. 
    	 */
    	Collection removeInsts = GenericsHelpers.newArrayList();
    	// The names that must be removed go first, then unpinned instances of other Appls; the
    	// loop below starts its index past the first group.
    	removeInsts.addAll(mustRemoveNames);
    	for (CompareMeAbstract startingHere : minCheck.getUnpinnedInstances()) {
    		// Instances of the Appl being started are never offered for stopping.
    		if (! startingHere.inst.getPrimName().equals(this.appl.getName())) removeInsts.add(startingHere.inst.getInstName());
    	}
    	PlaceMapInside.StopTheseAndStartThose stopStartState = map.howCanApplBePlacedAboveCntrInstWithStops(this.appl.getName(), thisInst, removeInsts, true);
    	stopInsts = stopStartState.getStopInsts();
    	
    	/**
    	 * If there is no hope, throw it out
    	 */
    	if (null == stopStartState.getHowToPlaceAppl()) {
    		// There is no way to place the Appl here even with these stops, so the node is not
    		// listed.
    		return;
    	}

    	/**
    	 * One is permitted to start modeling the utility of not paying attention to min anymore.
    	 * The mustRemoveNames are removed without loss of utility to the system
    	 */
    	if (stopInsts.size() > mustRemoveNames.size()) {
	    	// Walks the unpinned candidates in order, counting from past the forced removals: with
	    	// 2 forced and 5 stops, the first 3 candidates add their group utility to
	    	// stoppingUtility and the 4th is pruned.
	    	int index = mustRemoveNames.size();
	    	for (CompareMeAbstract candidate: minCheck.getUnpinnedInstances()) {
	    		if (index >= stopInsts.size()) {
	    			minCheck.prunePastElement(candidate);
	    			break;
	    		}
	    		else {
	    			// The cast assumes every unpinned candidate is a
	    			// CompareMeLDdemandUtilityDescending; any other type throws
	    			// ClassCastException.
	    			CompareMeLDdemandUtilityDescending candidateWithUtility = (CompareMeLDdemandUtilityDescending) candidate;
	    			GroupUtility otherUtility = candidateWithUtility.utility;
	    			stoppingUtility.setGroupUtility(map.getApplGroup(otherUtility.getApplGroup()), otherUtility, map);
	    		}
	    		index++;
	    	}
    	}
    	
    	/**
    	 * certain nodes must be at the end of the list.
    	 */
    	int positionalOverride = 0;
    	for (PrimInstName<PrimCntr> mustBeAt: this.blcisToEnd) {
    		if (mustBeAt.equals(thisInst)) {
    			positionalOverride = 1;
    			break;
    		}
    	}
    	
        // Get the amount of LID free space on this node after starting this and stopping those
        float usedLIDonNode = stopStartState.getDemands().getDemand(map.getExtantDemands().getDrivingLIDdemand());  // ONLY LOOK AT THOSE ADDITIONAL
        float LIDfreeOnNode = 0.0f - node.getDemand(map.getExtantDemands().getDrivingLIDdemand()) - usedLIDonNode;
        
    	int applInstsAboveCntrInst = map.getNumApplInstsAboveCntrInst(thisInst, this.appl.getName());
    	// Instances left on the node once the planned stops are made.
    	int noApplInstsOnNode = map.getApplInstsAboveCntrInst(node.getInstName()).size() - stopStartState.getStopInsts().size();
        // Add that blci to the list of candidate nodes
        this.blcisInOrderOfExamination.add(new UtilityHelper(thisInst, this.appl, map.getApplGroup(this.appl.getApplGroupName()), stopStartState, PlaceMapHelpers.convertApplInstNamesToApplInsts(map.getPlaceMap(), mustRemoveNames), stoppingUtility, applInstsAboveCntrInst, LIDfreeOnNode, noApplInstsOnNode, positionalOverride));
    }

    /**
     * Test to see whether it makes sense to add this node to the list of those that can
     * have the Appl
     * @param node
     */
    protected boolean shouldThisNodeBeAdded(CntrInstance node) {
    	// Nodes where the Appl cannot run are skipped before any stop planning is done.
    	if (! CapacityHelpers.canApplRunAboveBLCI(map.getPlaceMap(), this.appl, node)) return false;
    	// Instances in maintenance mode do not count as reuse.
    	if (!this.reuseNodes && (map.getApplInstsAboveCntrInstNonMaintenance(node, this.appl)).size() > 0) return false;
        return true;
    }
    /**
     * Printable version of this.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(1024);
        for (UtilityHelper blciData : this.blcisInOrderOfExamination) {
            buf.append("[");
            buf.append(blciData.blciName);
            buf.append(":");
            buf.append(blciData.utilityOfStopping.toStringShort());
            buf.append("]");
            buf.append(PlaceConstants.NEWLINE);
        }
        return buf.toString();
    }
}
