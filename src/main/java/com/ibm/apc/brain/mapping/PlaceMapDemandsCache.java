package com.ibm.apc.brain.mapping;

import java.util.Map;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.ExtantDemands;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimGrup;

/**
 * Cache of the demand satisfied per {@link com.ibm.apc.placemap.artefacts.Appl}
 * and per {@link com.ibm.apc.placemap.artefacts.ApplGroup}. A value is computed
 * when first asked for; callers that change a demand on the map afterwards
 * pass the change, so that the cache always answers what a fresh computation
 * would.
 */
public class PlaceMapDemandsCache {

	private final Map<Demand, Map<PrimName<PrimAppl>, Float>> applDemands = GenericsHelpers.newHashMap();
	private final Map<Demand, Map<PrimName<PrimGrup>, Float>> grupDemands = GenericsHelpers.newHashMap();

	public PlaceMapDemandsCache(ExtantDemands extantDemands) {
		// values are computed on demand
	}

	/**
	 * Forget every cached value.
	 */
	public void reset() {
		applDemands.clear();
		grupDemands.clear();
	}

	/**
	 * Replace our values by copies of the other cache's.
	 */
	public void replaceContents(PlaceMapDemandsCache other) {
		reset();
		copyInto(other.applDemands, applDemands);
		copyInto(other.grupDemands, grupDemands);
	}

	private static <N> void copyInto(Map<Demand, Map<N, Float>> from, Map<Demand, Map<N, Float>> to) {
		for (Map.Entry<Demand, Map<N, Float>> entry : from.entrySet()) {
			to.put(entry.getKey(), GenericsHelpers.newHashMap(entry.getValue()));
		}
	}

	public float getSatisfiedDemandApplRecache(Demand demand, PrimName<PrimAppl> applName, PlaceMap map) {
		Float value = cached(applDemands, demand).get(applName);
		if (null == value) {
			value = CapacityHelpers.getSatisfiedDemand(map, map.getAppl(applName), demand);
			applDemands.get(demand).put(applName, value);
		}
		return value;
	}

	public float getSatisfiedDemandGrupRecache(Demand demand, PrimName<PrimGrup> grupName, PlaceMap map) {
		Float value = cached(grupDemands, demand).get(grupName);
		if (null == value) {
			value = CapacityHelpers.getSatisfiedDemand(map, map.getApplGroup(grupName), demand);
			grupDemands.get(demand).put(grupName, value);
		}
		return value;
	}

	/**
	 * Account for a change of the application's satisfied demand by
	 * <tt>delta</tt>, already made on the map.
	 */
	public float getSatisfiedDemandApplRecache(Demand demand, PrimName<PrimAppl> applName, PlaceMap map, float delta) {
		Float value = cached(applDemands, demand).get(applName);
		if (null != value) {
			applDemands.get(demand).put(applName, value + delta);
		}
		return getSatisfiedDemandApplRecache(demand, applName, map);
	}

	/**
	 * Account for a change of the group's satisfied demand by <tt>delta</tt>,
	 * already made on the map.
	 */
	public float getSatisfiedDemandGrupRecache(Demand demand, PrimName<PrimGrup> grupName, PlaceMap map, float delta) {
		Float value = cached(grupDemands, demand).get(grupName);
		if (null != value) {
			grupDemands.get(demand).put(grupName, value + delta);
		}
		return getSatisfiedDemandGrupRecache(demand, grupName, map);
	}

	private static <N> Map<N, Float> cached(Map<Demand, Map<N, Float>> cache, Demand demand) {
		Map<N, Float> values = cache.get(demand);
		if (null == values) {
			values = GenericsHelpers.newHashMap();
			cache.put(demand, values);
		}
		return values;
	}
}
