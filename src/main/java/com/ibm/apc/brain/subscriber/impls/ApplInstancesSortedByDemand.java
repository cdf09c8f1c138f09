/*
 * Keeps a per-application index of application instances, each application's instances ordered by
 * the driving demand comparator. setMap fills the index from the map, and the instance callbacks
 * keep it current by removing an instance before a change and adding it back afterwards. Container
 * callbacks are ignored. Queries read the index, either for one application or filtered by the
 * bottom container each instance sits on.
 */
package com.ibm.apc.brain.subscriber.impls;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.application.instances.CompareApplInstDemand;
import com.ibm.apc.brain.subscriber.InstSubscriber;
import com.ibm.apc.brain.subscriber.Subscriber;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplInstancesSortedByDemand implements Subscriber, InstSubscriber {
	
	private final Comparator<ApplInstance> comparer;
	protected final String name;
	protected PlaceMapInside map;
	
	// basically:
	//  > applInstHash.get(<applName>) => applInstTree
	//  > applInstTree.add(<applInst>)
	// where stored in driving-demand order (see comparer)
	protected Map<PrimName<PrimAppl>,Set<ApplInstance>> applInstHash = GenericsHelpers.newHashMap();
	
	public ApplInstancesSortedByDemand(PlaceMapInside map, String subsName) {
		this.name = subsName;
		// The comparator is built once from the driving demand that the map holds at construction,
		// and every tree set here shares it.
		comparer = new CompareApplInstDemand(map.getExtantDemands().getDrivingLDdemand());
		setMap(map);
	}
	
	public void instAboutToBeCreated(ApplInstance inst) {
		instPropertiesAboutToChange(inst);
	}
	
	public void instHasBeenCreated(ApplInstance inst) {
		instPropertiesHaveChanged(inst);
	}
	
	/**
	 * Removal happens before the change because a tree set finds elements by comparator position.
	 * An element whose demand changed while still inside could no longer be located or removed.
	 */
	public void instPropertiesAboutToChange(ApplInstance inst) {
		Set<ApplInstance> aiSet = applInstHash.get(inst.getPrimName());
		if (null != aiSet) aiSet.remove(inst);
	}
	
	public void instPropertiesHaveChanged(ApplInstance inst) {
		Set<ApplInstance> aiSet = applInstHash.get(inst.getPrimName());
		// Creates the set on first use when the application had no entry.
		if(null == aiSet) {
			aiSet = GenericsHelpers.newTreeSet(comparer);
			applInstHash.put(inst.getPrimName(), aiSet);
		}
		aiSet.add(inst);
	}
	
	public void instAboutToBeRemoved(ApplInstance inst) {
		instPropertiesAboutToChange(inst);
	}
	
	/**
	 * Removing again is harmless if the instance was already taken out when the removal was
	 * announced.
	 */
	public void instHasBeenRemoved(ApplInstance inst) {
		instPropertiesAboutToChange(inst);
	}
	
	// implementation of InstSubscriber ApplInstance level only
	
	@Override
	public List<ApplInstance> getApplInstList(Appl elem) {
		return GenericsHelpers.newArrayList(applInstHash.get(elem.getName()));
	}

	@Override
	public int howManyApplInsts(Appl elem) {
		return applInstHash.get(elem.getName()).size();
	}

	@Override
	public List<ApplInstance> getApplInstList(CntrInstance topNode) {
		List<ApplInstance> aiList = GenericsHelpers.newArrayList();
		// Scans every instance of every application, so the cost grows with the total number of
		// instances. The order follows the hash map's order of application names, then demand
		// order within each name.
		for (Set<ApplInstance> aiSet : applInstHash.values()) {
			for (ApplInstance ai : aiSet) {
				if (map.getBottomCntrInstance(ai.getInstName()).equals(topNode.getInstName())) {
					aiList.add(ai);
				}
			}
		}
		return aiList;
	}

	@Override
	public int howManyApplInsts(CntrInstance topNode) {
		return getApplInstList(topNode).size();
	}
	
	// implementation of Subscriber

	public String getSubsName() {
		return name;
	}

	public void instAboutToBeCreated(CntrInstance elem) {}
	public void instAboutToBeRemoved(CntrInstance elem) {}
	public void instHasBeenCreated(CntrInstance elem) {}
	public void instHasBeenRemoved(CntrInstance elem) {}
	public void instPropertiesAboutToChange(CntrInstance elem) {}
	public void instPropertiesHaveChanged(CntrInstance elem) {}

	@Override
	public void setMap(PlaceMapInside map) {
		// A different map rebuilds the index. Each application gets a fresh empty set that
		// replaces any earlier one, and then every instance above every bottom container is
		// inserted. Passing the same map again does nothing.
		if (map != this.map)
		{
			this.map = map;
			// add all ApplTrees:
			for (Appl appl : map.getApplList())
			{
				applInstHash.put(appl.getName(), GenericsHelpers.<ApplInstance>newTreeSet(comparer));
			}
			// add all ApplInsts:
			for (CntrInstance bottomLevelNode : map.getCntrInstBottomList())
			{
				for (ApplInstance appInst: map.getApplInstsAboveCntrInst(bottomLevelNode))
				{
					instPropertiesHaveChanged(appInst);
				}
			}
		}
	}
}
