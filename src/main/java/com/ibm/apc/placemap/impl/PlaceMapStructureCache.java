/*
 * Keeps five lazily built indexes over a place map's application and container instances, so the
 * place map's query methods can answer without scanning its instance lists. A null field means
 * that index is not built yet. Any query or event that finds an index null rebuilds it by walking
 * placeMapReadOnly. A built index is instead patched in place by the create and remove entry
 * points. Queries return read-only views of the cache's own collections, or empty ones when a name
 * is absent; resetInstanceParts drops every index at once, and replaceContents or the copy
 * constructor take over another cache's index structure.
 */
package com.ibm.apc.placemap.impl;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Both constructors are package-private, so instances are made from this package, while the query
 * methods and resetInstanceParts are public.
 */
public class PlaceMapStructureCache {

	/**
	 * Maps an appl name to the names of its instances. The remove path drops an entry when its
	 * last instance goes, so it never leaves an empty collection behind.
	 */
	private Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> applInstsByAppl;
	/**
	 * Maps a cntr name to the names of its instances, pruned on removal in the same way as
	 * applInstsByAppl.
	 */
	private Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> cntrInstsByCntr;
	/**
	 * Maps a containing cntr instance name to its appl instances grouped by appl name. One lookup
	 * gives the per-appl groups and a second gives the instances; emptied levels are pruned on
	 * removal.
	 */
	private Map<PrimInstName<PrimCntr>, Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>>> applInstsByCntrInst;
	/**
	 * Maps a containing cntr instance name to the cntr instances directly inside it, grouped by
	 * cntr name; an instance with no containing name is never added as a value.
	 */
	private Map<PrimInstName<PrimCntr>, Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>>> cntrInstsByCntrInst;
	/**
	 * Maps a cntr instance name to a list that starts with that instance and then holds every cntr
	 * instance whose downward stack passes through it. With T on M on bottom-level B, built in
	 * listing order B, M, T, the map holds B:[B, M, T], M:[M, T] and T:[T].
	 */
	private Map<PrimInstName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> cntrInstsAboveCntrInst;

	PlaceMapStructureCache() {
		// Every index starts unbuilt, so the first query or event builds each one from the place
		// map it is given.
		reset();
	}

	private void reset() {
		resetInstanceParts();
	}

	public void resetInstanceParts() {
		// Nothing is rebuilt here; the work waits for whichever query or event next touches each
		// field. A change to the place map that is not reported through the event methods leaves
		// built indexes stale until this runs.
		applInstsByAppl = null;
		cntrInstsByCntr = null;
		applInstsByCntrInst = null;
		cntrInstsByCntrInst = null;
		cntrInstsAboveCntrInst = null;
	}

	PlaceMapStructureCache(PlaceMapStructureCache fromCache) {
		// An index that is unbuilt in fromCache stays unbuilt here and is rebuilt lazily on first
		// use.
		replaceContents(fromCache);
	}

	void replaceContents(PlaceMapStructureCache fromCache) {
		// Clearing first means an index that is null in fromCache ends up null here, instead of
		// keeping this cache's old contents. Every outer and middle map below is a new map, so
		// adding or removing keys in either cache afterwards leaves the other's key sets alone;
		// the name objects themselves are shared.
		reset();
		if (null != fromCache.applInstsByAppl) {
			applInstsByAppl = GenericsHelpers.newLinkedHashMap();
			for (Entry<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> fromSetsEntry : fromCache.applInstsByAppl
					.entrySet()) {
				applInstsByAppl.put(fromSetsEntry.getKey(), GenericsHelpers.newLinkedHashSet(
						fromSetsEntry.getValue()));
			}
		}
		if (null != fromCache.cntrInstsByCntr) {
			cntrInstsByCntr = GenericsHelpers.newLinkedHashMap();
			for (Entry<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> fromSetsEntry : fromCache.cntrInstsByCntr
					.entrySet()) {
				cntrInstsByCntr.put(fromSetsEntry.getKey(), GenericsHelpers.newLinkedHashSet(
						fromSetsEntry.getValue()));
			}
		}
		if (null != fromCache.cntrInstsAboveCntrInst) {
			cntrInstsAboveCntrInst = GenericsHelpers.newLinkedHashMap();
			for (Entry<PrimInstName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> fromSetsEntry : fromCache.cntrInstsAboveCntrInst
					.entrySet()) {
				// The above-lists go through the list factory rather than the set factory,
				// matching the list type the rebuild uses, where order and the leading own name
				// matter.
				cntrInstsAboveCntrInst.put(fromSetsEntry.getKey(), GenericsHelpers
						.newArrayList(fromSetsEntry.getValue()));
			}
		}
		if (null != fromCache.applInstsByCntrInst) {
			applInstsByCntrInst = GenericsHelpers.newLinkedHashMap();
			for (Entry<PrimInstName<PrimCntr>, Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>>> fromMapEntry : fromCache.applInstsByCntrInst
					.entrySet()) {
				// A fresh inner map per container, so the two caches share no middle-level maps.
				Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> newMaps = GenericsHelpers.newLinkedHashMap();
				for (Entry<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> fromMapsEntry : fromMapEntry
						.getValue().entrySet()) {
					newMaps.put(fromMapsEntry.getKey(),
							GenericsHelpers.newLinkedHashSet(fromMapsEntry.getValue()));
				}
				applInstsByCntrInst.put(fromMapEntry.getKey(), newMaps);
			}
		}
		if (null != fromCache.cntrInstsByCntrInst) {
			cntrInstsByCntrInst = GenericsHelpers.newLinkedHashMap();
			for (Entry<PrimInstName<PrimCntr>, Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>>> fromMapEntry : fromCache.cntrInstsByCntrInst
					.entrySet()) {
				Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> newMaps = GenericsHelpers.newLinkedHashMap();
				for (Entry<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> fromMapsEntry : fromMapEntry
						.getValue().entrySet()) {
					newMaps.put(fromMapsEntry.getKey(),
							GenericsHelpers.newLinkedHashSet(fromMapsEntry.getValue()));
				}
				cntrInstsByCntrInst.put(fromMapEntry.getKey(), newMaps);
			}
		}
	}

	// Entry points called to notify the Cache of Place Map events;
	// each creates or rebuilds indices and structures managed by the Cache.

	void applInstCreated(ApplInstance applInst, PlaceMap placeMapReadOnly) {
		// Updates both appl indexes for a new instance. An unbuilt index is rebuilt from the whole
		// place map, which covers the new instance only if the place map already holds it; a built
		// index gets just this one instance added.
		PrimInstName<PrimAppl> applInstName = applInst.getInstName();
		PrimName<PrimAppl> applName = applInst.getPrimName();
		PrimInstName<PrimCntr> containingCntrInstName = applInst.getContainingInstName();
		// applInstsByAppl
		if (null == applInstsByAppl) {
			rebuildApplInstsByAppl(placeMapReadOnly);
		} else { // add this appl instance
			addOneToApplInstsByAppl(applInstName, applName);
		}
		// applInstsByCntrInst
		if (null == applInstsByCntrInst) {
			rebuildApplInstsByCntrInst(placeMapReadOnly);
		} else { // add this appl instance
			addOneToApplInstsByCntrInst(applInstName, applName, containingCntrInstName);
		}
	}

	void applInstRemoved(ApplInstance applInst, PlaceMap placeMapReadOnly) {
		// Removes the instance from both appl indexes; names that are not indexed are ignored. An
		// unbuilt index is rebuilt from the place map, which leaves the instance out only if the
		// place map no longer holds it.
		PrimInstName<PrimAppl> applInstName = applInst.getInstName();
		PrimName<PrimAppl> applName = applInst.getPrimName();
		PrimInstName<PrimCntr> containingCntrInstName = applInst.getContainingInstName();
		// applInstsByAppl
		if (null == applInstsByAppl) {
			rebuildApplInstsByAppl(placeMapReadOnly);
		} else { // remove this appl instance
			Collection<PrimInstName<PrimAppl>> setOfApplInstsOfTheAppl = applInstsByAppl
					.get(applName);
			if (null != setOfApplInstsOfTheAppl) {
				setOfApplInstsOfTheAppl.remove(applInstName);
				if (0 == setOfApplInstsOfTheAppl.size()) {
					// Dropping the emptied set means a later add creates a new one, so a view
					// handed out earlier by getSetOfApplInsts stops tracking this appl.
					applInstsByAppl.remove(applName);
				}
			}
		}
		// applInstsByCntrInst
		if (null == applInstsByCntrInst) {
			rebuildApplInstsByCntrInst(placeMapReadOnly);
		} else { // remove applInst
			Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> mapOfAppls = applInstsByCntrInst
					.get(containingCntrInstName);
			if (null != mapOfAppls) {
				Collection<PrimInstName<PrimAppl>> setOfApplInstsOfTheAppl = mapOfAppls
						.get(applName);
				if (null != setOfApplInstsOfTheAppl) {
					setOfApplInstsOfTheAppl.remove(applInstName);
					if (0 == setOfApplInstsOfTheAppl.size()) {
						mapOfAppls.remove(applName);
					}
					// The container entry goes once its last appl group is pruned; for example
					// {A:[a1]} with a1 removed becomes {}, and the container key is dropped.
					if (0 == mapOfAppls.size()) {
						applInstsByCntrInst.remove(containingCntrInstName);
					}
				}
			}
		}
	}

	void cntrInstCreated(CntrInstance cntrInst, PlaceMap placeMapReadOnly) {
		// Updates the three cntr indexes for a new cntr instance, rebuilding any index that is
		// unbuilt from the place map.
		PrimInstName<PrimCntr> cntrInstName = cntrInst.getInstName();
		PrimName<PrimCntr> cntrName = cntrInst.getPrimName();
		// cntrInstsByCntr
		if (null == cntrInstsByCntr) {
			rebuildCntrInstsByCntr(placeMapReadOnly);
		} else { // add this cntr instance
			addOneToCntrInstsByCntr(cntrInstName, cntrName);
		}
		// cntrInstsByCntrInst
		if (null == cntrInstsByCntrInst) {
			rebuildCntrInstsByCntrInst(placeMapReadOnly);
		} else { // add this cntr instance
			addOneToCntrInstsByCntrInst(cntrInst, cntrInstName, cntrName);
		}
		// cntrInstsAboveCntrInst
		if (null == cntrInstsAboveCntrInst) {
			rebuildCntrInstsAboveCntrInst(placeMapReadOnly);
		} else {
			// Registers the new instance with an empty list, replacing any list already under this
			// name. The loop below then adds the instance to that list as well, because the stack
			// starts with the instance itself, giving the same [self] start the rebuild produces.
			Collection<PrimInstName<PrimCntr>> cntrInstsToAdd = GenericsHelpers.newArrayList();
			cntrInstsAboveCntrInst.put(cntrInstName, cntrInstsToAdd);
			// Each containing instance in the stack must already be a key here, since the result
			// of get is added to directly; containers therefore have to be indexed before the
			// instances they host.
			for (PrimInstName<PrimCntr> aboveCntrInstName : computeDownwardStackFromFirstPrinciples(
					placeMapReadOnly, cntrInst)) {
				cntrInstsAboveCntrInst.get(aboveCntrInstName).add(cntrInstName);
			}
		}
	}

	void cntrInstRemoved(CntrInstance cntrInst, PlaceMap placeMapReadOnly) {
		// Removes the instance from the three cntr indexes. The stack for cntrInstsAboveCntrInst
		// is recomputed from the place map, so the instance leaves a container's list only if that
		// container can still be reached there.
		PrimInstName<PrimCntr> cntrInstName = cntrInst.getInstName();
		PrimName<PrimCntr> cntrName = cntrInst.getPrimName();
		PrimInstName<PrimCntr> containingInstName = cntrInst.getContainingInstName();
		// cntrInstsByCntr
		if (null == cntrInstsByCntr) {
			rebuildCntrInstsByCntr(placeMapReadOnly);
		} else { // remove this cntr instance
			Collection<PrimInstName<PrimCntr>> setOfCntrInstsOfTheCntr = cntrInstsByCntr
					.get(cntrName);
			if (null != setOfCntrInstsOfTheCntr) {
				setOfCntrInstsOfTheCntr.remove(cntrInstName);
				if (0 == setOfCntrInstsOfTheCntr.size()) {
					cntrInstsByCntr.remove(cntrName);
				}
			}
		}
		// cntrInstsByCntrInst
		if (null == cntrInstsByCntrInst) {
			rebuildCntrInstsByCntrInst(placeMapReadOnly);
		} else { // remove cntrInst
			// Drops the map of instances this one contains, then removes this instance from its
			// container's map, pruning emptied levels as applInstRemoved does.
			cntrInstsByCntrInst.remove(cntrInstName);
			Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> mapOfCntrs = cntrInstsByCntrInst
					.get(containingInstName);
			if (null != mapOfCntrs) {
				Collection<PrimInstName<PrimCntr>> setOfCntrInstsOfTheCntr = mapOfCntrs
						.get(cntrName);
				if (null != setOfCntrInstsOfTheCntr) {
					setOfCntrInstsOfTheCntr.remove(cntrInstName);
					if (0 == setOfCntrInstsOfTheCntr.size()) {
						mapOfCntrs.remove(cntrName);
					}
					if (0 == mapOfCntrs.size()) {
						cntrInstsByCntrInst.remove(containingInstName);
					}
				}
			}
		}
		// cntrInstsAboveCntrInst
		if (null == cntrInstsAboveCntrInst) {
			rebuildCntrInstsAboveCntrInst(placeMapReadOnly);
		} else {
			// The instance's own list goes with its key. The loop then removes the name from each
			// container's list; the null check covers the instance's own entry, which was just
			// removed.
			cntrInstsAboveCntrInst.remove(cntrInstName);
			for (PrimInstName<PrimCntr> aboveCntrInstName : computeDownwardStackFromFirstPrinciples(
					placeMapReadOnly, cntrInst)) {
				Collection<PrimInstName<PrimCntr>> setOfCntrInstsInTheAboveCntr = cntrInstsAboveCntrInst
						.get(aboveCntrInstName);
				if (null != setOfCntrInstsInTheAboveCntr) {
					setOfCntrInstsInTheAboveCntr.remove(cntrInstName);
				}
			}
		}
	}

	// SPI entry points for PlaceMap to get structures for its infoesque get methods.

	/**
	 * get the number of instances of the provided artefact in the provided place map
	 * 
	 * @param appl
	 *            prim appl artefact
	 * @param placeMapReadOnly
	 *            map to run on
	 * @return number of instances
	 */
	public int getNumOfApplInsts(Appl appl, PlaceMap placeMapReadOnly) {
		// Looks up by the artefact's name, so counts are keyed by name, not by artefact object.
		return getNumOfApplInsts(appl.getName(), placeMapReadOnly);
	}
	
	/**
	 * get the number of instances of the provided artefact in the provided place map
	 * 
	 * @param applName
	 *            prim appl name
	 * @param placeMapReadOnly
	 *            map to run on
	 * @return number of instances
	 */
	public int getNumOfApplInsts(PrimName<PrimAppl> applName,
			PlaceMap placeMapReadOnly) {
		// Builds the index on first use; later calls reuse it until resetInstanceParts runs or an
		// event path changes it.
		if (null == applInstsByAppl) {
			rebuildApplInstsByAppl(placeMapReadOnly);
		}
		int result;
		Collection<PrimInstName<PrimAppl>> setOfApplInstsOfTheAppl = applInstsByAppl
				.get(applName);
		// An appl with no instances has no key, so a missing entry means zero.
		if (null != setOfApplInstsOfTheAppl) {
			result = setOfApplInstsOfTheAppl.size();
		} else {
			result = 0;
		}
		return result;
	}

	public Collection<PrimInstName<PrimAppl>> getSetOfApplInsts(
			Appl appl, PlaceMap placeMap) {
		// Looks up by name, as the count overload does.
		return getSetOfApplInsts(appl.getName(), placeMap);
	}
	
	public Collection<PrimInstName<PrimAppl>> getSetOfApplInsts(
			PrimName<PrimAppl> applName, PlaceMap placeMapReadOnly) {
		if (null == applInstsByAppl) {
			rebuildApplInstsByAppl(placeMapReadOnly);
		}
		Collection<PrimInstName<PrimAppl>> result;
		Collection<PrimInstName<PrimAppl>> setOfApplInstNamesOfTheAppl = applInstsByAppl.get
				(applName);
		if (null != setOfApplInstNamesOfTheAppl) {
			// A read-only view over the cache's live set: it reflects later adds and removes, but
			// stops tracking once the key is pruned or the index is rebuilt, since a new set is
			// created then.
			result = Collections.unmodifiableCollection(setOfApplInstNamesOfTheAppl);
		} else {
			// Returns the shared immutable empty set, so callers cannot add to the result either
			// way.
			result = Collections.emptySet();
		}
		return result;
	}

	/**
	 * get the number of instances of the provided artefact in the provided place map
	 * 
	 * @param cntr
	 *            prim cntr artefact
	 * @param placeMapReadOnly
	 *            map to run on
	 * @return number of instances
	 */
	public int getNumOfCntrInsts(Cntr cntr, PlaceMap placeMapReadOnly) {
		// Looks up by the artefact's name.
		return getNumOfCntrInsts(cntr.getName(), placeMapReadOnly);
	}
	
	/**
	 * get the number of instances of the provided artefact in the provided place map
	 * 
	 * @param cntrName
	 *            prim cntr name
	 * @param placeMapReadOnly
	 *            map to run on
	 * @return number of instances
	 */
	public int getNumOfCntrInsts(PrimName<PrimCntr> cntrName,
			PlaceMap placeMapReadOnly) {
		// Same lazy build and missing-means-zero rule as the appl count.
		if (null == cntrInstsByCntr) {
			rebuildCntrInstsByCntr(placeMapReadOnly);
		}
		int result;
		Collection<PrimInstName<PrimCntr>> setOfCntrInstsOfTheCntr = cntrInstsByCntr.get(cntrName);
		if (null != setOfCntrInstsOfTheCntr) {
			result = setOfCntrInstsOfTheCntr.size();
		} else {
			result = 0;
		}
		return result;
	}

	public Collection<PrimInstName<PrimCntr>> getSetOfCntrInsts(
			Cntr cntr, PlaceMap placeMapReadOnly) {
		// Looks up by name.
		return getSetOfCntrInsts(cntr.getName(), placeMapReadOnly);
	}
	
	public Collection<PrimInstName<PrimCntr>> getSetOfCntrInsts(
			PrimName<PrimCntr> cntrName, PlaceMap placeMapReadOnly) {
		// Read-only live view or empty set, on the same terms as getSetOfApplInsts.
		if (null == cntrInstsByCntr) {
			rebuildCntrInstsByCntr(placeMapReadOnly);
		}
		Collection<PrimInstName<PrimCntr>> result;
		Collection<PrimInstName<PrimCntr>> setOfApplInstNamesOfTheCntr = cntrInstsByCntr.get
				(cntrName);
		if (null != setOfApplInstNamesOfTheCntr) {
			result = Collections.unmodifiableCollection(setOfApplInstNamesOfTheCntr);
		} else {
			result = Collections.emptySet();
		}
		return result;
	}

	public Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> getApplInstNamesInCntrInstName(
			PrimInstName<PrimCntr> cntrInstName, PlaceMap placeMapReadOnly) {
		// Gives the appl groups held directly in one cntr instance. Only the outer map is wrapped
		// read-only; its values are the cache's own collections.
		if (null == applInstsByCntrInst) {
			rebuildApplInstsByCntrInst(placeMapReadOnly);
		}
		Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> result;
		Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> mapOfAppls = applInstsByCntrInst
				.get(cntrInstName);
		if (null != mapOfAppls) {
			result = Collections.unmodifiableMap(mapOfAppls);
		} else {
			result = Collections.emptyMap();
		}
		return result;
	}

	public Collection<PrimInstName<PrimAppl>> getApplInstNamesInCntrInstName(
			PrimInstName<PrimCntr> cntrInstName, PrimName<PrimAppl> applName,
			PlaceMap placeMapReadOnly) {
		// Two lookups, container then appl; a miss at either level yields an empty set.
		if (null == applInstsByCntrInst) {
			rebuildApplInstsByCntrInst(placeMapReadOnly);
		}
		Collection<PrimInstName<PrimAppl>> result;
		Collection<PrimInstName<PrimAppl>> setOfApplInstsInTheCntr = null;
		Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> mapOfAppls = applInstsByCntrInst
				.get(cntrInstName);
		if (null != mapOfAppls) {
			setOfApplInstsInTheCntr = mapOfAppls.get(applName);
		}
		if (null != setOfApplInstsInTheCntr) {
			result = Collections.unmodifiableCollection(setOfApplInstsInTheCntr);
		} else {
			result = Collections.emptySet();
		}
		return result;
	}

	public int getNumOfApplInstsInCntrInst(PrimInstName<PrimCntr> cntrInstName,
			PrimName<PrimAppl> applName, PlaceMap placeMapReadOnly) {
		// Counts one appl's instances directly in the container; the count stays 0 when either
		// lookup misses.
		int result = 0;
		if (null == applInstsByCntrInst) {
			rebuildApplInstsByCntrInst(placeMapReadOnly);
		}
		Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> mapOfAppls = applInstsByCntrInst
				.get(cntrInstName);
		if (null != mapOfAppls) {
			Collection<PrimInstName<PrimAppl>> setOfApplInstsInTheCntr = mapOfAppls.get(applName);
			if (null != setOfApplInstsInTheCntr) {
				result = setOfApplInstsInTheCntr.size();
			}
		}
		return result;
	}

	public int getNumOfApplInstsInCntrInst(PrimInstName<PrimCntr> cntrInstName,
			PlaceMap placeMapReadOnly) {
		// Sums over every appl group in the container; for example {A:[a1, a2], B:[b1]} gives 3.
		if (null == applInstsByCntrInst) {
			rebuildApplInstsByCntrInst(placeMapReadOnly);
		}
		int result = 0;
		Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> mapOfAppls = applInstsByCntrInst
				.get(cntrInstName);
		if (null != mapOfAppls) {
			for (Collection<PrimInstName<PrimAppl>> setOfApplInstsInTheCntr : mapOfAppls.values()) {
				result += setOfApplInstsInTheCntr.size();
			}
		}
		return result;
	}

	public Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> getCntrInstNamesInCntrInstName(
			PrimInstName<PrimCntr> cntrInstName, PlaceMap placeMapReadOnly) {
		// Keyed by containing instance, so an instance with nothing inside it yields an empty map;
		// only the outer map is wrapped read-only.
		if (null == cntrInstsByCntrInst) {
			rebuildCntrInstsByCntrInst(placeMapReadOnly);
		}
		Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> result;
		Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> mapOfCntrs = cntrInstsByCntrInst
				.get(cntrInstName);
		if (null != mapOfCntrs) {
			result = Collections.unmodifiableMap(mapOfCntrs);
		} else {
			result = Collections.emptyMap();
		}
		return result;
	}

	public Collection<PrimInstName<PrimCntr>> getCntrInstNamesInCntrInstName(
			PrimInstName<PrimCntr> cntrInstName, PrimName<PrimCntr> cntrName,
			PlaceMap placeMapReadOnly) {
		// A miss on the container or the cntr name yields an empty set.
		if (null == cntrInstsByCntrInst) {
			rebuildCntrInstsByCntrInst(placeMapReadOnly);
		}
		Collection<PrimInstName<PrimCntr>> result;
		Collection<PrimInstName<PrimCntr>> setOfCntrInstNamesInTheCntr = null;
		Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> mapOfCntrs = cntrInstsByCntrInst
				.get(cntrInstName);
		if (null != mapOfCntrs) {
			setOfCntrInstNamesInTheCntr = mapOfCntrs.get(cntrName);
		}
		if (null != setOfCntrInstNamesInTheCntr) {
			result = Collections.unmodifiableCollection(setOfCntrInstNamesInTheCntr);
		} else {
			result = Collections.emptySet();
		}
		return result;
	}

	public Collection<PrimInstName<PrimCntr>> getAllHostedCntrInstances(
			PrimInstName<PrimCntr> cntrInstName, PlaceMap placeMapReadOnly) {
		// Returns the instance's list from cntrInstsAboveCntrInst, which starts with the instance
		// itself. With T on M on bottom-level B, built in that listing order, B gives [B, M, T],
		// and an instance with nothing above it gives just itself. A name that was never indexed
		// gives an empty set.
		if (null == cntrInstsAboveCntrInst) {
			rebuildCntrInstsAboveCntrInst(placeMapReadOnly);
		}
		Collection<PrimInstName<PrimCntr>> result;
		Collection<PrimInstName<PrimCntr>> cntrInstsInTheAboveCntr =
				cntrInstsAboveCntrInst.get(cntrInstName);
		if (null != cntrInstsInTheAboveCntr) {
			result = Collections.unmodifiableCollection(cntrInstsInTheAboveCntr);
		} else {
			result = Collections.emptySet();
		}
		return result;
	}

	// SPI methods called by Cache entry point methods to build APIs
	// or by only SPI methods to build other internal structures.

	private static Collection<PrimInstName<PrimCntr>> computeDownwardStackFromFirstPrinciples(
			PlaceMap placeMapReadOnly, CntrInstance cntrInst) {
		// Walks from cntrInst through its containers using placeMapReadOnly.getCntrInst. The walk
		// stops after the first bottom-level instance, or when a lookup yields null. For T on M on
		// bottom-level B it returns [T, M, B], and for B alone [B]. Each call builds a new list,
		// and the result is not cached.
		Collection<PrimInstName<PrimCntr>> cntrInstsAboveCntrInstToReturn = GenericsHelpers
				.newArrayList();
		// the given cntr instance is first, followed by each containing cntr instance
		// down to and including the bottom level one.
		for (CntrInstance cntrInstAboveIt = cntrInst; null !=
				cntrInstAboveIt; cntrInstAboveIt = placeMapReadOnly
						.getCntrInst(cntrInstAboveIt.getContainingInstName())) {
			cntrInstsAboveCntrInstToReturn.add(cntrInstAboveIt.getInstName());
			// Breaking here keeps the walk from looking up the container of a bottom-level
			// instance.
			if (cntrInstAboveIt.isBottomLevelCntrInst()) {
				break;
			}
		}
		return cntrInstsAboveCntrInstToReturn;
	}
	
	// SPI methods to rebuild internal structures
	
	private void rebuildApplInstsByAppl(PlaceMap placeMapReadOnly) {
		// Replaces the index with a fresh map filled from every appl instance in the place map, in
		// list order, so earlier incremental edits are discarded.
		applInstsByAppl = GenericsHelpers.newLinkedHashMap();
		for (ApplInstance applInstToIterate : placeMapReadOnly.getApplInstList()) {
			PrimName<PrimAppl> applName = applInstToIterate.getPrimName();
			addOneToApplInstsByAppl(applInstToIterate.getInstName(), applName);
		}
	}

	private void addOneToApplInstsByAppl(PrimInstName<PrimAppl> applInstName,
			PrimName<PrimAppl> applName) {
		// Creates the group the first time an appl name is seen, then adds to it. The rebuild and
		// the created event both use this, so they produce the same shape.
		Collection<PrimInstName<PrimAppl>> setOfApplInstsOfTheAppl = applInstsByAppl.get(applName);
		if (null == setOfApplInstsOfTheAppl) {
			setOfApplInstsOfTheAppl = GenericsHelpers.newLinkedHashSet();
			applInstsByAppl.put(applName, setOfApplInstsOfTheAppl);
		}
		setOfApplInstsOfTheAppl.add(applInstName);
	}

	private void rebuildCntrInstsByCntr(PlaceMap placeMapReadOnly) {
		// Same fresh-map rebuild as for appls, over the place map's cntr instances.
		cntrInstsByCntr = GenericsHelpers.newLinkedHashMap();
		for (CntrInstance cntrInstToIterate : placeMapReadOnly.getCntrInstList()) {
			PrimName<PrimCntr> cntrName = cntrInstToIterate.getPrimName();
			addOneToCntrInstsByCntr(cntrInstToIterate.getInstName(), cntrName);
		}
	}

	private void addOneToCntrInstsByCntr(PrimInstName<PrimCntr> cntrInstName,
			PrimName<PrimCntr> cntrName) {
		// Creates the group the first time a cntr name is seen, then adds to it.
		Collection<PrimInstName<PrimCntr>> setOfCntrInstsOfTheCntr = cntrInstsByCntr.get(cntrName);
		if (null == setOfCntrInstsOfTheCntr) {
			setOfCntrInstsOfTheCntr = GenericsHelpers.newLinkedHashSet();
			cntrInstsByCntr.put(cntrName, setOfCntrInstsOfTheCntr);
		}
		setOfCntrInstsOfTheCntr.add(cntrInstName);
	}
	
	private void rebuildApplInstsByCntrInst(PlaceMap placeMapReadOnly) {
		// Refills the two-level map from every appl instance, keyed by the instance's containing
		// name.
		applInstsByCntrInst = GenericsHelpers.newLinkedHashMap();
		for (ApplInstance applInstToIterate : placeMapReadOnly.getApplInstList()) {
			addOneToApplInstsByCntrInst(applInstToIterate.getInstName(),
					applInstToIterate.getPrimName(),
					applInstToIterate.getContainingInstName());
		}
	}

	private void addOneToApplInstsByCntrInst(
			PrimInstName<PrimAppl> applInstName, PrimName<PrimAppl> applName,
			PrimInstName<PrimCntr> containingCntrInstName) {
		// Builds the container entry and then the appl group on demand before adding the instance.
		Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> mapOfAppls = applInstsByCntrInst
				.get(containingCntrInstName);
		if (null == mapOfAppls) {
			mapOfAppls = GenericsHelpers.newLinkedHashMap();
			applInstsByCntrInst.put(containingCntrInstName, mapOfAppls);
		}
		Collection<PrimInstName<PrimAppl>> setOfApplInstsInTheCntr = mapOfAppls.get(applName);
		if (null == setOfApplInstsInTheCntr) {
			setOfApplInstsInTheCntr = GenericsHelpers.newLinkedHashSet();
			mapOfAppls.put(applName, setOfApplInstsInTheCntr);
		}
		setOfApplInstsInTheCntr.add(applInstName);
	}

	private void rebuildCntrInstsByCntrInst(PlaceMap placeMapReadOnly) {
		cntrInstsByCntrInst = GenericsHelpers.newLinkedHashMap();
		for (CntrInstance cntrInstToIterate : placeMapReadOnly.getCntrInstList()) {
			addOneToCntrInstsByCntrInst(cntrInstToIterate,
					cntrInstToIterate.getInstName(),
					cntrInstToIterate.getPrimName());
		}
	}

	private void addOneToCntrInstsByCntrInst(CntrInstance cntrInstToAdd,
			PrimInstName<PrimCntr> cntrInstName, PrimName<PrimCntr> cntrName) {
		// An instance without a containing name is skipped, so it can appear here only as a key
		// for what it contains.
		PrimInstName<PrimCntr> containingCntrInstName = cntrInstToAdd.getContainingInstName();
		if (null != containingCntrInstName) {
			Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> mapOfCntrs =
					cntrInstsByCntrInst.get(containingCntrInstName);
			if (null == mapOfCntrs) {
				mapOfCntrs = GenericsHelpers.newLinkedHashMap();
				cntrInstsByCntrInst.put(containingCntrInstName, mapOfCntrs);
			}
			Collection<PrimInstName<PrimCntr>> setOfCntrInstsInTheCntr = mapOfCntrs.get(cntrName);
			if (null == setOfCntrInstsInTheCntr) {
				setOfCntrInstsInTheCntr = GenericsHelpers.newLinkedHashSet();
				mapOfCntrs.put(cntrName, setOfCntrInstsInTheCntr);
			}
			setOfCntrInstsInTheCntr.add(cntrInstName);
		}
	}

	private void rebuildCntrInstsAboveCntrInst(PlaceMap placeMapReadOnly) {
		// Adds every cntr instance to the list of each instance in its downward stack. Trace with
		// listing order B, M, T: B gives B:[B]; M gives M:[M] and B:[B, M]; T gives T:[T], M:[M,
		// T] and B:[B, M, T].
		cntrInstsAboveCntrInst = GenericsHelpers.newLinkedHashMap();
		for (CntrInstance cntrInstToIterate : placeMapReadOnly.getCntrInstList()) {
			PrimInstName<PrimCntr> cntrInstName = cntrInstToIterate.getInstName();
			for (PrimInstName<PrimCntr> aboveCntrInstName : computeDownwardStackFromFirstPrinciples(
					placeMapReadOnly, cntrInstToIterate)) {
				Collection<PrimInstName<PrimCntr>> cntrInstsInTheAboveCntr =
						cntrInstsAboveCntrInst.get(aboveCntrInstName);
				if (null == cntrInstsInTheAboveCntr) {
					// A new list is seeded with its own key, so each list starts with the instance
					// it belongs to, whichever stack reaches it first.
					cntrInstsInTheAboveCntr = GenericsHelpers.newArrayList(aboveCntrInstName);
					cntrInstsAboveCntrInst.put(aboveCntrInstName, cntrInstsInTheAboveCntr);
				}
				// The self entry from the stack is skipped because the seed already holds it, and
				// a list keeps duplicates.
				if (!cntrInstName.equals(aboveCntrInstName)) {
					cntrInstsInTheAboveCntr.add(cntrInstName);
				}
			}
		}
	}

}
