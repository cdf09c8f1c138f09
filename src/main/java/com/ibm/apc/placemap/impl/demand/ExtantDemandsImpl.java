/*
 * Registers the known demands and indexes each one by flavour, by name and by blind object. It
 * also records at most one driving demand per flavour. A demand must be added with addDemand
 * before setDemandAsDriving will accept it, and the driving demand is moved to the head of its
 * flavour list. dup rebuilds a copy by replaying those two calls in that order.
 */
package com.ibm.apc.placemap.impl.demand;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.DemandFlavour;
import com.ibm.apc.placemap.demand.ExtantDemands;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class
ExtantDemandsImpl
implements ExtantDemands
{
	private static final long serialVersionUID = 40958637254L;
	private static final String fullClassName =
		ExtantDemandsImpl.class.getName();
	/**
	 * The class name without its package, used as the prefix in toString.
	 */
	private static final String shortClassName =
		fullClassName.substring(fullClassName.lastIndexOf('.') + 1);


	/**
	 * TreeMap keeps flavours in their natural order, which fixes the order in which toString
	 * prints them. The map needs flavours that are comparable.
	 */
	private final Map<DemandFlavour, List<Demand>>  demandsByFlavour;
	private final Collection<Demand>                allDemands;
	private final Map<DemandFlavour, Demand>        drivingByFlavour;
	private final Map<String, Demand>               demandsByName;
	private final Map<Object, Demand>				demandsByObject;


	public
	ExtantDemandsImpl()
	{
		this.demandsByFlavour = GenericsHelpers.newTreeMap();
		this.allDemands = GenericsHelpers.newHashSet();
		this.drivingByFlavour = GenericsHelpers.newHashMap();
		this.demandsByName = GenericsHelpers.newHashMap();
		this.demandsByObject = GenericsHelpers.newHashMap();
	}


	public ExtantDemands
	dup()
	{
		ExtantDemandsImpl result = new ExtantDemandsImpl();

		// All demands are added before any is marked driving, because setDemandAsDriving rejects
		// demands that are not yet known. The non-driving order within a flavour list follows
		// hash-set iteration, so it may differ from the original.
		for (Demand current : allDemands) {
			result.addDemand(current);
		}

		for (Demand current : this.drivingByFlavour.values()) {
			result.setDemandAsDriving(current);
		}

		return result;
	}
	

	public boolean
    addDemand(Demand demand)
	{
		boolean changed = false;

		// Only add the specified demand if we don't already know about it.
		if (!this.allDemands.contains(demand) &&
		!this.demandsByObject.containsKey(demand.getBlindObject())) {
			changed = true;

			this.allDemands.add(demand);
			this.demandsByObject.put(demand.getBlindObject(), demand);

			// Add the demand to the collection of demands by flavour.
			List<Demand> demandsOfTheSameFlavour =
				this.demandsByFlavour.get(demand.getFlavour());

			if (null == demandsOfTheSameFlavour) {
				demandsOfTheSameFlavour = GenericsHelpers.newArrayList();
				this.demandsByFlavour.put(demand.getFlavour(),
					demandsOfTheSameFlavour);
			}

			demandsOfTheSameFlavour.add(demand);

			this.demandsByName.put(demand.getName(), demand);
		}

		return (changed);
	}


	public boolean
	setDemandAsDriving(Demand demand)
	{
		boolean changed = false;

		DemandFlavour flavour = demand.getFlavour();
		// The first driving demand for a flavour wins. Later calls for that flavour return false
		// and change nothing.
		if (!this.drivingByFlavour.containsKey(flavour) &&
			this.allDemands.contains(demand)) {
			changed = true;
			this.drivingByFlavour.put(flavour, demand);

			// Re-order the demands of this flavour to put the 
			// Driving one first in the appropriate list. 
			List<Demand> relevantDemands = this.demandsByFlavour.get(flavour);
			// Removing the demand first keeps it from appearing twice. For example, [CPU2, CPU]
			// with CPU made driving becomes [CPU, CPU2].
			relevantDemands.remove(demand);
			relevantDemands.add(0, demand);
		}

		return (changed);
	}


	public Demand
	getDemandByName(String name)
	{
		return this.demandsByName.get(name);
	}


	public Demand
	getDrivingDemand(DemandFlavour flavour)
	{
		return (this.drivingByFlavour.get(flavour));
	}


	public Demand
	getDrivingLIDdemand()
	{
		return (this.getDrivingDemand(DemandFlavour.LOAD_INDEPENDENT));
	}


	public Demand
	getDrivingLDdemand()
	{
		return (this.getDrivingDemand(DemandFlavour.LOAD_DEPENDENT));
	}
	
	/**
	 * One shared empty list. It is only handed out wrapped as unmodifiable, so callers cannot add
	 * to it.
	 */
	private static final List<Demand> EMPTY_DEMAND_LIST = GenericsHelpers.newArrayList(0);

	public List<Demand>
	getDemandsByFlavour(DemandFlavour flavour)
	{
		List<Demand> demands = this.demandsByFlavour.get(flavour);
		// Read-only view of the live list, so later additions and driving changes show through it.
		return Collections.unmodifiableList(null == demands ? EMPTY_DEMAND_LIST : demands);
	}


	public Demand
	getDemandByBlindObject(Object blindObject)
	{
		return this.demandsByObject.get(blindObject);
	}


	public String
	toString()
	{
		StringBuffer returnString = new StringBuffer();
		returnString.append("{" + ExtantDemandsImpl.shortClassName + " ");

		Iterator<Map.Entry<DemandFlavour, List<Demand>>> flavourIter =
			this.demandsByFlavour.entrySet().iterator();

		while (flavourIter.hasNext()) {
			Map.Entry<DemandFlavour, List<Demand>> entry = flavourIter.next();

			DemandFlavour flavour = entry.getKey();
			returnString.append(flavour.getShortName() + "=" + "[");

			Iterator<Demand> demandIter = entry.getValue().iterator();
			while (demandIter.hasNext()) {
				Demand demand = demandIter.next();
				returnString.append(demand.toString());

				// Marks the driving demand of each flavour with a trailing "*".
				if (demand.equals(this.getDrivingDemand(flavour))) {
					returnString.append("*");
				}

				if (demandIter.hasNext()) {
					returnString.append(", ");
				}
			}

			returnString.append("]");

			if (flavourIter.hasNext()) {
				returnString.append(", ");
			}
		}

		returnString.append("}");
		return (returnString.toString());
	}
}
