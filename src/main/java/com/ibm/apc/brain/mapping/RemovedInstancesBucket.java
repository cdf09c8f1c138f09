/*
 * Keeps container and application instances that were removed from a placement so they can be
 * found again and reused. Each removed instance is stored twice: by its own instance name in an
 * insertion-ordered map, and, when it has a containing instance, as a name in an index keyed first
 * by containing container instance and then by type name. cntrInstRemoved and applInstRemoved fill
 * both structures. The two LikeThis lookups go from the index to the by-name map to return
 * instances of one type under one container. The two HasBeenReused methods take an entry back out
 * and prune index levels that become empty. dup and replaceContents copy a whole bucket.
 */
package com.ibm.apc.brain.mapping;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class RemovedInstancesBucket {
	/**
	 * class names for output
	 */
	private static final String fullClassName = RemovedInstancesBucket.class
			.getName();
	/**
	 * Text after the last dot of the full name, so the package is dropped; if there is no dot,
	 * lastIndexOf gives -1 and the whole name is kept. It is used only as the header in toString.
	 */
	private static final String shortClassName = fullClassName
			.substring(fullClassName.lastIndexOf('.') + 1);

	/**
	 * maps of removed instances for later reconnection
	 */
	// removed Cntr instances by instance name
	private final Map<PrimInstName<PrimCntr>, CntrInstance> removedCntrInstances = GenericsHelpers
			.newLinkedHashMap();
	// removed Appl instances by instance name
	private final Map<PrimInstName<PrimAppl>, ApplInstance> removedApplInstances = GenericsHelpers
			.newLinkedHashMap();
	/**
	 * maps the containing instance name to a map of type names to the names of
	 * the removed instances of that type. We have maps of maps for fast access
	 * to the removed instances of a given type on a given containing instance.
	 */
	private final Map<PrimInstName<PrimCntr>, Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>>> removedApplInstancesByContainingInst = GenericsHelpers
			.newLinkedHashMap();
	/**
	 * Same layout as the application index above, but the inner keys are container type names and
	 * the sets hold container instance names.
	 */
	private final Map<PrimInstName<PrimCntr>, Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>>> removedCntrInstancesByContainingInst = GenericsHelpers
			.newLinkedHashMap();

	/**
	 * The new bucket starts empty and takes all its content from replaceContents, so both methods
	 * share one copy rule.
	 */
	public RemovedInstancesBucket dup() {
		RemovedInstancesBucket retval = new RemovedInstancesBucket();
		retval.replaceContents(this);
		return retval;
	}

	/**
	 * Rebuilds all four maps of this bucket from other. Instance values are copied with their own
	 * dup. The index gets new outer maps, new inner maps and new LinkedHashSets holding the same
	 * name objects. This means later adds or removals in either bucket do not change the other's
	 * index.
	 */
	public void replaceContents(RemovedInstancesBucket other) {
		// -- deep clone-ish
		{
			// Clearing first makes sure no entry that other lacks is left over from this bucket's
			// earlier content.
			this.removedCntrInstances.clear();
			for (Iterator<Map.Entry<PrimInstName<PrimCntr>, CntrInstance>> prncIter = other.removedCntrInstances
					.entrySet().iterator(); prncIter.hasNext();) {
				Map.Entry<PrimInstName<PrimCntr>, CntrInstance> provider = prncIter
						.next();
				this.removedCntrInstances.put(provider.getKey(), provider
						.getValue().dup());
			}
		}
		{
			this.removedApplInstances.clear();
			for (Iterator<Map.Entry<PrimInstName<PrimAppl>, ApplInstance>> puasiIter = other.removedApplInstances
					.entrySet().iterator(); puasiIter.hasNext();) {
				Map.Entry<PrimInstName<PrimAppl>, ApplInstance> provider = puasiIter
						.next();
				this.removedApplInstances.put(provider.getKey(), provider
						.getValue().dup());
			}
		}
		{
			// -- copy the lookup structures
			this.removedCntrInstancesByContainingInst.clear();
			for (Iterator<Map.Entry<PrimInstName<PrimCntr>, Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>>>> cntrbaIter = other.removedCntrInstancesByContainingInst
					.entrySet().iterator(); cntrbaIter.hasNext();) {
				Map.Entry<PrimInstName<PrimCntr>, Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>>> provider = cntrbaIter
						.next();
				Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> providerValue = provider
						.getValue();
				// Null or empty inner maps are skipped, so the copy never holds a container key
				// with nothing under it; the same check applies one level down for empty name
				// sets.
				if (null != providerValue && providerValue.size() > 0) {
					// there are entries in the map
					Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> myValue = GenericsHelpers.newLinkedHashMap();
					this.removedCntrInstancesByContainingInst.put(
							provider.getKey(), myValue);
					for (Iterator<Map.Entry<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>>> cntrtypeByInstIter = providerValue
							.entrySet().iterator(); cntrtypeByInstIter
							.hasNext();) {
						Map.Entry<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> provider2 = cntrtypeByInstIter
								.next();
						Collection<PrimInstName<PrimCntr>> providerValue2 = provider2
								.getValue();
						if (null != providerValue2 && providerValue2.size() > 0) {
							// there are actually elements
							Collection<PrimInstName<PrimCntr>> myValue2 = GenericsHelpers
									.newLinkedHashSet(providerValue2);
							myValue.put(provider2.getKey(), myValue2);
						}
					}
				}
			}
		}
		// The application index is cleared here and refilled below with the same two-level rule
		// used for the container index.
		this.removedApplInstancesByContainingInst.clear();
		{
			for (Iterator<Map.Entry<PrimInstName<PrimCntr>, Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>>>> puabaIter = other.removedApplInstancesByContainingInst
					.entrySet().iterator(); puabaIter.hasNext();) {
				Map.Entry<PrimInstName<PrimCntr>, Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>>> provider = puabaIter
						.next();
				Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> providerValue = provider
						.getValue();
				if (null != providerValue && providerValue.size() > 0) {
					// there are entries in the map
					Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> myValue = GenericsHelpers.newLinkedHashMap();
					this.removedApplInstancesByContainingInst.put(provider
							.getKey(), myValue);
					for (Iterator<Map.Entry<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>>> appltypeByInstIter = providerValue
							.entrySet().iterator(); appltypeByInstIter
							.hasNext();) {
						Map.Entry<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> provider2 = appltypeByInstIter
								.next();
						Collection<PrimInstName<PrimAppl>> providerValue2 = provider2
								.getValue();
						if (null != providerValue2 && providerValue2.size() > 0) {
							// there are actually elements
							Collection<PrimInstName<PrimAppl>> myValue2 = GenericsHelpers
									.newLinkedHashSet(providerValue2);
							myValue.put(provider2.getKey(), myValue2);
						}
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		// Shows only the two indexes, not the by-name maps, so instances stored without a
		// containing instance never appear. Container entries print first, then application
		// entries, with no label between the two sections. Each container prints indented by two
		// spaces with a colon, and each type under it prints indented by four spaces followed by
		// its instance names, for example "    T: a, b".
		StringBuffer retval = new StringBuffer("{");
		retval.append(shortClassName).append(PlaceConstants.NEWLINE);
		// loop over the removed CntrInsts
		for (Iterator<Map.Entry<PrimInstName<PrimCntr>, Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>>>> cntrInstsIter = this.removedCntrInstancesByContainingInst
				.entrySet().iterator(); cntrInstsIter.hasNext();) {
			Map.Entry<PrimInstName<PrimCntr>, Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>>> cntrInst = cntrInstsIter
					.next();
			Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> typesByInst = cntrInst
					.getValue();
			if (null != typesByInst && typesByInst.size() > 0) {
				retval.append("  ").append(cntrInst.getKey()).append(":")
						.append(PlaceConstants.NEWLINE);
				for (Iterator<Map.Entry<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>>> typesByInstIter = typesByInst
						.entrySet().iterator(); typesByInstIter.hasNext();) {
					Map.Entry<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> typeByInstList = typesByInstIter
							.next();
					if (null != typeByInstList.getValue()
							&& typeByInstList.getValue().size() > 0) {
						retval.append("    ").append(typeByInstList.getKey())
								.append(": ");
						// iterate over the list
						for (Iterator<PrimInstName<PrimCntr>> typeByInstListIter = typeByInstList
								.getValue().iterator(); typeByInstListIter
								.hasNext();) {
							retval.append(typeByInstListIter.next());
							// A separator is appended only when another name follows, so the line
							// ends without a trailing comma.
							if (typeByInstListIter.hasNext()) {
								retval.append(", ");
							}
						}
						retval.append(PlaceConstants.NEWLINE);
					}
				}
			}
		}
		// loop over the removed ApplInsts
		for (Iterator<Map.Entry<PrimInstName<PrimCntr>, Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>>>> cinstsIter = this.removedApplInstancesByContainingInst
				.entrySet().iterator(); cinstsIter.hasNext();) {
			Map.Entry<PrimInstName<PrimCntr>, Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>>> cinst = cinstsIter
					.next();
			Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> ptypes = cinst
					.getValue();
			if (null != ptypes && ptypes.size() > 0) {
				retval.append("  ").append(cinst.getKey()).append(":")
						.append(PlaceConstants.NEWLINE);
				// loop over them appl insts types
				for (Iterator<Map.Entry<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>>> ptypeIter = ptypes
						.entrySet().iterator(); ptypeIter.hasNext();) {
					Map.Entry<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> ptype = ptypeIter
							.next();
					if (null != ptype.getValue() && ptype.getValue().size() > 0) {
						retval.append("    ").append(ptype.getKey())
								.append(": ");
						for (Iterator<PrimInstName<PrimAppl>> pinstIter = ptype
								.getValue().iterator(); pinstIter.hasNext();) {
							retval.append(pinstIter.next());
							if (pinstIter.hasNext()) {
								retval.append(", ");
							}
						}
						retval.append(PlaceConstants.NEWLINE);
					}
				}
			}
		}
		retval.append("}");
		return retval.toString();
	}

	/**
	 * Stores the instance under its instance name, so a second removal with the same name replaces
	 * the earlier object. If the instance has a containing instance, its name is also filed under
	 * (parent, type) in the index. Both index levels are created only when first needed, and the
	 * set ignores a name that is already present.
	 */
	public void cntrInstRemoved(CntrInstance cntrInst) {
		// -- put it in the cache!
		// always put in under instance name
		PrimInstName<PrimCntr> inst = cntrInst.getInstName();
		this.removedCntrInstances.put(inst, cntrInst);
		// is it contained?
		PrimName<PrimCntr> type = cntrInst.getPrimName();
		{
			// index by containing instance
			Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> cntrbaMap;
			PrimInstName<PrimCntr> parent = cntrInst.getContainingInstName();
			// With no containing instance the instance goes only into the by-name map, so
			// getCntrInstsLikeThis can never return it.
			if (null != parent) {
				cntrbaMap = this.removedCntrInstancesByContainingInst
						.get(parent);
				// do we need to initialize it?
				Collection<PrimInstName<PrimCntr>> cntrtypeColl;
				if (null == cntrbaMap) {
					cntrbaMap = GenericsHelpers.newLinkedHashMap();
					this.removedCntrInstancesByContainingInst.put(parent,
							cntrbaMap);
					// A map that was just created cannot hold the type yet, so the lookup is
					// skipped and the set is created below.
					cntrtypeColl = null;
				} else {
					cntrtypeColl = cntrbaMap.get(type);
				}
				// ok NOW we are mostly ready to do things
				if (null == cntrtypeColl) {
					cntrtypeColl = GenericsHelpers.newLinkedHashSet();
					cntrbaMap.put(type, cntrtypeColl);
				}
				cntrtypeColl.add(inst);
			}
		}
	}

	/**
	 * The second argument is the containing container instance, not the wanted instance. The
	 * result is never null: if the container or the type is unknown, it is an empty list.
	 * Otherwise it is an unmodifiable view over a new set of instances resolved through the
	 * by-name map.
	 */
	public Collection<CntrInstance> getCntrInstsLikeThis(
			PrimName<PrimCntr> type, PrimInstName<PrimCntr> inst) {
		Collection<CntrInstance> retval = null;
		{
			Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> cntrbaMap;
			cntrbaMap = this.removedCntrInstancesByContainingInst.get(inst);
			Collection<PrimInstName<PrimCntr>> cntrtypeColl;
			if (null != cntrbaMap) {
				// yeah, we have instances to return!
				cntrtypeColl = cntrbaMap.get(type);
				if (null != cntrtypeColl) {
					// we actually have instances!
					Collection<CntrInstance> tempColl = GenericsHelpers.newLinkedHashSet();
					for (Iterator<PrimInstName<PrimCntr>> cntrinstIter = cntrtypeColl
							.iterator(); cntrinstIter.hasNext();) {
						PrimInstName<PrimCntr> cntrinst = cntrinstIter.next();
						CntrInstance cntrinstO = this.removedCntrInstances
								.get(cntrinst);
						// The index can still hold a name after its instance has left the by-name
						// map. This happens when cntrInstHasBeenReused gets a null or different
						// containing instance, or a different type, than was used at removal. Such
						// names are skipped here.
						if (null != cntrinstO) {
							// we found it!
							tempColl.add(cntrinstO);
						}
					}
					// The set is local to this call, so later adds or removals in the bucket do
					// not change a collection that has already been returned.
					retval = Collections.unmodifiableCollection(tempColl);
				}
			}
		}
		// make sure we never return none
		if (null == retval) {
			retval = Collections.emptyList();
		}
		return retval;
	}

	/**
	 * Removing from the by-name map always takes effect. The index is only cleaned when the type
	 * and containingInst given here match the ones used when the instance was filed; with other
	 * arguments a stale name stays, and the lookups later filter it out.
	 */
	public void cntrInstHasBeenReused(PrimInstName<PrimCntr> remappedInst,PrimName<PrimCntr> type,
			PrimInstName<PrimCntr> containingInst) {
		// it's really easy!
		this.removedCntrInstances.remove(remappedInst);
		// for the by-containing instance map, only if we can infer a
		// containing instance
		if (null != containingInst) {
			// also remove it from the by-containing instance lookup
			// structure
			Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> ptypeMap = this.removedCntrInstancesByContainingInst.get(containingInst);
			if (null != ptypeMap) {
				Collection<PrimInstName<PrimCntr>> pinstColl = ptypeMap.get(type);
				if (null != pinstColl) {
					pinstColl.remove(remappedInst);
					// An empty set is dropped right away, so lookups return the empty-list case
					// rather than an empty set, and toString has no blank type to skip.
					if (0 == pinstColl.size()) {
						ptypeMap.remove(type);
					}
				}
				// This runs even if the type was not present, so a container map that is already
				// empty is also removed from the index.
				if (0 == ptypeMap.size()) {
					this.removedCntrInstancesByContainingInst.remove(containingInst);
				}
			}
		}
		// nothing else to do
	}

	/**
	 * Works like cntrInstRemoved, but here the parent key is the name of a container instance
	 * while the inner key and the set hold application names.
	 */
	public void applInstRemoved(ApplInstance applInst) {
		// -- put it in the cache!
		// always put in under instance name
		PrimInstName<PrimAppl> inst = applInst.getInstName();
		this.removedApplInstances.put(inst, applInst);
		// is it contained?
		PrimName<PrimAppl> type = applInst.getPrimName();
		{
			// index by containing instance
			Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> puabaMap;
			PrimInstName<PrimCntr> parent = applInst.getContainingInstName();
			if (null != parent) {
				puabaMap = this.removedApplInstancesByContainingInst
						.get(parent);
				// do we need to initialize it?
				Collection<PrimInstName<PrimAppl>> ptypeColl;
				if (null == puabaMap) {
					puabaMap = GenericsHelpers.newLinkedHashMap();
					this.removedApplInstancesByContainingInst.put(parent,
							puabaMap);
					ptypeColl = null;
				} else {
					ptypeColl = puabaMap.get(type);
				}
				// ok NOW we are mostly ready to do things
				if (null == ptypeColl) {
					ptypeColl = GenericsHelpers.newLinkedHashSet();
					puabaMap.put(type, ptypeColl);
				}
				ptypeColl.add(inst);
			}
		}
	}

	/**
	 * Built from every value of the by-name application map, so it includes instances with no
	 * containing instance, which the per-container index cannot reach.
	 */
	public Collection<ApplInstance> getAllApplInsts() {
		return GenericsHelpers.newCollectionJoiner(removedApplInstances
				.values());
	}

	/**
	 * As with the container version, inst is the containing container instance. Names whose
	 * instance is gone from the by-name map are skipped, and the result is either an unmodifiable
	 * view or an empty list, never null.
	 */
	public Collection<ApplInstance> getApplInstsLikeThis(PrimName<PrimAppl> type,
			PrimInstName<PrimCntr> inst) {
		Collection<ApplInstance> retval = null;
		{
			Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> puabaMap;
			puabaMap = this.removedApplInstancesByContainingInst.get(inst);
			Collection<PrimInstName<PrimAppl>> ptypeColl;
			if (null != puabaMap) {
				// yeah, we have instances to return!
				ptypeColl = puabaMap.get(type);
				if (null != ptypeColl) {
					// we actually have instances!
					Collection<ApplInstance> tempColl = GenericsHelpers.newLinkedHashSet();
					for (Iterator<PrimInstName<PrimAppl>> pinstIter = ptypeColl
							.iterator(); pinstIter.hasNext();) {
						PrimInstName<PrimAppl> pinst = pinstIter.next();
						ApplInstance pinstO = this.removedApplInstances
								.get(pinst);
						if (null != pinstO) {
							// we found it!
							tempColl.add(pinstO);
						}
					}
					retval = Collections.unmodifiableCollection(tempColl);
				}
			}
		}
		// make sure we never return none
		if (null == retval) {
			retval = Collections.emptyList();
		}
		return retval;
	}

	/**
	 * Same cleanup as cntrInstHasBeenReused: the by-name entry is always removed, and the index is
	 * pruned only under the given container and type, dropping the empty set first and then the
	 * empty container map.
	 */
	public void applInstHasBeenReused(PrimInstName<PrimAppl> remappedInst,
			PrimName<PrimAppl> type,
			PrimInstName<PrimCntr> containingInst) {
		// it's really easy!
		this.removedApplInstances.remove(remappedInst);
		// for the by-containing instance map, only if we can infer a
		// containing instance
		if (null != containingInst) {
			// also remove it from the by-containing instance lookup
			// structure
			Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> ptypeMap = this.removedApplInstancesByContainingInst.get(containingInst);
			if (null != ptypeMap) {
				Collection<PrimInstName<PrimAppl>> pinstColl = ptypeMap.get(type);
				if (null != pinstColl) {
					pinstColl.remove(remappedInst);
					if (0 == pinstColl.size()) {
						ptypeMap.remove(type);
					}
				}
				if (0 == ptypeMap.size()) {
					this.removedApplInstancesByContainingInst.remove(containingInst);
				}
			}
		}
		// nothing else to do
	}
}
