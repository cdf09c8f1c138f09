package com.ibm.apc.brain.pinning;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.brain.mapping.application.instances.CompareApplInstDemand;
import com.ibm.apc.brain.pinning.helpers.CompareMeAbstract;
import com.ibm.apc.brain.pinning.helpers.CompareMeLDdemandUtilityDescending;
import com.ibm.apc.brain.utility.GroupUtility;
import com.ibm.apc.brain.utility.SystemUtility;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 *
 * This version of pinning leaves unpinned every instance of a node that is not pinned, not in
 * maintenance mode, not already in the list of instances to stop, and whose removal would not
 * violate the application's min nodes or min instances overall (unless allowed to try). For each
 * node it collects these instances together with the utility of removing each of them.<br>
 * 
 */
public class PinningMinWithUtility {

    protected CntrInstance cntrInst = null;
    protected CntrInstance bottomCntrInst = null;

    protected final PlaceMapInside map;

    protected final TreeSet<CompareMeAbstract> unpinnedInstances = GenericsHelpers.newTreeSet();

    private final boolean allowedToTryViolatingMinNodes;
    private final boolean allowedToTryViolatingMinOverall;

    public PinningMinWithUtility(PlaceMapInside initialPlacement, boolean allowedToTryViolatingMinNodes,
                                    boolean allowedToTryViolatingMinOverall) {
        this.map = initialPlacement;
        this.allowedToTryViolatingMinNodes = allowedToTryViolatingMinNodes;
        this.allowedToTryViolatingMinOverall = allowedToTryViolatingMinOverall;
    }

    /**
     * 
     * @param cntrInst the node whose instances are to be considered
     * @param applInstsToStop - list (i.e., multiset) of the instances to stop on that node, such
     *        that the ones we try to start are compared starting with the set where all instances
     *        stopped. <i>Note:</i> this order is reflected in the utility object returned
     * @return the system utility with the group utilities of the node's groups
     */
    public SystemUtility thisIsYourNode(CntrInstance cntrInst, List<PrimInstName<PrimAppl>> applInstsToStop) {
        this.cntrInst = cntrInst;
        // Like the Pinning implementations, works from the bottom container instance of the given
        // node.
        this.bottomCntrInst = map.getCntrInst(map.getBottomCntrInstance(cntrInst.getInstName()));
        this.unpinnedInstances.clear();
        return internalNodeSet(applInstsToStop);
    }

    /**
     * 
     * @param applInstsToStop - list (i.e., multiset) of the instances to stop, such that the ones
     *        we try to start are compared starting with the set where all instances stopped. <i>
     *        Note:</i> this order is reflected in the utility object returned
     */
    private SystemUtility internalNodeSet(List<PrimInstName<PrimAppl>> applInstsToStop) {
        // for each instName, gimme their application, adn their group, in case it's new gimme the
        // sorted list of application isntances in the group
        Set<ApplGroupWrapper> groups = GenericsHelpers.newHashSet();
        SystemUtility retval = new SystemUtility();
        // Starts from the whole map. Group utilities are then replaced only for groups with an
        // instance above this node.
        retval.initializeFromMap(map.getPlaceMap());
        for (ApplInstance inst : map.getApplInstsAboveCntrInst(bottomCntrInst)) {
            PrimName applGroupName = map.getAppl(inst.getPrimName()).getApplGroupName();
            ApplGroupWrapper groupWrapper = map.getApplGroupWrapper(applGroupName);
            // add is true only the first time a group is seen, so each group is recalculated and
            // set once.
            if (groups.add(groupWrapper)) {
                // i.e., if new
                retval.setGroupUtility(groupWrapper,
                                       recalculateForAllInstsInGroup(bottomCntrInst, groupWrapper, applInstsToStop),
                                       map);
            }
        }
        return retval;
    }

    private GroupUtility recalculateForAllInstsInGroup(CntrInstance cntrInstName, ApplGroupWrapper groupWrapper,
                                                       List<PrimInstName<PrimAppl>> applInstsToStop) {
        PrimName groupName = groupWrapper.getName();
        // Decision numbers continue from the set size, so they stay unique across groups on the
        // same node.
        int decisionNum = unpinnedInstances.size();

        // This utility, computed with applInstsToStop already taken into account, is the value the
        // method returns.
        GroupUtility retval = groupWrapper.resetInstanceRemoveSupport(cntrInstName.getInstName(), applInstsToStop);
        TreeSet<Appl> applsAboveNode = GenericsHelpers.newTreeSet(Collections.reverseOrder(groupWrapper.getComparator()));
        for (Appl appl : map.getApplsAboveCntrInst(bottomCntrInst)) {
            if (appl.getApplGroupName().equals(groupName)) {
                // OK - that appl is in THIS group
                applsAboveNode.add(appl);
            }
        }
        for (Appl appl : applsAboveNode) {
            PrimName applName = appl.getName();
            // number of instances of this appl already in the list to stop
            int numAlreadyStopped = 0;
            // applInstsToStop is a multiset, so duplicate names of this appl are each counted.
            for (PrimInstName<PrimAppl> instName : applInstsToStop) {
                if (map.getApplInst(instName).getPrimName().equals(applName)) {
                    ++numAlreadyStopped;
                }
            }
            // instancesOfAppl = all the instances of this appl *above* this node
            final TreeSet<ApplInstance> instancesOfAppl =
                            GenericsHelpers.newTreeSet(new CompareApplInstDemand(map.getExtantDemands().getDrivingLDdemand()));
            instancesOfAppl.addAll(map.getApplInstsAboveCntrInst(bottomCntrInst, appl));
            for (ApplInstance instance : instancesOfAppl) {
                // every instance of every appl on the node is put in a TreeSet, even where only a
                // few of them may be stopped
                int minNodesSurplus = map.getNumBottomLevelCntrInstancesPlacedUpon(applName) - appl.getMinNodes();
                int minInstancesOverallSurplus = map.getNumApplInsts(applName) - appl.getMinInstancesOverall();
                boolean violatesMinNodes =
                                (!allowedToTryViolatingMinNodes && minNodesSurplus <= 0 && instancesOfAppl.size() - numAlreadyStopped <= 1);
                boolean violatesMinOverall =
                                (!allowedToTryViolatingMinOverall && minInstancesOverallSurplus <= numAlreadyStopped);

                if (!instance.isPinned() && !map.isInMaintenanceMode(instance.getInstName()) && !violatesMinNodes
                                && !violatesMinOverall && !applInstsToStop.contains(instance.getInstName())) {
                    // the last condition keeps us from trying to take down instances that are
                    // already scheduled to be stopped
                    CompareMeLDdemandUtilityDescending compareObj =
                                    new CompareMeLDdemandUtilityDescending(instance,
                                                                           groupWrapper.considerRemovingInstance(instance),
                                                                           decisionNum++);
                    unpinnedInstances.add(compareObj);
                    // Each accepted candidate counts as stopped, so later instances of the same
                    // appl face tighter min checks. With surplus 2 and none scheduled, at most two
                    // are accepted.
                    ++numAlreadyStopped;
                }
            }
        }
        return retval;
    }

    /**
     * Returns the live set itself, so changes made by the caller alter this object's state.
     */
    public Set<CompareMeAbstract> getUnpinnedInstances() {
        return unpinnedInstances;
    }

    public void prunePastElement(CompareMeAbstract inst) {
        // tailSet is inclusive: removes inst and every element ordered after it, leaving only
        // those strictly before it.
        unpinnedInstances.tailSet(inst).clear();
    }

    @Override
    public String toString() {
        StringBuffer retval = new StringBuffer(1024);
        for (CompareMeAbstract item : unpinnedInstances) {
            // The cast holds because only CompareMeLDdemandUtilityDescending objects are ever
            // added to the set.
            retval.append("[" + item.inst + ":" + (((CompareMeLDdemandUtilityDescending) item).utility).toStringShort()
                          + "]" + PlaceConstants.NEWLINE);
        }
        return retval.toString();
    }

}
