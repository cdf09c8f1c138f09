/*
 * Base wrapper that forwards every Appl method to a single wrapped Appl, so subclasses only add
 * the placement-specific ApplWrapper methods. Setters act on the wrapped object itself, so any
 * other holder of that Appl sees the changes.
 */
package com.ibm.apc.brain.mapping.application;

import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimGrup;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

import java.util.Map;

public abstract class ApplWrapperImpl implements ApplWrapper {

	private static final long serialVersionUID = 3878260964614576750L;
	
	/**
	 * Set once in the constructor. Every delegating method reads it, and subclasses also read it
	 * directly when creating instances.
	 */
	protected final Appl appl;

	/**
	 * Wraps the given Appl.
	 */
	public ApplWrapperImpl(Appl inAppl) {
		// No null check is made here; with a null argument, the first delegated call throws
		// NullPointerException.
		appl = inAppl;
	}

	/**
	 * {@inheritDoc}
	 */
	public Appl getInside() {
		// Returns the wrapped reference itself, so changes made through it also show through this
		// wrapper.
		return appl;
	}

	@Override
	public String toString() {
		// The subclasses' error messages embed the wrapper with string concatenation, so they
		// print the wrapped Appl's text.
		return appl.toString();
	}

	@Override
	public int hashCode() {
		// A wrapper hashes like the Appl it wraps, so the two land in the same hash bucket.
		return appl.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// The argument goes to the wrapped Appl's equals unchanged, so whether a wrapper or a raw
		// Appl counts as equal is decided entirely by that Appl's equals.
		return appl.equals(obj);
	}

	/** {@inheritDoc} */
	public boolean getAllocationRestriction(PrimInstName<PrimCntr> cntrInst) {
		return appl.getAllocationRestriction(cntrInst);
	}

	/** {@inheritDoc} */
	public PrimName<PrimGrup> getApplGroupName() {
		return appl.getApplGroupName();
	}

	/** {@inheritDoc} */
	public void setApplicationGroup(PrimName<PrimGrup> newApplGroupName) throws PlaceMapException {
		// Any PlaceMapException from the wrapped Appl passes straight through; the wrapper adds no
		// handling.
		appl.setApplicationGroup(newApplGroupName);
	}

	/** {@inheritDoc} */
	public PrimName<PrimAppl> getName() {
		return appl.getName();
	}

	/** {@inheritDoc} */
	public Object getBlindObject() {
		return appl.getBlindObject();
	}

	/** {@inheritDoc} */
	public float getDemand(Demand inDemand) {
		// Reads the level for one Demand key; getDemands below returns whatever collection the
		// wrapped Appl holds.
		return appl.getDemand(inDemand);
	}

	/** {@inheritDoc} */
	public Demands getDemands() {
		return appl.getDemands();
	}

	/** {@inheritDoc} */
	public boolean getIsAdministrative() {
		return appl.getIsAdministrative();
	}

	/** {@inheritDoc} */
	public boolean getIsDisposable() {
		return appl.getIsDisposable();
	}

	/** {@inheritDoc} */
	public int getMaxInstancesOverall() {
		return appl.getMaxInstancesOverall();
	}

	/** {@inheritDoc} */
	public Map<PrimName<PrimCntr>, Integer> getMaxInstsInCntrs() {
		return appl.getMaxInstsInCntrs();
	}

	/** {@inheritDoc} */
	public int getMaxInstsInCntr(PrimName<PrimCntr> cntrName) {
		return appl.getMaxInstsInCntr(cntrName);
	}

	/** {@inheritDoc} */
	public int getMaxNodes() {
		return appl.getMaxNodes();
	}

	/** {@inheritDoc} */
	public int getMinInstancesOverall() {
		return appl.getMinInstancesOverall();
	}

	/** {@inheritDoc} */
	public float getMinLDdemand() {
		return appl.getMinLDdemand();
	}

	/** {@inheritDoc} */
	public int getMinNodes() {
		return appl.getMinNodes();
	}

	/** {@inheritDoc} */
	public OperationalMode getOperationalMode() {
		return appl.getOperationalMode();
	}

	/** {@inheritDoc} */
	public float getThicknessLimit(PrimInstName<PrimCntr> applInstCntrName) {
		return appl.getThicknessLimit(applInstCntrName);
	}

	/** {@inheritDoc} */
	public ApplType getType() {
		return appl.getType();
	}

	/** {@inheritDoc} */
	public UtilityFunction getUtilityFunction() {
		return appl.getUtilityFunction();
	}

	/** {@inheritDoc} */
	public void setBlindObject(Object blindObject) {
		appl.setBlindObject(blindObject);
	}

	/** {@inheritDoc} */
	public void setDemand(Demand inDemand, float demandLevel) {
		// Changes the wrapped Appl's level for the given Demand key, not a copy.
		appl.setDemand(inDemand, demandLevel);
	}

	/** {@inheritDoc} */
	public void setMaxInstancesOverall(int maxInstsOverall) {
		appl.setMaxInstancesOverall(maxInstsOverall);
	}

	/** {@inheritDoc} */
	public void setMaxInstsInCntr(PrimName<PrimCntr> cntr, int instances) {
		appl.setMaxInstsInCntr(cntr, instances);
	}

	/** {@inheritDoc} */
	public void setMaxNodes(int maxNodes) {
		appl.setMaxNodes(maxNodes);
	}

	/** {@inheritDoc} */
	public void setMinInstancesOverall(int minInstsOverall) {
		appl.setMinInstancesOverall(minInstsOverall);
	}

	/** {@inheritDoc} */
	public void setMinNodes(int minNodes) {
		appl.setMinNodes(minNodes);
	}

}
