/*
 * Describes a container type for placement: its base demands, five per-demand float sets
 * (overheads, underheads, capacity, reservation and threshold fractions) and instance-count
 * limits. Each single-demand getter looks the demand up in its set and falls back to a class
 * constant when the set has no entry. Limits on instances above a cntr instance use a per-instance
 * map with a settable default behind it. Identity, hashing and printing rest only on the name.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.impl.demand.DemandsImpl;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Map;

public class CntrImpl extends PrimAbstractImpl<PrimCntr> implements Cntr {

	private static final long serialVersionUID = 8216764714667435927L;
	/**
	 * Fallbacks used by the single-demand getters here and in CntrInstanceImpl; for example, a
	 * capacity fraction with no entry reads as 1.0 and an overhead with no entry reads as 0.0.
	 */
	public static final float OVERHEAD_DEFAULT = 0.0f;
	public static final float UNDERHEAD_DEFAULT = 0.0f;
	public static final float CAPACITY_FRACTION_DEFAULT = 1.0f;
	public static final float RESERVATION_FRACTION_DEFAULT = 0.0f;
	public static final float THRESHOLD_FRACTION_DEFAULT = 1.0f;
	
	private final Demands overheads; /* demands more than regular */
	private final Demands underheads; /* demands less than regular */
	private final Demands capacityFractions;
	private final Demands reservationFractions;
	private final Demands thresholdFractions;
	/**
	 * Not final: setMaxInstsInCntr creates the map when it is null, so getMaxInstsInCntr checks
	 * for null first.
	 */
	private Map<PrimName<PrimCntr>, Integer> maxInstsInCntr;
	
	private int defaultMinAbove = 0;
	private int defaultMaxAbove = Integer.MAX_VALUE; /* used for default cntr->cntrInst anti-collocation */
	/**
	 * Per-instance overrides; a key with no entry reads as defaultMinAbove or defaultMaxAbove.
	 */
	private final Map<PrimInstName<PrimCntr>, Integer> minInstancesAboveCntrInst;
	private final Map<PrimInstName<PrimCntr>, Integer> maxInstancesAboveCntrInst;
	
	public CntrImpl(PrimName<PrimCntr> primName, OperationalMode oper, boolean isAdministrative, boolean isDisposable, Demands demands,
				Demands overheads, 
				Demands underheads,
				Demands capacityFractions,
				Demands reservationFractions,
				Demands thresholdFractions,
				Map<PrimInstName<PrimCntr>, Integer> minInstancesAboveCntrInst, /* can be null at this time */
				Map<PrimInstName<PrimCntr>, Integer> maxInstancesAboveCntrInst, /* can be null at this time */
				Map<PrimName<PrimCntr>, Integer> maxInstsInCntr /* can be null at this time */)
	{
		super(primName, oper, isAdministrative, isDisposable, demands);
		
		// Null sets become empty DemandsImpl objects, so helperDemandsWithDefault never
		// dereferences null and every lookup on them falls back to its default.
		this.overheads = (null == overheads) ? new DemandsImpl() : overheads;
		this.underheads = (null == underheads) ? new DemandsImpl() : underheads;
		this.capacityFractions = (null == capacityFractions) ? new DemandsImpl() : capacityFractions;
		this.reservationFractions = (null == reservationFractions) ? new DemandsImpl() : reservationFractions;
		this.thresholdFractions = (null == thresholdFractions) ? new DemandsImpl() : thresholdFractions;
		
		// The maps are built by GenericsHelpers.newHashMap from the arguments, which may be null,
		// rather than stored as given.
		this.maxInstsInCntr = GenericsHelpers.newHashMap(maxInstsInCntr);
		this.minInstancesAboveCntrInst = GenericsHelpers.newHashMap(minInstancesAboveCntrInst);
		this.maxInstancesAboveCntrInst = GenericsHelpers.newHashMap(maxInstancesAboveCntrInst);
	}

	public String toString() {
		return getName().toString();
	}
	
	/**
	 * Hash and equality both use only the name, so they stay consistent with each other in
	 * hash-based collections.
	 */
	public int hashCode() {
		return getName().hashCode();
	}
	
	public boolean equals(Object obj) {
		boolean answer = false;
		
		if (obj == this) {
			answer = true;
		} else if (null == obj) {
			answer = false;
		} else if (!(obj instanceof Cntr)) {
			answer = false;
		} else {
			Cntr cntr = (Cntr) obj;
			if (getName().equals(cntr.getName())) {
				answer = true;
			}
		}
		
		return answer;
	}
	
	@Override
	public void setDefaultMaxInstancesAboveCntrInst(int value) {
		// A negative value means no limit: it is stored as Integer.MAX_VALUE, the same as the
		// initial default.
		if ( value < 0)
			defaultMaxAbove = Integer.MAX_VALUE;
		else
			defaultMaxAbove = value;
	}
	
	@Override
	public int getDefaultMaxInstancesAboveCntrInst() {
		return defaultMaxAbove;
	}
	
	@Override
	public void setDefaultMinInstancesAboveCntrInst(int value) {
		// A negative minimum is clamped to 0, the initial default.
		if ( value < 0)
			defaultMinAbove = 0;
		else	
			defaultMinAbove = value;
	}
	
	@Override
	public int getDefaultMinInstancesAboveCntrInst() {
		return defaultMinAbove;
	}
	
	@Override
	public void setMaxInstancesAboveCntrInst(PrimInstName<PrimCntr> instName, int value) {
		// A negative value removes the override, so getMaxInstancesAboveCntrInst falls back to
		// defaultMaxAbove; with the default still at Integer.MAX_VALUE, setting -1 makes the
		// lookup return Integer.MAX_VALUE.
		if ( value < 0 )
			maxInstancesAboveCntrInst.remove(instName);
		else
			maxInstancesAboveCntrInst.put(instName, value);
	}
		
	@Override
	public void setMinInstancesAboveCntrInst(PrimInstName<PrimCntr> instName, int value) {
		// As with the maximum, a negative value drops the override, and later reads return
		// defaultMinAbove.
		if ( value < 0 )
			minInstancesAboveCntrInst.remove(instName);
		else
			minInstancesAboveCntrInst.put(instName, value);
	}

	@Override
	public int getMaxInstancesAboveCntrInst(PrimInstName<PrimCntr> instName) {
		Integer value;
		int answer = 0;
		
		// The default is read at lookup time, so changing it later affects every instance that has
		// no override.
		value = maxInstancesAboveCntrInst.get(instName);
		if ( null != value )
			answer = value.intValue();
		else
			answer = defaultMaxAbove;
		
		return answer;
	}

	@Override
	public int getMinInstancesAboveCntrInst(PrimInstName<PrimCntr> instName) {
		Integer value;
		int answer = 0;
		
		value = minInstancesAboveCntrInst.get(instName);
		if ( null != value )
			answer = value.intValue();
		else
			answer = defaultMinAbove;
		
		return answer;
	}
	
	@Override
	public int getMaxInstsInCntr(PrimName<PrimCntr> cntrName) {
		int answer = 0;
		
		// Unlike the per-instance limits, a missing entry yields 0 here, not a settable default.
		if ( null != maxInstsInCntr ) {
			Integer val = maxInstsInCntr.get(cntrName);
			if ( null != val ) /* otherwise, answer is zero */
				answer = val.intValue();
		}
		
		return answer;
	}
	
	@Override
	public void setMaxInstsInCntr(PrimName<PrimCntr> cntrName, int maxInstsInCntr) {
		if ( null == this.maxInstsInCntr ) {
			// Created lazily as a LinkedHashMap, which keeps the insertion order of entries added
			// here.
			this.maxInstsInCntr = GenericsHelpers.newLinkedHashMap();
		}
		this.maxInstsInCntr.put(cntrName, maxInstsInCntr);
	}

	@Override
	public Demands getOverheads() {
		return overheads;
	}

	@Override
	public float getOverhead(Demand str) {
		return helperDemandsWithDefault(str, overheads, OVERHEAD_DEFAULT);
	}

	@Override
	public Demands getUnderheads() {
		return underheads;
	}

	@Override
	public float getUnderhead(Demand str) {
		return helperDemandsWithDefault(str, underheads, UNDERHEAD_DEFAULT);
	}

	@Override
	public Demands getCapacityFractions() {
		return capacityFractions;
	}

	@Override
	public float getCapacityFraction(Demand str) {
		return helperDemandsWithDefault(str, capacityFractions, CAPACITY_FRACTION_DEFAULT);
	}

	@Override
	public Demands getReservationFractions() {
		return reservationFractions;
	}
	
	@Override
	public float getReservationFraction(Demand str) {
		return helperDemandsWithDefault(str, reservationFractions, RESERVATION_FRACTION_DEFAULT);
	}
	
	

	@Override
	public Demands getThresholdFractions() { /* default threshold fractions */
		return thresholdFractions;
	}
	
	@Override
	public float getThresholdFraction(Demand str) {
		return helperDemandsWithDefault(str, thresholdFractions, THRESHOLD_FRACTION_DEFAULT);
	}
	
	
private float helperDemandsWithDefault(Demand str, Demands demands, float defaultValue) {
	float answer;
	
	// haveDemand separates an absent entry from a stored value, so a stored 0.0 is returned as 0.0
	// instead of being replaced by the default.
	if (demands.haveDemand(str)) {
		answer = demands.getDemand(str);
	} else {
		answer = defaultValue;
	}
	
	return answer;
}

}
