/*
 * Puts a wrapper around one ApplInstance and passes almost every ApplInstance call straight to it.
 * Reads and writes (demands, pinning, blind object, thickness limit, input-map flag) go to the
 * held instance. Any other holder of that instance therefore sees the same changes. toString,
 * hashCode and equals also pass to the held instance. getInside exposes it, and dup builds a new
 * wrapper around the held instance's own dup.
 */
package com.ibm.apc.brain.mapping.application.instances;

import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

public class ApplInstanceWrapperImpl 
implements ApplInstanceWrapper {
	
	private static final long serialVersionUID = 3948873286075367341L;

	/**
	 * The single wrapped instance; it is fixed at construction and is the target of each delegated
	 * call.
	 */
	private final ApplInstance applInst;
	
	public ApplInstanceWrapperImpl(ApplInstance toWrap) {
		
		applInst = toWrap;
	}

	public ApplInstance getInside() {
		return applInst;
	}
	

	@Override
	public String toString() {
		
		return applInst.toString();
	}

	@Override
	public int hashCode() {

		return applInst.hashCode();
	}

	/**
	 * The argument is passed unchanged to the held instance's equals, so the result is whatever
	 * that instance decides for the given object.
	 */
	@Override
	public boolean equals(Object other) {

		return applInst.equals(other);
	}

	/**
	 * Returns a new wrapper around whatever the held instance's dup returns; this wrapper and its
	 * instance are left as they were.
	 */
	public ApplInstanceWrapperImpl dup() {

		return new ApplInstanceWrapperImpl(getInside().dup());
	}

	public Object getBlindObject() {

		return applInst.getBlindObject();
	}

	public PrimName<PrimAppl> getPrimName() {

		return applInst.getPrimName();
	}

	public PrimInstName<PrimCntr> getContainingInstName() {

		return applInst.getContainingInstName();
	}

	public float getDemand(Demand demand) {

		return applInst.getDemand(demand);
	}

	public Demands getDemands() {

		return applInst.getDemands();
	}

	public PrimInstName<PrimAppl> getInstName() {

		return applInst.getInstName();
	}

	public float getThicknessLimit() {

		return applInst.getThicknessLimit();
	}

	public boolean isPinned() {

		return applInst.isPinned();
	}

	public void pin(PrimInstName<PrimCntr> cntrInstName) {

		applInst.pin(cntrInstName);
	}

	public PrimInstName<PrimCntr> pinnedToWhat() {

		return applInst.pinnedToWhat();
	}

	public void setBlindObject(Object obj) {

		applInst.setBlindObject(obj);
	}

	public void setDemand(Demand demand, float newVal) {

		applInst.setDemand(demand, newVal);
	}

	public void setThicknessLimit(float newLimit) {

		applInst.setThicknessLimit(newLimit);
	}

	public void unPin() {

		applInst.unPin();
	}

	public boolean wasInInputMap() {
		
		return applInst.wasInInputMap();
	}

	public void setWasInInputMap(boolean wasInInputMap) {
		
		applInst.setWasInInputMap(wasInInputMap);
	}
}
