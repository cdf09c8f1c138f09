/*
 * Keeps a packer's index-based arrays in step with a placement map as application instances and
 * container instances are added and removed, so most changes can be applied without a full
 * rebuild. Applications and containers are mapped from names to array indices. Removed names move
 * to parallel maps that keep their indices, so those slots can be reused, and cluster numbers put
 * every application slot, live or removed, ahead of the container clusters. The public add and
 * remove methods translate names to indices and then adjust the placement, thickness, load, usage
 * and host/guest arrays held by the base packer. When too few freed container slots exist, they
 * rebuild everything from the placement map instead. Demand is packed as the smaller of the demand
 * and the increment the packer allows, and a name-based comparison checks whether two packers
 * describe the same state even when their indices differ.
 */
package com.ibm.apc.brain.mapping;

import com.ibm.apc.algorithms.packer.impl.VirtualizationPackerForAPC;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Works on the arrays inherited from the base packer rather than owning new ones; the four name
 * maps below are the only instance state this class adds, and every index they hold must stay
 * valid for those inherited arrays.
 */
public class BLCIPacker extends VirtualizationPackerForAPC
{
    private static final String fullClassName = BLCIPacker.class.getName();
    private static final String className = null;
    /**
     * Every message goes out at FINEST and is guarded by isLoggable, so parameter arrays and
     * strings are built only when that level is enabled.
     */
    private static final Logger logger = Logger.getLogger(fullClassName, PlaceConstants.RESOURCE_BUNDLE_NAME);

    /**
     * Every per-resource array this class allocates has this length, and only entry 0 is read or
     * written here, so the packer works with the single driving demand.
     */
    private static final int RESOURCE_COUNTS = 1;

    /**
     * Names of applications whose last placement was removed, mapped to the cluster index they
     * held; the slot stays in every per-cluster array so later cluster numbers do not shift, and
     * addApplInstance hands it to the next new application.
     */
    private Map<PrimName<PrimAppl>, Integer> removedApplNameMap;
    /**
     * Names of removed container instances mapped to the node index they held; their count decides
     * whether an addition can reuse slots or must rebuild the packer.
     */
    private Map<PrimInstName<PrimCntr>, Integer> removedCntrNameMap;

    /**
     * Live application name to cluster index; application clusters occupy the numbers below live
     * plus removed application count.
     */
    private Map<PrimName<PrimAppl>, Integer> applNameMap;
    /**
     * Live container instance name to node index into host, guests, limit, usage and the other
     * per-node arrays.
     */
    private Map<PrimInstName<PrimCntr>, Integer> cntrNameMap;

    /**
     * Builds the packer from the placement map below topNodeName, then packs the current demand of
     * every application instance found there.
     */
    public BLCIPacker(PlaceMapInside pMap, PrimInstName<PrimCntr> topNodeName)
    {
        // initializeLoad reads applNameMap and cntrNameMap, so it can only run after init has
        // stored them from the input.
        this(new BLCIPackerInput(pMap, topNodeName));
        initializeLoad(pMap, topNodeName);
    }

    private BLCIPacker(BLCIPackerInput input)
    {
        init(input);
    }

    /**
     * Hands the arrays to the base packer and takes both name maps from the input as they are; the
     * removed-slot maps start empty because a fresh input has no freed slots. The add methods also
     * call this to rebuild an existing packer in place.
     */
    protected void init(BLCIPackerInput input)
    {
        super.init(input.guests, input.host, input.limit, input.rhomin, input.rhomax,
                   input.overhead, input.underhead, input.placement, input.thickness,
                   input.resourceCounts, input.threshold);

        removedApplNameMap = GenericsHelpers.<PrimName<PrimAppl>, Integer>newTreeMap();
        removedCntrNameMap = GenericsHelpers.<PrimInstName<PrimCntr>, Integer>newTreeMap();

        applNameMap = input.applNameMap;
        cntrNameMap = input.cntrNameMap;
    }

    /**
     * Creates a second packer through the private copying constructor, whose state comes from
     * replaceContents.
     */
    protected BLCIPacker dup()
    {
        BLCIPacker newPacker = new BLCIPacker(this);
        return newPacker;
    }

    private BLCIPacker(BLCIPacker packer)
    {
        replaceContents(packer);
    }

    /**
     * Takes the base state from packer through the base class, then builds all four name maps with
     * newTreeMap from packer's maps, including the removed-slot maps so freed indices carry over.
     */
    protected void replaceContents(BLCIPacker packer)
    {
        super.replaceContents(packer);

        applNameMap = GenericsHelpers.<PrimName<PrimAppl>, Integer>newTreeMap(packer.applNameMap);
        cntrNameMap = GenericsHelpers.<PrimInstName<PrimCntr>, Integer>newTreeMap(packer.cntrNameMap);

        removedApplNameMap =
            GenericsHelpers.<PrimName<PrimAppl>, Integer>newTreeMap(packer.removedApplNameMap);
        removedCntrNameMap =
            GenericsHelpers.<PrimInstName<PrimCntr>, Integer>newTreeMap(packer.removedCntrNameMap);
    }

    /**
     * For each live application, packs the demand of every instance above the top container into
     * that instance's container, reading demand for the map's driving demand. A container with
     * less headroom than demand takes only the headroom: demand 5 with 3 allowed packs 3 and logs
     * the shortfall.
     */
    private void initializeLoad(PlaceMapInside pMap, PrimInstName<PrimCntr> topCntrInstName)
    {
        Demand drivingLDdemand = pMap.getExtantDemands().getDrivingLDdemand();

        for (PrimName applName : applNameMap.keySet())
        {
            Appl appl = pMap.getAppl(applName);
            int index = applNameMap.get(applName).intValue();
            for (ApplInstance applInst : pMap.getApplInstsAboveCntrInst(pMap.getCntrInst(topCntrInstName), appl))
            {
                float demand = applInst.getDemand(drivingLDdemand);
                PrimInstName containerName = applInst.getContainingInstName();
                // Every containing instance must be in cntrNameMap; for a missing name get returns
                // null and unboxing it throws NullPointerException.
                int containerIndex = cntrNameMap.get(containerName).intValue();
                float[] allowedLoad = computeAvailableIncrementOnNode(index, containerIndex);
                // Packing the minimum keeps the packer within what it reports as available, even
                // where the placement map allowed more.
                pack(index, new float[]{Math.min(allowedLoad[0], demand)}, containerIndex);

                // The remainder that did not fit is only reported in the log.
                if (allowedLoad[0] < demand)
                {
                    if (logger.isLoggable(Level.FINEST))
                    {
                        Object[] parms = new Object[]{applName,
                                                      applInst.getInstName(),
                                                      containerName,
                                                      Float.valueOf(demand),
                                                      Float.valueOf(allowedLoad[0])
                        };
                        logger.logp(Level.FINEST, className, "initializeLoad",
                                    "Cannot pack demand for appl in packer, even though the PlaceMap allowed it.",
                                    parms);
                    }
                }
            }
        }
    }

    /**
     * Returns the headroom for more load of the instance's application in its container, taken
     * from the first resource entry of the base computation; both names must be mapped or the
     * unboxing throws NullPointerException.
     */
    public float computeAvailableIncrementOnNode(PlaceMapInside pMap, ApplInstance applInstToIncrement)
    {
        PrimName applName = applInstToIncrement.getPrimName();
        int index = applNameMap.get(applName).intValue();
        PrimInstName instName = applInstToIncrement.getContainingInstName();
        int containerIndex = cntrNameMap.get(instName).intValue();
        float[] allowedLoad = computeAvailableIncrementOnNode(index, containerIndex);
        return allowedLoad[0];
    }

    /**
     * Packs increment exactly as given with no cap against headroom; any cap is left to the
     * caller, for example by first calling computeAvailableIncrementOnNode for the same instance.
     */
    public void pack(PlaceMapInside pMap, ApplInstance applInstToIncrement, float increment)
    {
        PrimName applName = applInstToIncrement.getPrimName();
        int index = applNameMap.get(applName).intValue();
        PrimInstName instName = applInstToIncrement.getContainingInstName();
        int containerIndex = cntrNameMap.get(instName).intValue();
        pack(index, new float[]{increment}, containerIndex);
    }

    /**
     * Asks for the headroom of the container's own cluster rather than of an application cluster.
     */
    public float computeAvailableIncrementOnNode(PlaceMapInside pMap, CntrInstance cntrToPack)
    {
        PrimInstName instName = cntrToPack.getInstName();
        int cntrIndex = cntrNameMap.get(instName).intValue();
        // Container clusters follow every application slot, live or removed, so node c has cluster
        // live + removed + c: with 3 live applications, 1 removed and node 2, cluster 6 is asked
        // about node 2.
        float[] allowedLoad = computeAvailableIncrementOnNode(applNameMap.size() + removedApplNameMap.size() + cntrIndex, cntrIndex);
        return allowedLoad[0];
    }

    /**
     * Adds the listed containers and then the application instance when enough freed container
     * slots exist; otherwise rebuilds the whole packer from pMap under the bottom container of the
     * application instance.
     */
    public void addApplInstance(PlaceMapInside pMap, List<CntrInstance> cntrInstsToPack, ApplInstance applInstToPack)
    {
        PrimInstName topPackerLevel = pMap.getBottomCntrInstance(applInstToPack.getInstName());
        // A null list skips the size test and goes to the reuse branch. With 2 freed slots, a list
        // of 2 fits but a list of 3 forces a rebuild, and that branch makes no separate add call
        // because initializeLoad packs the instances pMap holds for the applications in the new
        // input.
        if ( null==cntrInstsToPack || removedCntrNameMap.size() >= cntrInstsToPack.size() )
        {
            replaceRemovedCntrInstances(pMap, cntrInstsToPack);
            addApplInstance(pMap, applInstToPack);
        }
        else
        {
            init(new BLCIPackerInput(pMap, topPackerLevel));
            initializeLoad(pMap, topPackerLevel);
        }
    }

    /**
     * Reuses one freed node slot for the new container, or rebuilds from pMap when none is free,
     * because this class never grows the per-node arrays.
     */
    public void addCntrInstance(PlaceMapInside pMap, CntrInstance cntrInstToPack)
    {
        PrimInstName topPackerLevel = pMap.getBottomCntrInstance(cntrInstToPack.getInstName());
        if (0 == removedCntrNameMap.size())
        {
            init(new BLCIPackerInput(pMap, topPackerLevel));
            initializeLoad(pMap, topPackerLevel);
        }
        else
        {
            replaceRemovedCntrInstance(pMap, cntrInstToPack);
        }
    }

    /**
     * Null or empty input changes nothing; only the first instance in the list decides the top
     * container used for a rebuild.
     */
    public void addCntrInstances(PlaceMapInside pMap, List<CntrInstance> cntrInstsToPack)
    {
        if (null==cntrInstsToPack || 0==cntrInstsToPack.size())
        {
            return;
        }
        PrimInstName topCntrInstName = pMap.getBottomCntrInstance(cntrInstsToPack.iterator().next().getInstName());
        // Slot reuse is all or nothing: if fewer freed slots exist than new containers, none are
        // reused and the packer is rebuilt.
        if (removedCntrNameMap.size() < cntrInstsToPack.size())
        {
            init(new BLCIPackerInput(pMap, topCntrInstName));
            initializeLoad(pMap, topCntrInstName);
        }
        else
        {
            replaceRemovedCntrInstances(pMap, cntrInstsToPack);
        }
    }

    /**
     * Brings one application instance into the packer. It finds or creates the application's
     * cluster, finds or creates the placement entry for its container, recomputes the cluster's
     * traversal data, adds thickness and packs the capped demand. The instance's container must
     * already be mapped.
     */
    public void addApplInstance(PlaceMapInside pMap, ApplInstance applInstToPack)
    {
        PrimName applName = applInstToPack.getPrimName();

        // Replace a removed appl or add a new one.
        int index = 0;
        if (!applNameMap.containsKey(applName))
        {
            // With no freed slot the new application goes at index applNameMap.size(), which is
            // then the first container cluster; extendArraysAtPosition shifts every container
            // cluster up by one, so live + removed + node still gives the right cluster.
            if (removedApplNameMap.isEmpty())
            {
                index = applNameMap.size();
                applNameMap.put(applName, index);
                extendArraysAtPosition(index);
            }
            else
            {
                // Otherwise the first freed slot the removed map yields is taken over, leaving
                // every cluster number unchanged; that slot's placement row is empty because it
                // was freed only after its last placement went.
                PrimName removedApplName = removedApplNameMap.keySet().iterator().next();
                index = removedApplNameMap.get(removedApplName).intValue();
                removedApplNameMap.remove(removedApplName);
                applNameMap.put(applName, index);
            }
        }
        else
        {
            index = applNameMap.get(applName).intValue();
        }

        // If this is the first appl instance in this container, add to arrays in packer.
        PrimInstName containerCntrInstName = applInstToPack.getContainingInstName();
        int containerIndex = cntrNameMap.get(containerCntrInstName).intValue();
        Appl appl = pMap.getAppl(applName);

        int cntrIndex = 0;
        // A count of 1 means the map lists this instance as the only non-maintenance one of the
        // application in this container, so a new placement entry is appended to each
        // per-placement array.
        if (1 == pMap.getNumApplInstsInCntrInstNonMaintenance(containerCntrInstName, applName))
        {
            // Appending at the current length keeps earlier placement positions unchanged:
            // placement [4, 9] becomes [4, 9, c].
            cntrIndex = placement[index].length;

            placement[index] = extendArray(placement[index], cntrIndex);
            thickness[index] = extendArray(thickness[index], cntrIndex);
            clusterLoadPlacement[index] = extendArray(clusterLoadPlacement[index], cntrIndex);
            sClusterLoadPlacement[index] = extendArray(sClusterLoadPlacement[index], cntrIndex);
            tClusterLoadPlacement[index] = extendArray(tClusterLoadPlacement[index], cntrIndex);

            placement[index][cntrIndex] = containerIndex;
            // Fresh one-entry arrays replace the zero-length rows extendArray inserted, so entry 0
            // can be read and added to.
            thickness[index][cntrIndex] = new float[RESOURCE_COUNTS];
            clusterLoadPlacement[index][cntrIndex] = new float[RESOURCE_COUNTS];
            sClusterLoadPlacement[index][cntrIndex] = new float[RESOURCE_COUNTS];
            tClusterLoadPlacement[index][cntrIndex] = new float[RESOURCE_COUNTS];

            // The first placement also replaces the cluster allocation with a zeroed one-entry
            // array; for a newly inserted cluster, extendArraysAtPosition had left that row empty.
            if (0 == cntrIndex)
            {
                clusterAllocation[index] = new float[RESOURCE_COUNTS];
            }
        }
        else
        {
            // Placement rows keep insertion order, so the existing entry is found by a linear scan
            // for the container's node index.
            while ( cntrIndex < placement[index].length &&
                    placement[index][cntrIndex] != containerIndex )
            {
                ++cntrIndex;
            }
        }

        // recompute cluster parameters for graph-based traversal
        leavesToRootsOrderPerCluster[index] = computeLeavesToRootsOrderPerCluster(index);
        // The traversal data is rebuilt after the placement row may have grown and before any
        // packing, so it matches the cluster's current placement.
        isAncestor[index] = isAncestor(index);

        // Add thickness.
        thickness[index][cntrIndex][0] += appl.getThicknessLimit(
            pMap.getBottomCntrInstance(containerCntrInstName));

        // Add load for appl instance.
        float demand = applInstToPack.getDemand(pMap.getExtantDemands().getDrivingLDdemand());
        // The demand packed is the smaller of the driving demand and this headroom, as in
        // initializeLoad.
        float[] allowedLoad = computeAvailableIncrementOnNode(index, containerIndex);
        pack(index, new float[]{Math.min(allowedLoad[0], demand)}, containerIndex);
        if (allowedLoad[0] < demand)
        {
            if (logger.isLoggable(Level.FINEST))
            {
                Object[] parms = new Object[]{applName,
                                              applInstToPack.getInstName(),
                                              containerCntrInstName,
                                              Float.valueOf(demand),
                                              Float.valueOf(allowedLoad[0])
                };
                logger.logp(Level.FINEST, className, "addApplInstance",
                            "Cannot pack demand for appl in packer, even though the PlaceMap allowed it.",
                            parms);
            }
        }
    }

    /**
     * Takes the load of one application instance back out and, when it was the last one in its
     * container, drops that placement; an application left with no placements has its cluster slot
     * freed. Unknown applications are ignored.
     */
    public void removeApplInstance(PlaceMapInside pMap, ApplInstance applInstToUnpack)
    {
        Demand drivingLDdemand = pMap.getExtantDemands().getDrivingLDdemand();

        PrimName applName = applInstToUnpack.getPrimName();
        if (applNameMap.containsKey(applName))
        {
            int index = applNameMap.get(applName).intValue();
            PrimInstName instName = applInstToUnpack.getContainingInstName();
            int containerIndex = cntrNameMap.get(instName).intValue();

            int cntrIndex = 0;
            while (cntrIndex < placement[index].length &&
                   placement[index][cntrIndex] != containerIndex)
            {
                ++cntrIndex;
            }
            // No placement in the instance's container means none of its load was packed there, so
            // nothing is subtracted.
            if (cntrIndex >= placement[index].length)
            {
                return;
            }

            // Remove load for appl instance.
            float demand = applInstToUnpack.getDemand(drivingLDdemand);
            // The same demand is taken off the placement's load, the cluster total and the
            // container's usage, and tUsage is made equal to the new usage.
            clusterLoadPlacement[index][cntrIndex][0] -= demand;
            clusterAllocation[index][0] -= demand;
            usage[containerIndex][0] -= demand;
            tUsage[containerIndex][0] = usage[containerIndex][0];

            // Allocations are copied into tAllocation, recomputed over this cluster's
            // leaves-to-roots order and copied back, so the recomputation starts from the current
            // values and its results become the live ones.
            copyAllocations(allocation, tAllocation);
            computeProtoAllocations(leavesToRootsOrderPerCluster[index], RESOURCE_COUNTS);
            copyAllocations(tAllocation, allocation);

            // If this was the only appl instance, remove from placement arrays.
            if (1 == pMap.getNumApplInstsInCntrInstNonMaintenance(instName, applName))
            {
                // Rebuild the per-container arrays without the container entry to be removed.
                int instanceCount = clusterLoadPlacement[index].length - 1;
                // These rows are allocated but then replaced by references to the kept rows, so
                // only the outer arrays are new.
                float[][] newLoad = new float[instanceCount][RESOURCE_COUNTS];
                float[][] newTLoad = new float[instanceCount][RESOURCE_COUNTS];
                float[][] newSLoad = new float[instanceCount][RESOURCE_COUNTS];
                int[] newAlloc = new int[instanceCount];
                float[][] newThick = new float[instanceCount][RESOURCE_COUNTS];
                // Entries before cntrIndex keep their position and later ones move down by one:
                // placement [4, 7, 9] with cntrIndex 1 becomes [4, 9].
                for (int i = 0; i < cntrIndex; ++i)
                {
                    newLoad[i] = clusterLoadPlacement[index][i];
                    newTLoad[i] = tClusterLoadPlacement[index][i];
                    newSLoad[i] = sClusterLoadPlacement[index][i];
                    newAlloc[i] = placement[index][i];
                    newThick[i] = thickness[index][i];
                }
                for (int i = cntrIndex; i < newLoad.length; ++i)
                {
                    newLoad[i] = clusterLoadPlacement[index][i + 1];
                    newTLoad[i] = tClusterLoadPlacement[index][i + 1];
                    newSLoad[i] = sClusterLoadPlacement[index][i + 1];
                    newAlloc[i] = placement[index][i + 1];
                    newThick[i] = thickness[index][i + 1];
                }
                placement[index] = newAlloc;
                thickness[index] = newThick;
                clusterLoadPlacement[index] = newLoad;
                tClusterLoadPlacement[index] = newTLoad;
                sClusterLoadPlacement[index] = newSLoad;

                // recompute graph traversals
                leavesToRootsOrderPerCluster[index] = computeLeavesToRootsOrderPerCluster(index);
                // Traversal data is rebuilt only when the placement row shrank; a load-only change
                // keeps the cluster's shape.
                isAncestor[index] = isAncestor(index);
            }

            // If this was the only instance of the appl in packer, mark its index as removed.
            if (0 == placement[index].length)
            {
                // The slot stays in every per-cluster array, so container cluster numbers computed
                // as live + removed + node do not move.
                removedApplNameMap.put(applName, Integer.valueOf(index));
                applNameMap.remove(applName);
            }
        }
    }


    /**
     * Gives each listed container one freed slot, in list order. Callers first check that enough
     * freed slots exist, because taking a slot from an empty removed map throws. A listed parent
     * must come before its guests, since it has to be in cntrNameMap when a guest is linked to it.
     */
    private void replaceRemovedCntrInstances(PlaceMapInside pMap, List<CntrInstance> cntrInstsToAdd)
    {
        if( null != cntrInstsToAdd )
        {
            for (CntrInstance cntrInst : cntrInstsToAdd)
            {
                replaceRemovedCntrInstance(pMap, cntrInst);
            }
        }
    }


    /**
     * Reassigns the first freed node slot to the new container, links it under its parent and
     * overwrites the slot's per-node data with the container's values for the driving demand.
     */
    private void replaceRemovedCntrInstance(PlaceMapInside pMap, CntrInstance cntrInstToAdd)
    {
        PrimInstName cntrInstName = cntrInstToAdd.getInstName();
        // The removed map must not be empty here; next() on an empty key set iterator throws
        // NoSuchElementException.
        PrimInstName removedCntrName = removedCntrNameMap.keySet().iterator().next();
        int index = removedCntrNameMap.get(removedCntrName).intValue();
        removedCntrNameMap.remove(removedCntrName);
        cntrNameMap.put(cntrInstName, Integer.valueOf(index));
        PrimInstName parentName = cntrInstToAdd.getContainingInstName();

        // Fix up the host and guest arrays.
        if (null != parentName)
        {
            // The parent has to be mapped already; for an unmapped parent get returns null and the
            // unboxing throws NullPointerException.
            int parentIndex = cntrNameMap.get(parentName).intValue();
            host[index] = parentIndex;

            // The parent's guest array grows by one with the new index last: guests [3, 5] become
            // [3, 5, 6] for slot 6.
            int[] newGuests = new int[guests[parentIndex].length + 1];
            for (int i = 0; i < guests[parentIndex].length; ++i)
            {
                newGuests[i] = guests[parentIndex][i];
            }
            newGuests[guests[parentIndex].length] = index;
            guests[parentIndex] = newGuests;
        }
        else
        {
            // A container without a parent becomes a root, marked by -1, which no node index
            // equals.
            host[index] = -1;
        }

        // Fill data arrays.
        Demand drivingLDdemand = pMap.getExtantDemands().getDrivingLDdemand();
        // Limit starts at 0 and threshold at 1 on every reused slot, whatever values the slot held
        // before.
        limit[index][0] = 0.0f;
        rhomin[index][0] = cntrInstToAdd.getReservationFraction(drivingLDdemand);
        rhomax[index][0] = cntrInstToAdd.getCapacityFraction(drivingLDdemand);
        overhead[index][0] = cntrInstToAdd.getOverhead(drivingLDdemand);
        underhead[index][0] = cntrInstToAdd.getUnderhead(drivingLDdemand);
        threshold[index][0] = 1.0f;
        // The container's own cluster follows all application slots: with 2 live applications, 1
        // removed and slot 4, cluster 7's traversal order drives the proto allocation.
        int container = applNameMap.size() + removedApplNameMap.size() + index;
        computeProtoAllocations(leavesToRootsOrderPerCluster[container], RESOURCE_COUNTS);
    }

    /**
     * Detaches a container from its parent, frees its slot for reuse and recomputes proto
     * allocations over the whole tree. Its per-node values stay in place until
     * replaceRemovedCntrInstance overwrites them, and unknown names are ignored.
     */
    public void removeCntrInstance(PlaceMapInside pMap, CntrInstance cntrInstToDelete)
    {
        PrimInstName cntrInstName = cntrInstToDelete.getInstName();
        if (cntrNameMap.containsKey(cntrInstName))
        {
            int index = cntrNameMap.get(cntrInstName).intValue();

            // Remove from guests list.
            int parentIndex = host[index];
            if (parentIndex >= 0)
            {
                // Copies the parent's guests, skipping the first match of index: [3, 5, 8] without
                // 5 gives [3, 8], and without 8 the last element is simply not copied. The result
                // is one shorter whether or not index is found, so index has to be among the
                // guests.
                int skip = 0;
                int[] newGuests = new int[guests[parentIndex].length - 1];
                for (int i = 0; i < newGuests.length; ++i)
                {
                    if (guests[parentIndex][skip + i] == index)
                    {
                        skip = 1;
                    }
                    newGuests[i] = guests[parentIndex][skip + i];
                }
                guests[parentIndex] = newGuests;
            }
            // The freed slot is left as a detached root.
            host[index] = -1;

            // Remove from container arrays.
            removedCntrNameMap.put(cntrInstName, Integer.valueOf(index));
            cntrNameMap.remove(cntrInstName);

            // Reset container allocations.
            copyAllocations(allocation, tAllocation);
            // Proto allocations are recomputed with the traversal order from before the removal,
            // and only then is the global order rebuilt for later calls.
            computeProtoAllocations(leavesToRootsOrder, RESOURCE_COUNTS);
            copyAllocations(tAllocation, allocation);

            leavesToRootsOrder = computeLeavesToRootsOrder();
        }
    }

    /**
     * Compares this packer with prefillPacker by primitive names rather than indices, since the
     * same application or container may hold different indices in each. A size or name mismatch
     * returns false at once; value mismatches are each logged and the check continues, so the log
     * lists every difference before the result is returned.
     */
    public boolean equivalent(BLCIPacker prefillPacker)
    {
        boolean retVal = true, tmpRetVal;

        // Compare the sizes of the name mappings.
        if (applNameMap.size() != prefillPacker.applNameMap.size())
        {
            if (logger.isLoggable(Level.FINEST))
            {
                logger.logp(Level.FINEST, className, "equivalent", "applNameMap sizes are different");
            }
            return false;
        }
        if (cntrNameMap.size() != prefillPacker.cntrNameMap.size())
        {
            if (logger.isLoggable(Level.FINEST))
            {
                logger.logp(Level.FINEST, className, "equivalent", "cntrNameMap sizes are different");
            }
            return false;
        }

        // Now check equivalence of these properties for non-removed primitives.
        for (PrimName applName : applNameMap.keySet())
        {
            // Equal sizes plus every name here being present there mean both live name sets match,
            // so later lookups in prefillPacker find every name.
            if (!prefillPacker.applNameMap.containsKey(applName))
            {
                if (logger.isLoggable(Level.FINEST))
                {
                    logger.logp(Level.FINEST, className, "equivalent",
                                "that does not contain appl name: " + applName);
                }
                return false;
            }
        }
        for (PrimInstName cntrInstName : cntrNameMap.keySet())
        {
            if (!prefillPacker.cntrNameMap.containsKey(cntrInstName))
            {
                if (logger.isLoggable(Level.FINEST))
                {
                    logger.logp(Level.FINEST, className, "equivalent",
                                "that does not contain container name: " + cntrInstName);
                }
                return false;
            }
        }

        // Compare host/guest relationships.
        for (PrimInstName name1 : cntrNameMap.keySet())
        {
            for (PrimInstName name2 : cntrNameMap.keySet())
            {
                // Every ordered pair of distinct containers is checked, so a guest entry or host
                // link recorded on either side is compared.
                if (!name1.equals(name2))
                {
                    tmpRetVal = isGuest(name1, name2, this);
                    if (tmpRetVal != isGuest(name1, name2, prefillPacker))
                    {
                        if (logger.isLoggable(Level.FINEST))
                        {
                            logger.logp(Level.FINEST, className, "equivalent",
                                        "Guest arrays inconsistent for " + name1 + " and " + name2);
                        }
                        retVal = false;
                    }
                    tmpRetVal = isHost(name1, name2, this);
                    if (tmpRetVal != isHost(name1, name2, prefillPacker))
                    {
                        if (logger.isLoggable(Level.FINEST))
                        {
                            logger.logp(Level.FINEST, className, "equivalent",
                                        "Host arrays inconsistent for " + name1 + " and " + name2);
                        }
                        retVal = false;
                    }
                }
            }

            // Compare other cluster array values
            int thisIndex = cntrNameMap.get(name1).intValue();
            // Per-node values are read at each packer's own index for the same name.
            int prefillIndex = prefillPacker.cntrNameMap.get(name1).intValue();

            tmpRetVal = compareArrays(limit[thisIndex], prefillPacker.limit[prefillIndex]);
            if (!tmpRetVal)
            {
                if (logger.isLoggable(Level.FINEST))
                {
                    logger.logp(Level.FINEST, className, "equivalent",
                                "limit arrays not equivalent for " + name1);
                }
            }
            // Both &= and && only accumulate here; each comparison has already run, so no later
            // check is skipped after a failure.
            retVal &= tmpRetVal;
            tmpRetVal = compareArrays(rhomin[thisIndex], prefillPacker.rhomin[prefillIndex]);
            if (!tmpRetVal)
            {
                if (logger.isLoggable(Level.FINEST))
                {
                    logger.logp(Level.FINEST, className, "equivalent",
                                "rhomin arrays not equivalent for " + name1);
                }
            }
            retVal &= tmpRetVal;
            tmpRetVal = compareArrays(rhomax[thisIndex], prefillPacker.rhomax[prefillIndex]);
            if (!tmpRetVal)
            {
                if (logger.isLoggable(Level.FINEST))
                {
                    logger.logp(Level.FINEST, className, "equivalent",
                                "rhomax arrays not equivalent for " + name1);
                }
            }
            retVal &= tmpRetVal;
            tmpRetVal = compareArrays(overhead[thisIndex], prefillPacker.overhead[prefillIndex]);
            if (!tmpRetVal)
            {
                if (logger.isLoggable(Level.FINEST))
                {
                    logger.logp(Level.FINEST, className, "equivalent",
                                "overhead arrays not equivalent for " + name1);
                }
            }
            retVal &= tmpRetVal;
            tmpRetVal = compareArrays(underhead[thisIndex], prefillPacker.underhead[prefillIndex]);
            if (!tmpRetVal)
            {
                if (logger.isLoggable(Level.FINEST))
                {
                    logger.logp(Level.FINEST, className, "equivalent",
                                "underhead arrays not equivalent for " + name1);
                }
            }
            retVal &= tmpRetVal;

            tmpRetVal = compareArrays(allocation[thisIndex], prefillPacker.allocation[prefillIndex]);
            if (!tmpRetVal)
            {
                if (logger.isLoggable(Level.FINEST))
                {
                    logger.logp(Level.FINEST, className, "equivalent",
                                "allocation arrays not equivalent for " + name1);
                }
            }
            retVal = retVal && tmpRetVal;
            tmpRetVal = compareArrays(usage[thisIndex], prefillPacker.usage[prefillIndex]);
            if (!tmpRetVal)
            {
                if (logger.isLoggable(Level.FINEST))
                {
                    logger.logp(Level.FINEST, className, "equivalent",
                                "usage arrays not equivalent for " + name1);
                }
            }
            retVal = retVal && tmpRetVal;
        }

        // Check placement / thickness / load.
        for (PrimName appl : applNameMap.keySet())
        {
            for (PrimInstName container : cntrNameMap.keySet())
            {
                // Placement is compared for every application and container pair; thickness and
                // load are compared only where this packer has the placement.
                boolean incluster = isPlaced(appl, container, this);
                if (incluster != isPlaced(appl, container, prefillPacker))
                {
                    if (logger.isLoggable(Level.FINEST))
                    {
                        logger.logp(Level.FINEST, className, "equivalent",
                                    "Placement arrays inconsistent for " + container + " and " + appl);
                    }
                    retVal = false;
                }
                if (incluster)
                {
                    int leftAppl = applNameMap.get(appl).intValue();
                    int rightAppl = prefillPacker.applNameMap.get(appl).intValue();
                    int leftContainer = cntrNameMap.get(container).intValue();
                    int rightContainer = prefillPacker.cntrNameMap.get(container).intValue();

                    // Each packer keeps its own placement order, so the matching entry is found by
                    // scanning for that packer's container index on each side.
                    int leftIndex = 0;
                    while (leftIndex < placement[leftAppl].length &&
                           placement[leftAppl][leftIndex] != leftContainer)
                    {
                        ++leftIndex;
                    }

                    int rightIndex = 0;
                    while (rightIndex < prefillPacker.placement[rightAppl].length &&
                           prefillPacker.placement[rightAppl][rightIndex] != rightContainer)
                    {
                        ++rightIndex;
                    }

                    tmpRetVal = compareArrays(thickness[leftAppl][leftIndex],
                                              prefillPacker.thickness[rightAppl][rightIndex]);
                    if (!tmpRetVal)
                    {
                        if (logger.isLoggable(Level.FINEST))
                        {
                            logger.logp(Level.FINEST, className, "equivalent",
                                        "thickness arrays not equivalent for " + container);
                        }
                    }
                    retVal = retVal && tmpRetVal;
                    tmpRetVal = compareArrays(clusterLoadPlacement[leftAppl][leftIndex],
                                              prefillPacker.clusterLoadPlacement[rightAppl][rightIndex]);
                    if (!tmpRetVal)
                    {
                        if (logger.isLoggable(Level.FINEST))
                        {
                            logger.logp(Level.FINEST, className, "equivalent",
                                        "clusterLoadPlacement arrays not equivalent for " + container);
                        }
                    }
                    retVal = retVal && tmpRetVal;
                }
            }
        }

        return retVal;
    }

    /**
     * Scans the application's placement row for the container's node index; both names must be
     * mapped in pkr.
     */
    private static boolean isPlaced(PrimName<PrimAppl> name, PrimInstName<PrimCntr> instName, BLCIPacker pkr)
    {
        int applIndex = pkr.applNameMap.get(name).intValue();
        int cntrIndex = pkr.cntrNameMap.get(instName).intValue();
        for (int i = 0; i < pkr.placement[applIndex].length; ++i)
        {
            if (pkr.placement[applIndex][i] == cntrIndex)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares entry by entry with exact float equality over the shorter length only: arrays of
     * lengths 1 and 3 that share entry 0 count as equal, as do two empty arrays. It stops and logs
     * at the first difference.
     */
    private static boolean compareArrays(float[] array1, float[] array2)
    {
        boolean retVal = true;
        int i = 0;
        while (i < array1.length && i < array2.length)
        {
            if (array1[i] != array2[i])
            {
                if (logger.isLoggable(Level.FINEST))
                {
                    logger.logp(Level.FINEST, className, "compareArrays(float[])", array1[i] + "!=" + array2[i]);
                }
                retVal = false;
                break;
            }
            ++i;
        }
        return retVal;
    }

    /**
     * True when name2's node index is listed among name1's guests, that is, when name2 sits
     * directly under name1.
     */
    private static boolean isGuest(PrimInstName<PrimCntr> name1, PrimInstName<PrimCntr> name2, BLCIPacker pkr)
    {
        int hostIndex = pkr.cntrNameMap.get(name1).intValue();
        int guestIndex = pkr.cntrNameMap.get(name2).intValue();
        for (int i = 0; i < pkr.guests[hostIndex].length; ++i)
        {
            if (guestIndex == pkr.guests[hostIndex][i])
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True when name2 is the direct host of name1; a root, with host -1, matches no mapped name.
     */
    private static boolean isHost(PrimInstName<PrimCntr> name1, PrimInstName<PrimCntr> name2, BLCIPacker pkr)
    {
        int guestIndex = pkr.cntrNameMap.get(name1).intValue();
        int hostIndex = pkr.cntrNameMap.get(name2).intValue();
        return (hostIndex == pkr.host[guestIndex]);
    }

    /**
     * Copies values entry by entry over source's shape into dest's existing rows; dest must be at
     * least that large in every row, and its row references are not replaced.
     */
    private void copyAllocations(float[][] source, float[][] dest)
    {
        for (int i = 0; i < source.length; ++i)
        {
            for (int j = 0; j < source[i].length; ++j)
            {
                dest[i][j] = source[i][j];
            }
        }
    }

    // Extends the array by one entry, inserting an empty entry at the given position.
    private int[] extendArray(int[] array, int value)
    {
        // value must lie between 0 and the old length; entries from value on move up by one, so
        // [a, b, c] with value 1 becomes [a, 0, b, c].
        int[] newArray = new int[array.length + 1];
        for (int i = 0; i < value; ++i)
        {
            newArray[i] = array[i];
        }
        for (int i = value + 1; i < newArray.length; ++i)
        {
            newArray[i] = array[i - 1];
        }
        return newArray;
    }

    private int[][] extendArray(int[][] array, int value)
    {
        // Same insertion for rows; the new row is a zero-length array that callers replace before
        // writing into it.
        int[][] newArray = new int[array.length + 1][];
        for (int i = 0; i < value; ++i)
        {
            newArray[i] = array[i];
        }
        newArray[value] = new int[0];
        for (int i = value + 1; i < newArray.length; ++i)
        {
            newArray[i] = array[i - 1];
        }
        return newArray;
    }

    private float[] extendArray(float[] array, int value)
    {
        // The inserted entry is 0.0f: [x, y] with value 2 becomes [x, y, 0].
        float[] newArray = new float[array.length + 1];
        for (int i = 0; i < value; ++i)
        {
            newArray[i] = array[i];
        }
        for (int i = value + 1; i < newArray.length; ++i)
        {
            newArray[i] = array[i - 1];
        }
        return newArray;
    }

    private float[][] extendArray(float[][] array, int value)
    {
        // The inserted row has length 0, as in the int row version.
        float[][] newArray = new float[array.length + 1][];
        for (int i = 0; i < value; ++i)
        {
            newArray[i] = array[i];
        }
        newArray[value] = new float[0];
        for (int i = value + 1; i < newArray.length; ++i)
        {
            newArray[i] = array[i - 1];
        }
        return newArray;
    }


    private boolean[][] extendArray(boolean[][] array, int value)
    {
        // Inserts an empty boolean row, which serves the per-cluster ancestor table.
        boolean[][] newArray = new boolean[array.length + 1][];
        for (int i = 0; i < value; ++i)
        {
            newArray[i] = array[i];
        }
        newArray[value] = new boolean[0];
        for (int i = value + 1; i < newArray.length; ++i)
        {
            newArray[i] = array[i-1];
        }
        return newArray;
    }

    private float[][][] extendArray(float[][][] array, int value)
    {
        // The inserted element is an empty placement list, set after the shifting loops; positions
        // before value are untouched.
        float[][][] newArray = new float[array.length + 1][][];
        for (int i = 0; i < value; ++i)
        {
            newArray[i] = array[i];
        }
        for (int i = value + 1; i < newArray.length; ++i)
        {
            newArray[i] = array[i-1];
        }
        newArray[value] = new float[0][];
        return newArray;
    }

    /**
     * Opens an empty application cluster at position value in every per-cluster array, pushing
     * later clusters, container clusters included, up by one. The per-node arrays such as host,
     * limit and usage are not touched because node indices do not change.
     */
    private void extendArraysAtPosition(int value)
    {
        placement = extendArray(placement, value);
        thickness = extendArray(thickness, value);
        clusterLoadPlacement = extendArray(clusterLoadPlacement, value);
        leavesToRootsOrderPerCluster = extendArray(leavesToRootsOrderPerCluster, value);
        isAncestor = extendArray(isAncestor, value);
        tClusterLoadPlacement = extendArray(tClusterLoadPlacement, value);
        sClusterLoadPlacement = extendArray(sClusterLoadPlacement, value);
        clusterAllocation = extendArray(clusterAllocation, value);
    }
}
