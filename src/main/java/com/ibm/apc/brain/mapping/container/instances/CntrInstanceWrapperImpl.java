/*
 * Wraps one cntr instance so it can be used as a cntr instance itself. Every accessor and mutator
 * forwards unchanged to the wrapped instance, including identity and text, and only dup builds
 * something new.
 */
package com.ibm.apc.brain.mapping.container.instances;

import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

public class CntrInstanceWrapperImpl implements CntrInstanceWrapper {

	private static final long serialVersionUID = 6597814011063266301L;

	/**
	 * The wrapped instance; state changes such as pinning or maintenance mode are made on it, not
	 * on the wrapper.
	 */
	private final CntrInstance cntrInst;

	public CntrInstanceWrapperImpl(CntrInstance cntrInst) {
		this.cntrInst = cntrInst;
	}

	public CntrInstance getInside() {
		return cntrInst;
	}

	@Override
	public String toString() {
		return cntrInst.toString();
	}

	/**
	 * Hash and equality come from the wrapped instance, so a wrapper hashes like the instance it
	 * holds.
	 */
	@Override
	public int hashCode() {
		return cntrInst.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return cntrInst.equals(obj);
	}

	/**
	 * Asks the wrapped instance for its own dup and wraps that result in a new wrapper, so the
	 * copy's behaviour depends on the instance's dup.
	 */
	public CntrInstanceWrapperImpl dup() {
		return new CntrInstanceWrapperImpl(this.getInside().dup());
	}

	public Object getBlindObject() {
		return cntrInst.getBlindObject();
	}

	public PrimName<PrimCntr> getPrimName() {
		return cntrInst.getPrimName();
	}

	/**
	 * The containing name is forwarded as is; a null here is what ends the upward walk in the cntr
	 * wrapper's effective-maximum lookup.
	 */
	public PrimInstName<PrimCntr> getContainingInstName() {
		return cntrInst.getContainingInstName();
	}

	public float getDemand(Demand demand) {
		return cntrInst.getDemand(demand);
	}

	public Demands getDemands() {
		return cntrInst.getDemands();
	}

	public PrimInstName<PrimCntr> getInstName() {
		return cntrInst.getInstName();
	}

	public boolean ignoreThis() {
		return cntrInst.ignoreThis();
	}

	public boolean isBottomLevelCntrInst() {
		return cntrInst.isBottomLevelCntrInst();
	}

	public boolean isIgnored() {
		return cntrInst.isIgnored();
	}

	public boolean isInMaintenanceMode() {
		return cntrInst.isInMaintenanceMode();
	}

	public boolean isPinned() {
		return cntrInst.isPinned();
	}

	/**
	 * Pinning state lives on the wrapped instance, so pin, unPin, isPinned and pinnedToWhat all
	 * see the same value.
	 */
	public void pin(PrimInstName<PrimCntr> destination) {
		cntrInst.pin(destination);
	}

	public PrimInstName<PrimCntr> pinnedToWhat() {
		return cntrInst.pinnedToWhat();
	}

	public void setBlindObject(Object blindObject) {
		cntrInst.setBlindObject(blindObject);
	}

	public void setDemand(Demand demand, float val) {
		cntrInst.setDemand(demand, val);
	}

	/**
	 * Maintenance mode is likewise toggled on the wrapped instance.
	 */
	public void setMaintenanceMode() {
		cntrInst.setMaintenanceMode();
	}

	public void unPin() {
		cntrInst.unPin();
	}

	public boolean wasInInputMap() {
		return cntrInst.wasInInputMap();
	}

	public void setWasInInputMap(boolean wasInInputMap) {
		cntrInst.setWasInInputMap(wasInInputMap);
	}

	/**
	 * Returns whatever boolean the wrapped instance gives back.
	 */
	public boolean unignoreThis() {
		return cntrInst.unignoreThis();
	}

	public void unsetMaintenanceMode() {
		cntrInst.unsetMaintenanceMode();
	}

	public Demands getOverheads() {
		return cntrInst.getOverheads();
	}

	public float getOverhead(Demand demand) {
		return cntrInst.getOverhead(demand);
	}

	public Demands getUnderheads() {
		return cntrInst.getUnderheads();
	}

	public float getUnderhead(Demand demand) {
		return cntrInst.getUnderhead(demand);
	}

	public Demands getCapacityFractions() {
		return cntrInst.getCapacityFractions();
	}

	public float getCapacityFraction(Demand demand) {
		return cntrInst.getCapacityFraction(demand);
	}

	public Demands getReservationFractions() {
		return cntrInst.getReservationFractions();
	}

	public float getReservationFraction(Demand demand) {
		return cntrInst.getReservationFraction(demand);
	}

	/**
	 * Threshold, reservation and capacity fractions, overheads and underheads are all read from
	 * the wrapped instance.
	 */
	public float getThresholdFraction(Demand demand) {
		return cntrInst.getThresholdFraction(demand);
	}
	public Demands getThresholdFractions() {
		return cntrInst.getThresholdFractions();
	}
}
