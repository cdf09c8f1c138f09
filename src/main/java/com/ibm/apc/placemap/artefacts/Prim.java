package com.ibm.apc.placemap.artefacts;

import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimType;

import java.io.Serializable;

/**
 * A Prim contains the primary stuff inside any old Prim. This means a few instance variables and
 * their trivial accessors.
 * <p>
 * It also contains flags :
 * 
 * <pre>
 * {@code           isAdministrative
 *             isDisposable
 *            
 * }
 * </pre>
 * </p>
 */
public interface Prim<T extends PrimType> extends Serializable {
	// This allows you to associate another object with any other object. This is like having
	// a Properties table associated with the Prim.
	public Object getBlindObject();

	/**
	 * Takes any Object; Prim is Serializable, so what is attached may matter when it is
	 * serialized.
	 */
	public void setBlindObject(Object theBlind);

	/**
	 * Typed by T, so an application's name and a container's name are kept apart at compile time.
	 */
	public PrimName<T> getName();

	public Demands getDemands();

	public float getDemand(Demand thisDemand);

	/**
	 * Demand values are floats, keyed by Demand.
	 */
	public void setDemand(Demand thisDemand, float thisValue);

	public abstract boolean getIsAdministrative();

	public abstract boolean getIsDisposable();

	public OperationalMode getOperationalMode();
}
