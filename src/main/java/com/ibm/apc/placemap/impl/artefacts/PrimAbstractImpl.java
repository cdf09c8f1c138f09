/*
 * Base for named placement artefacts, holding the name, the operational mode, the administrative
 * and disposable flags, and a demand set fixed at construction. The single-demand accessors
 * delegate to that set, and an opaque blind object can be attached and read back.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.artefacts.Prim;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimType;

public abstract class PrimAbstractImpl<T extends PrimType> implements Prim<T> {

	private static final long serialVersionUID = 2470503034873955749L;
	/**
	 * Opaque slot this class never reads itself; CntrInstanceImpl.dup carries it over to the copy.
	 */
	private Object blindObject = null;
	
	private final PrimName<T> primName;
	
	private final OperationalMode operationalMode;
	private final boolean isAdministrative;
	private final boolean isDisposable;
	private final Demands demands;
	
	public PrimAbstractImpl(PrimName<T> primName, OperationalMode operationalMode, boolean isAdministrative, boolean isDisposable, Demands demands) {
		this.primName = primName;
		this.operationalMode = operationalMode;
		this.isAdministrative = isAdministrative;
		this.isDisposable = isDisposable;
		// Stored as given, neither copied nor replaced when null, so getDemand and setDemand act
		// on the caller's object.
		this.demands = demands;
	}
	
	@Override
	public Object getBlindObject() {
		return blindObject;
	}

	@Override
	public void setBlindObject(Object obj) {
		this.blindObject = obj;
	}
	
	@Override
	public PrimName<T> getName() {
		return primName;
	}
	
	@Override
	public Demands getDemands() {
		return demands;
	}

	@Override
	public float getDemand(Demand str) {
		return demands.getDemand(str);
	}

	@Override
	public void setDemand(Demand str, float val) {
		demands.setDemand(str, val);
	}

	@Override
	public OperationalMode getOperationalMode() {
		return operationalMode;
	}
	
	@Override
	public boolean getIsAdministrative() {
		return isAdministrative;
	}
	
	@Override
	public boolean getIsDisposable() {
		return isDisposable;
	}
}
