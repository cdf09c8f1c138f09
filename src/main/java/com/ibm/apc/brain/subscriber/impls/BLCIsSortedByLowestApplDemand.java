package com.ibm.apc.brain.subscriber.impls;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Set;
import java.util.TreeSet;

/**
 * This class utility class allows the user to determine which CntrInstance (BLCI) contains
 * the given Appl and to list these BLCIs in order of increasing demand for a particular Appl.
 * This is useful for the placement of new stacks onto blank space.  The BLCI on which to
 * place the stack is that which currently hosts the least fraction of that Appl.
 * 
 * The input is a particular Appl.  The output is a sorted list of nodes containing that Appl.
 * The sorted order is from least total Appl demand to most.
 * 
 * The sort requirements are violated if the map containing the PlaceMap changes after
 * construction of this sorted list does not know this.
 */
public class BLCIsSortedByLowestApplDemand {
    /**
     * This is how the Appl is identified on the node
     */
    public static class UtilityHelper implements Comparable<UtilityHelper> {
        /**
         * The name of the node that hosts the instance of the Appl
         */
        public final PrimInstName<PrimCntr> blciName;
        /**
         * The Appl being examined
         */
        public final Appl appl;
        /**
         * The LD demand for the given Appl on that node
         */
        public final float overallDemandOnNode;
        /**
         * Number of instances of the Appl on the node; the second sort key, used only when the
         * demands are exactly equal.
         */
        public final int noInstOnNode;
        
        /**
         * Constructor for the utilty helper
         * 
         * @param blciName
         * @param appl
         * @param overallDemandOnNode
         * @param noInstOnNode
         */
        public UtilityHelper(PrimInstName<PrimCntr> blciName, Appl appl, float overallDemandOnNode, int noInstOnNode) {
            this.blciName = blciName;
            this.appl = appl;
            this.overallDemandOnNode = overallDemandOnNode;
            this.noInstOnNode = noInstOnNode;
        }
        
        /**
         * Simple string representation
         */
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.blciName);
            builder.append(" [demandOnNode=");
            builder.append(this.overallDemandOnNode);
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
         * Prefer the node with the lowest demand for the Appl, then the one with the
         * fewest instances of it, then order by name.
         */
        public int compareTo(UtilityHelper o) {
            int retVal = 0;

            // Helpers for the same node name compare as 0, so the TreeSet keeps only the first one
            // added for a node, whatever its demand.
            if (this.equals(o)) {
                retVal = 0;
            }
            else {
                // The floats are compared by sign rather than subtracted into an int, so 0.3
                // against 0.5 still orders instead of truncating to 0.
                if ((this.overallDemandOnNode - o.overallDemandOnNode) < 0) {
                    retVal = -1;
                }
                else if ((this.overallDemandOnNode - o.overallDemandOnNode) > 0) {
                    retVal = 1;
                }
                else {
                    retVal = 0;
                }
                if (retVal == 0) {
                    // Fewer instances first: 2 against 5 gives -3.
                    retVal = this.noInstOnNode - o.noInstOnNode;
                }
                if (retVal == 0) {
                    // guarantees that two things are not equal.
                    retVal = o.blciName.compareTo(this.blciName);
                }
            }

            return retVal;
        }
    }
    
    /**
     * the current places that the Appl is placed
     */
    private final TreeSet<UtilityHelper> nodesInOrderOfExamination = GenericsHelpers.newTreeSet();
    protected PlaceMapInside map;
    private final Appl appl;

    /**
     * Constructor
     * 
     * @param appl
     * @param map
     */
    public BLCIsSortedByLowestApplDemand(Appl appl, PlaceMapInside map) {
        this.appl = appl;
        // setMap calls the overridable shouldThisNodeBeAdded, so a subclass override runs before
        // that subclass's own fields are set.
        setMap(map);
    }
    
    public void setMap(PlaceMapInside map) {
        this.map = map;
        // The set is final and handed out by getBLCIList, so it is cleared and refilled in place;
        // earlier references see the rebuilt order.
        nodesInOrderOfExamination.clear();
        for (CntrInstance node : map.getCntrInstBottomList()) {
            if (shouldThisNodeBeAdded(node)) {
                nodeAfterHelper(node);
            }
        }
    }
    
    public Set<UtilityHelper> getBLCIList() {
        // Returns the live sorted set itself, so anything the caller removes is gone from this
        // object too.
        return nodesInOrderOfExamination;
    }
    
    private void nodeAfterHelper(CntrInstance node) {
        // Get the demand that the Appl has on this node.
        float demandOnNode = 0.0f;
        // Sums the driving LD demand over every instance of this Appl on the node: two instances
        // of 1.5 and 2.0 give 3.5.
        for (ApplInstance applInst : this.map.getApplInstsAboveCntrInst(node, this.appl)) {
            demandOnNode += applInst.getDemand(map.getExtantDemands().getDrivingLDdemand());
        }
        // Add that blci to the list of nodes to order by the amount of demand from this Appl
        nodesInOrderOfExamination.add(new UtilityHelper(node.getInstName(), this.appl, demandOnNode, map.getNumApplInstsAboveCntrInst(node.getInstName(), appl.getName())));
    }

    /**
     * Test to see whether it makes sense to add this node to the list of those that can
     * have the Appl
     * @param node
     */
    protected boolean shouldThisNodeBeAdded(CntrInstance node) {
        // Don't include a node if it does not contain the Appl in the first place
        boolean shouldBeAdded = map.getNumApplInstsAboveCntrInst(node.getInstName(), this.appl.getName()) > 0;
        
        // Nodes without an instance of the Appl are left out, so every listed helper has a count
        // of at least 1.
        return shouldBeAdded;
    }
    /**
     * Printable version of this.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(1024);
        for (UtilityHelper blciData : nodesInOrderOfExamination) {
            buf.append("[");
            buf.append(blciData.blciName);
            buf.append(":");
            buf.append(blciData.overallDemandOnNode);
            buf.append("]");
            buf.append(PlaceConstants.NEWLINE);
        }
        return buf.toString();
    }
}
