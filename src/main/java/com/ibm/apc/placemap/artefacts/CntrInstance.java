package com.ibm.apc.placemap.artefacts;

import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.io.Serializable;

/**
 * A Container Instance contains the primary stuff inside any old Prim.
 * <p>
 * It also contains dynamic the properties (for instances) :
 * 
 * <pre>
 * {@code
 *             containingInstName
 *             ignored
 *             maintenanceMode
 *             
 * }
 * </pre>
 * </p>
 */
public interface CntrInstance extends PrimInstance<PrimCntr>, Serializable {
	/**
	 * Narrows PrimInstance.dup, so callers get a CntrInstance without a cast.
	 */
	public abstract CntrInstance dup();

	public abstract boolean isIgnored();

	/**
	 * Returns boolean, unlike setMaintenanceMode and unsetMaintenanceMode, which return void.
	 */
	public abstract boolean ignoreThis();

	public abstract boolean unignoreThis();

	/**
	 * Instance-level forms of the Cntr getters for thresholds, overheads, underheads, capacity and
	 * reservation.
	 */
	public abstract Demands getThresholdFractions();

	public abstract float getThresholdFraction(Demand demand);

	public abstract Demands getOverheads();

	public abstract float getOverhead(Demand demand);

	public abstract Demands getUnderheads();

	public abstract float getUnderhead(Demand demand);

	public abstract Demands getCapacityFractions();

	public abstract float getCapacityFraction(Demand demand);

	public abstract Demands getReservationFractions();

	public abstract float getReservationFraction(Demand demand);

	public abstract boolean isBottomLevelCntrInst();

	public abstract boolean isInMaintenanceMode();

	public abstract void setMaintenanceMode();

	public abstract void unsetMaintenanceMode();

}
