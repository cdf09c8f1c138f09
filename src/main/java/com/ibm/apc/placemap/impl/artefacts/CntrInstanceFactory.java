/*
 * Builds CntrInstanceImpl objects, the instances of a Cntr. Short overloads name the instance
 * either with a fresh name derived from the cntr's name or from a given string. They pass null for
 * every set they do not take and funnel into the overload that takes a Cntr, which merges the
 * caller's sets with the cntr's. That merge starts from each given set (or from an empty one) and
 * adds the cntr's value for every demand the caller did not set, so explicit values override the
 * cntr's. The last overload takes only a cntr name and hands the sets to the constructor unmerged.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.impl.demand.DemandsImpl;
import com.ibm.apc.placemap.names.creators.NameCreators;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Iterator;
import java.util.Map;

public class CntrInstanceFactory {

	public static PrimInstName<PrimCntr> createCntrInstName(NameCreators nameCreators, PrimName<PrimCntr> cntrName) {
		// Asks the name creator for a new instance name based on the string form of the cntr name,
		// unlike the string overloads below, which call getName with the exact string.
		return nameCreators.getCntrInstNameCreator().getNewNameBasedUpon(cntrName.toString());
	}
	
	public static CntrInstance createCntrInstance( NameCreators nameCreators, Cntr cntr, CntrInstance cntrContainedIn) {
		return createCntrInstance(createCntrInstName( nameCreators, cntr.getName() ), cntr, cntrContainedIn);
	}
	
	public static CntrInstance createCntrInstance( PrimInstName<PrimCntr> cntrInstName, Cntr cntr, CntrInstance cntrContainedIn) {
		PrimInstName<PrimCntr> containingInstName = null;
		Demands demands = null;
		Demands overheads = null;
		Demands underheads = null;
		Demands capacityFractions = null;
		Demands reservationFractions = null;
		Demands thresholdFractions = null;
		
		// A null container leaves containingInstName null, which makes the instance bottom level
		// and keeps its threshold fractions.
		if (null != cntrContainedIn) {
			containingInstName = cntrContainedIn.getInstName();
		}
		
		// Every set is null here, so the merge gives the instance exactly the cntr's demands and
		// fractions.
		return createCntrInstance(cntrInstName, cntr, containingInstName, demands, overheads, underheads, 
				capacityFractions, reservationFractions, thresholdFractions);
	}
	
	public static CntrInstance createCntrInstance(NameCreators nameCreators,
			String cntrInstNameStr, Cntr cntr, PrimInstName<PrimCntr> containingInstName,
			Demands demands,
			Demands underheads) {
		// Passes null threshold fractions, so the merge takes them all from the cntr when there is
		// no containing instance.
		return createCntrInstance(nameCreators, cntrInstNameStr, cntr, containingInstName, demands, underheads, null);
	}
	
	public static CntrInstance createCntrInstance(NameCreators nameCreators,
			String cntrInstNameStr, Cntr cntr, PrimInstName<PrimCntr> containingInstName,
			Demands demands,
			Demands underheads,
			Demands thresholdFractions) {
		Demands overheads = null;
		Demands capacityFractions = null;
		Demands reservationFractions = null;
		
		PrimInstName<PrimCntr> name = nameCreators.getCntrInstNameCreator().getName(cntrInstNameStr);
		
		return createCntrInstance(name, cntr, containingInstName, demands, overheads, underheads, 
				capacityFractions, reservationFractions, thresholdFractions);
	}
	
	public static CntrInstance createCntrInstance(NameCreators nameCreators,
			String cntrInstNameStr, Cntr cntr, PrimInstName<PrimCntr> containingInstName) {
		Demands demands = null;
		Demands overheads = null;
		Demands underheads = null;
		Demands capacityFractions = null;
		Demands reservationFractions = null;
		Demands thresholdFractions = null;
		
		PrimInstName<PrimCntr> name = nameCreators.getCntrInstNameCreator().getName(cntrInstNameStr);
		
		return createCntrInstance(name, cntr, containingInstName, demands, overheads, underheads, 
				capacityFractions, reservationFractions, thresholdFractions);
	}
	
	/**
	 * Only underheads are given; every other set, demands included, is taken from the cntr by the
	 * merge.
	 */
	public static CntrInstance createCntrInstanceU(NameCreators nameCreators,
			String cntrInstNameStr, Cntr cntr, PrimInstName<PrimCntr> containingInstName,
			Demands underheads) {
		Demands demands = null;
		Demands overheads = null;
		Demands capacityFractions = null;
		Demands reservationFractions = null;
		Demands thresholdFractions = null;
		
		PrimInstName<PrimCntr> name = nameCreators.getCntrInstNameCreator().getName(cntrInstNameStr);
		
		return createCntrInstance(name, cntr, containingInstName, demands, overheads, underheads, 
				capacityFractions, reservationFractions, thresholdFractions);
	}
		
	public static CntrInstance createCntrInstance( PrimInstName<PrimCntr> cntrInstName, Cntr cntr, 
			PrimInstName<PrimCntr> cntrContainedInInst,
			Demands demands,
			Demands overheads,
			Demands underheads,
			Demands capacityFractions,
			Demands reservationFractions,
			Demands thresholdFractions
			) {
		Demand demand;
		
		{	/* demands */
			// The given set goes through deepCopy before entries are added; with no set given, the
			// merge starts empty and takes every cntr demand. For example, given {cpu: 2} and cntr
			// demands {cpu: 4, mem: 8}, the result is {cpu: 2, mem: 8}.
			Demands temp = (null == demands) ? new DemandsImpl() : demands.deepCopy();
			Iterator<Map.Entry<Demand, Float>> iter = cntr.getDemands().entryIterable().iterator();
			while (iter.hasNext()) {
				Map.Entry<Demand, Float> entry = iter.next();
				demand = entry.getKey();
				if (!temp.haveDemand(demand)) { /* if no demand given, take the cntr's, as without it the instance would have no demands */
					Float f = entry.getValue();
					temp.setDemand(demand, f.floatValue());
				}
			}
			demands = temp;
		}
		
		{	/* overheads */
			// Same merge as for demands: a caller value wins, and the cntr's value fills each
			// missing demand.
			Demands temp = (null == overheads) ? new DemandsImpl() : overheads.deepCopy();
			Iterator<Map.Entry<Demand, Float>> iter = cntr.getOverheads().entryIterable().iterator();
			while (iter.hasNext()) {
				Map.Entry<Demand, Float> entry = iter.next();
				demand = entry.getKey();
				if (!temp.haveDemand(demand)) {
					Float f = entry.getValue();
					temp.setDemand(demand, f.floatValue());
				}
			}
			overheads = temp;
		}
		
		{	/* underheads */
			Demands temp = (null == underheads) ? new DemandsImpl() : underheads.deepCopy();
			Iterator<Map.Entry<Demand, Float>> iter = cntr.getUnderheads().entryIterable().iterator();
			while (iter.hasNext()) {
				Map.Entry<Demand, Float> entry = iter.next();
				demand = entry.getKey();
				if (!temp.haveDemand(demand)) {
					Float f = entry.getValue();
					temp.setDemand(demand, f.floatValue());
				}
			}
			underheads = temp;
		}
		
		{	/* capacityFractions */
			// Capacity and reservation fractions follow the same rule; a demand absent from both
			// the caller's set and the cntr's set stays absent and later reads as the CntrImpl
			// default.
			Demands temp = (null == capacityFractions) ? new DemandsImpl() : capacityFractions.deepCopy();
			Iterator<Map.Entry<Demand, Float>> iter = cntr.getCapacityFractions().entryIterable().iterator();
			while (iter.hasNext()) {
				Map.Entry<Demand, Float> entry = iter.next();
				demand = entry.getKey();
				if (!temp.haveDemand(demand)) {
					Float f = entry.getValue();
					temp.setDemand(demand, f.floatValue());
				}
			}
			capacityFractions = temp;
		}
		
		{	/* reservationFractions */
			Demands temp = (null == reservationFractions) ? new DemandsImpl() : reservationFractions.deepCopy();
			Iterator<Map.Entry<Demand, Float>> iter = cntr.getReservationFractions().entryIterable().iterator();
			while (iter.hasNext()) {
				Map.Entry<Demand, Float> entry = iter.next();
				demand = entry.getKey();
				if (!temp.haveDemand(demand)) {
					Float f = entry.getValue();
					temp.setDemand(demand, f.floatValue());
				}
			}
			reservationFractions = temp;
		}
		
		{	/* thresholdFractions; only used by bottom level cntrs */
			Demands temp;
			// Only a bottom-level instance, one with no containing instance, merges threshold
			// fractions; others get null, which the CntrInstanceImpl constructor replaces with an
			// empty set and which getThresholdFractions masks anyway.
			if (null == cntrContainedInInst) {
				temp = (null == thresholdFractions) ? new DemandsImpl() : thresholdFractions.deepCopy();
				Iterator<Map.Entry<Demand, Float>> iter = cntr.getThresholdFractions().entryIterable().iterator();
				while (iter.hasNext()) {
					Map.Entry<Demand, Float> entry = iter.next();
					demand = entry.getKey();
					if (!temp.haveDemand(demand)) {
						Float f = entry.getValue();
						temp.setDemand(demand, f.floatValue());
					}
				}
			} else {
				temp = null; /* no thresholds for non-node elements */
			}
			thresholdFractions = temp;
		}
		
		// Hands over only the cntr's name; the merged sets become the instance's own sets.
		return createCntrInstance(cntrInstName, cntr.getName(), 
				cntrContainedInInst, 
				demands, 
				overheads, 
				underheads, 
				capacityFractions, 
				reservationFractions,
				thresholdFractions);
	}
	
	/**
	 * Performs no merge: null sets become empty in the constructor, so with no Cntr behind the
	 * call every lookup on them falls back to the CntrImpl defaults.
	 */
	public static CntrInstance createCntrInstance( PrimInstName<PrimCntr> cntrInstName, PrimName<PrimCntr> cntrName, 
			PrimInstName<PrimCntr> cntrContainedInInst,
			Demands demands,
			Demands overheads,
			Demands underheads,
			Demands capacityFractions,
			Demands reservationFractions,
			Demands thresholdFractions
			) {
		return new CntrInstanceImpl(cntrInstName, cntrName, cntrContainedInInst, 
				demands, 
				overheads,
				underheads,
				capacityFractions,
				reservationFractions,
				thresholdFractions
				);
	}
	
}
