package com.ibm.apc.placemap.artefacts;

import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimType;

import java.io.Serializable;

/**
 * A PrimInstance contains the primary stuff inside any old Prim instance.
 * <p>
 * It also contains these dynamic properties:
 * 
 * <pre>
 * {@code
 *             containingInstName
 *             pinnedToWhat
 * }
 * </pre>
 * </p>
 */
public interface PrimInstance<T extends PrimType> extends Serializable {
	public Object getBlindObject();

	public void setBlindObject(Object theBlind);

	/**
	 * getInstName names this instance; getPrimName uses the same T, so both agree on its type.
	 */
	public PrimInstName<T> getInstName();

	public PrimName<T> getPrimName();

	/**
	 * Always a container instance name, whatever T is.
	 */
	public PrimInstName<PrimCntr> getContainingInstName();

	public Demands getDemands();

	public float getDemand(Demand thisDemand);

	public void setDemand(Demand thisDemand, float thisValue);

	/**
	 * isPinned, pinnedToWhat, pin and unPin all work on a container instance name.
	 */
	public boolean isPinned();

	public PrimInstName<PrimCntr> pinnedToWhat();

	public void pin(PrimInstName<PrimCntr> cntrInstName);

	public void unPin();

	/**
	 * Flag set through setWasInInputMap, kept on the instance beside the pin state.
	 */
	public boolean wasInInputMap();

	public void setWasInInputMap(boolean flag);

	/**
	 * Subtypes narrow this return type, as ApplInstance and CntrInstance do.
	 */
	public PrimInstance<T> dup();
}
