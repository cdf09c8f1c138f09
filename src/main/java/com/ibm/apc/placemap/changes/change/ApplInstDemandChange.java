package com.ibm.apc.placemap.changes.change;

import com.ibm.apc.placemap.demand.Demand;

/**
 * This will be the demand specified to change.
 *
 */
public interface ApplInstDemandChange extends ApplInstChange<Void, Void> {
	/**
	 * This will be the demand specified to change.
	 * @return the new demand
	 */
	public Demand getDemand();

	/**
	 * This is the replacement value that will replace the old value of the
	 * dimensional value demand.
	 */
	public float getAfterDemandVal();

	/**
	 * This is the original saved value for the very same dimensional value
	 * demand.
	 */
	public float getBeforeDemandVal();
}
