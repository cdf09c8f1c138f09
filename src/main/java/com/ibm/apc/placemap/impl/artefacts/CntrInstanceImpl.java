/*
 * Holds one placed instance of a cntr: its own demands through the superclass, the five per-demand
 * sets, and maintenance and ignored flags. Single-demand getters fall back to the CntrImpl
 * constants when a set has no entry. An instance with no containing instance is bottom level; only
 * those report their stored threshold fractions and only those can be ignored. dup builds a fresh
 * object and then copies the pin, the flags, the blind object and the input-map marker across.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.impl.demand.DemandsImpl;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

public class CntrInstanceImpl extends PrimInstanceAbstractImpl<PrimCntr> implements CntrInstance {

	private static final long serialVersionUID = 340598305983058L;
	private final Demands overheads; /* demands more than regular */
	private final Demands underheads; /* demands less than regular */
	private final Demands capacityFractions;
	private final Demands reservationFractions;
	/**
	 * Shared empty set that getThresholdFractions returns for instances that have a container.
	 */
	private static final Demands THRESHOLD_FRACTIONS_NA = new DemandsImpl();
	private final Demands thresholdFractions;
	
	private boolean inMaintenanceMode = false;
	private boolean isIgnored = false;
	
	public CntrInstance dup() { /* demands are deep-copied; the other demand sets are shared */
		Demands demands;
		Demands overheads;
		Demands underheads;
		Demands capacityFractions;
		Demands reservationFractions;
		Demands thresholdFractions;
		
		CntrInstanceImpl answer;
		
		demands = this.getDemands().deepCopy();
		overheads = this.overheads;
		underheads = this.underheads;
		capacityFractions = this.capacityFractions;
		reservationFractions = this.reservationFractions;
		thresholdFractions = this.thresholdFractions;
		
		// The constructor unpins the instance and clears both flags, so the pin, maintenance mode
		// and ignored state must be re-applied to the copy after construction.
		answer = new CntrInstanceImpl(this.getInstName(), this.getPrimName(), this.getContainingInstName(), 
						demands, overheads, underheads, capacityFractions, reservationFractions, thresholdFractions);
		
		answer.setBlindObject(this.getBlindObject());
		
		PrimInstName<PrimCntr> pin = pinnedToWhat();
		if (null != pin) {
			answer.pin(pin);
		}
		
		if (isInMaintenanceMode()) {
			answer.setMaintenanceMode();
		} else {
			answer.unsetMaintenanceMode();
		}
		
		if (isIgnored()) {
			// The original can only be ignored if it is bottom level, and the copy has the same
			// containing instance name, so ignoreThis succeeds here.
			answer.ignoreThis();
		} else {
			answer.unignoreThis();
		}
		
		answer.setWasInInputMap(this.wasInInputMap());
		
		return answer;
	}

	protected CntrInstanceImpl(PrimInstName<PrimCntr> instName, PrimName<PrimCntr> primName, 
			PrimInstName<PrimCntr> containingInstName,
			
			Demands demands,
			Demands overheads,
			Demands underheads,
			Demands capacityFractions,
			Demands reservationFractions,
			Demands thresholdFractions) {
		super(instName, primName, containingInstName, demands);
				
		// Null sets are replaced by empty ones, so the lookups below never dereference null and
		// fall back to their defaults.
		this.overheads = (null == overheads) ? new DemandsImpl() : overheads;
		this.underheads = (null == underheads) ? new DemandsImpl() : underheads;
		this.capacityFractions = (null == capacityFractions) ? new DemandsImpl() : capacityFractions;
		this.reservationFractions = (null == reservationFractions) ? new DemandsImpl() : reservationFractions;
		this.thresholdFractions = (null == thresholdFractions) ? new DemandsImpl() : thresholdFractions;
	
		// Starts every instance unpinned, out of maintenance and not ignored; dup relies on this
		// and overwrites these states afterwards.
		unPin();
		unsetMaintenanceMode();
		unignoreThis();
	}

	@Override
	public boolean isBottomLevelCntrInst() {
		return (null == getContainingInstName());
	}
	
	@Override
	public boolean isInMaintenanceMode() {
		return inMaintenanceMode;
	}
	
	@Override
	public void setMaintenanceMode() {
		this.inMaintenanceMode = true;
	}
	
	@Override
	public void unsetMaintenanceMode() {
		this.inMaintenanceMode = false;
	}
	
	public boolean ignoreThis() { /* only bottom level cntr instances can be ignored */
		int status = 0;
		boolean bool;
		
		// For an instance with a container it returns false without changing state, so callers can
		// tell whether the ignore took effect.
		if (isBottomLevelCntrInst()) {
			bool = true;
		} else {
			bool = false;
		}
		
		if (bool) {
			this.isIgnored = true;
		}
		return bool;
	}
	
	@Override
	public boolean isIgnored() {
		return this.isIgnored;
	}
	
	@Override
	public boolean unignoreThis() {
		this.isIgnored = false;
		return true;
	}

	@Override
	public Demands getThresholdFractions() {
		Demands answer = null;
		
		// The stored field is reported only when there is no containing instance; the factory
		// already passes null, and so an empty set, for other instances.
		if (null == getContainingInstName()) {
			answer = thresholdFractions; /* for nodes only */
		} else {
			answer = THRESHOLD_FRACTIONS_NA; /* no thresholds for non-node elements */
		}
		
		return answer;
	}
	
	@Override
	public float getThresholdFraction(Demand str) {
		// For an instance with a container this reads the shared empty set, so the result is
		// CntrImpl.THRESHOLD_FRACTION_DEFAULT, 1.0, unless that set holds an entry.
		return helperDemandsWithDefault(str, getThresholdFractions(), CntrImpl.THRESHOLD_FRACTION_DEFAULT); 
	}
	
	@Override
	public Demands getOverheads() {
		return overheads;
	}

	@Override
	public float getOverhead(Demand str) {
		return helperDemandsWithDefault(str, overheads, CntrImpl.OVERHEAD_DEFAULT);
	}

	@Override
	public Demands getUnderheads() {
		return underheads;
	}

	@Override
	public float getUnderhead(Demand str) {
		return helperDemandsWithDefault(str, underheads, CntrImpl.UNDERHEAD_DEFAULT);
	}

	@Override
	public Demands getCapacityFractions() {
		return capacityFractions;
	}

	@Override
	public float getCapacityFraction(Demand str) {
		return helperDemandsWithDefault(str, capacityFractions, CntrImpl.CAPACITY_FRACTION_DEFAULT);
	}

	@Override
	public Demands getReservationFractions() {
		return reservationFractions;
	}
	
	@Override
	public float getReservationFraction(Demand str) {
		return helperDemandsWithDefault(str, reservationFractions, CntrImpl.RESERVATION_FRACTION_DEFAULT);
	}
	
	private float helperDemandsWithDefault(Demand str, Demands demands, float defaultValue) {
		float answer;
		
		if (demands.haveDemand(str)) {
			answer = demands.getDemand(str);
		} else {
			answer = defaultValue;
		}
		
		return answer;
	}
}
