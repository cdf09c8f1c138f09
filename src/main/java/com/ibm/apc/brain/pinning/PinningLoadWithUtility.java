package com.ibm.apc.brain.pinning;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.brain.mapping.application.instances.CompareApplInstDemand;
import com.ibm.apc.brain.pinning.helpers.CompareMeAbstract;
import com.ibm.apc.brain.pinning.helpers.CompareMeLDdemandUtilityDescending;
import com.ibm.apc.brain.utility.GroupUtility;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A utility-dependent Pinning algorithm implementation, that bases every instance-level utility
 * determination on an overall, application-level threshold, set from outside. Instances with a
 * demand below the threshold are left unpinned. Can be used to pin nothing (by having a
 * Float.MAX_VALUE threshold), as well as non-idle (by having a Float.MIN_VALUE threshold). <br>
 * 
 */
public class PinningLoadWithUtility implements Pinning {

    protected CntrInstance cntrInst = null;
    protected CntrInstance bottomCntrInst = null;

    protected final PlaceMapInside map;

    /**
     * Order of this set is the order getUnpinnedInstancesList returns, and so the order clients
     * consider moves.
     */
    protected final Set<CompareMeAbstract> unpinnedInstances = GenericsHelpers.newTreeSet();

    protected final float[] pinningThresholds;

    /**
     * The array is overwritten in place with defaultThreshold. Its length must cover every
     * position in map.getApplList(), since that position indexes it.
     */
    PinningLoadWithUtility(PlaceMapInside initialPlacement, float[] thresholds, float defaultThreshold) {
        this.map = initialPlacement;
        this.pinningThresholds = thresholds;
        for (int i = 0; i < this.pinningThresholds.length; ++i) {
            this.pinningThresholds[i] = defaultThreshold;
        }
    }

    public void thisIsYourNode(CntrInstance cntrInst) {
        this.cntrInst = cntrInst;
        // Instances are gathered from everything above the bottom container instance, not only
        // from cntrInst itself.
        this.bottomCntrInst = map.getCntrInst(map.getBottomCntrInstance(cntrInst.getInstName()));
        // Results from the previous node are dropped before collecting for this one.
        this.unpinnedInstances.clear();
        internalNodeSet();
    }

    protected void internalNodeSet() {
        // for each instName, gimme their application, adn their group, in case it's new gimme the
        // sorted list of application isntances in the group
        Set<ApplGroupWrapper> groups = GenericsHelpers.newHashSet();
        for (ApplInstance inst : map.getApplInstsAboveCntrInst(bottomCntrInst)) {
            PrimName applGroupName = map.getAppl(inst.getPrimName()).getApplGroupName();
            ApplGroupWrapper groupWrapper = map.getApplGroupWrapper(applGroupName);
            // add returns true only on the group's first appearance, so each group is recalculated
            // once per node however many of its instances are here.
            if (groups.add(groupWrapper)) {
                // i.e., if new
                recalculateForAllInstsInGroup(bottomCntrInst, groupWrapper);
            }
        }
    }

    private void recalculateForAllInstsInGroup(CntrInstance cntrInstName, ApplGroupWrapper groupWrapper) {
        PrimName groupName = groupWrapper.getName();
        // Continues numbering from the current set size, so decision numbers stay distinct across
        // all groups of one node.
        int decisionNum = unpinnedInstances.size();
        // The group's remove-support state is reset for this node before considerRemovingInstance
        // is called on its instances.
        groupWrapper.resetInstanceRemoveSupport(cntrInstName.getInstName());
        // Appls of the group are visited in reverse of the group comparator's order.
        TreeSet<Appl> applsAboveNode = GenericsHelpers.newTreeSet(Collections.reverseOrder(groupWrapper.getComparator()));
        for (Appl appl : map.getApplsAboveCntrInst(bottomCntrInst)) {
            if (appl.getApplGroupName().equals(groupName)) {
                // OK - that appl is in THIS group
                applsAboveNode.add(appl);
            }
        }
        for (Appl appl : applsAboveNode) {
            int applIndex = 0;
            Iterator<Appl> applIter = map.getApplList().iterator();
            // position of the appl in the map's appl list, used as the threshold index
            while (applIter.hasNext() && !applIter.next().equals(appl)) {
                applIndex++;
            }
            // we got ourselves the app now
            final TreeSet<ApplInstance> instancesOfAppl = GenericsHelpers.newTreeSet(new CompareApplInstDemand(
                            map.getExtantDemands().getDrivingLDdemand()));
            instancesOfAppl.addAll(map.getApplInstsAboveCntrInst(bottomCntrInst, appl));
            for (ApplInstance instance : instancesOfAppl) {
                // Strict less-than against this appl's threshold. With Float.MIN_VALUE only a
                // demand of 0 or less passes, e.g. 0.0 < 1.4E-45. With Float.MAX_VALUE any finite
                // demand below it passes.
                if (instance.getDemand(map.getExtantDemands().getDrivingLDdemand()) < pinningThresholds[applIndex]) {
                    if (!instance.isPinned()) {
                        CompareMeLDdemandUtilityDescending compareObj = new CompareMeLDdemandUtilityDescending(instance,
                                        groupWrapper.considerRemovingInstance(instance), decisionNum++);
                        unpinnedInstances.add(compareObj);
                    }
                }
            }
        }
    }

    public List<ApplInstance> getUnpinnedInstancesList() {
        List<ApplInstance> retval = GenericsHelpers.newArrayList();
        for (CompareMeAbstract item : unpinnedInstances) {
            retval.add(item.inst);
        }
        return retval;
    }

    /**
     * Returns null if thisIsYourNode was never called, if the instance sits on a different bottom
     * node, or if it was not collected as unpinned.
     */
    public GroupUtility getUtilityOfStopping(ApplInstance instance) {
        GroupUtility retval = null;
        if (null != cntrInst) {
            // protect against calls if we didn't call thisIsYourNode first (allowed)
            PrimInstName btmCntrInst = map.getBottomCntrInstance(instance.getInstName());
            if (bottomCntrInst.getInstName().equals(btmCntrInst)) {
                // i.e., if this is an instance with a bottom instance name that is what we're
                // looking for
                for (CompareMeAbstract item : unpinnedInstances) {
                    // No break, so if several entries match, the last one's utility is kept.
                    if (item.inst.equals(instance)) {
                        // OK - we got sucha  guy
                        retval = ((CompareMeLDdemandUtilityDescending) item).utility;
                    }
                }
            }
        }
        return retval;
    }
}
