package com.ibm.ws.xd.placement.interfaces;

import java.io.Serializable;

/**
 * Maps an allocation of the driving load-dependent demand (e.g. CPU speed)
 * given to an application onto the utility it then reaches, and back.
 * Utilities run from <tt>-Infinity</tt> up to 1; the utility is nondecreasing
 * in the allocation.
 */
public interface UtilityFunction extends Serializable {

	/**
	 * @return the utility reached with the given allocation.
	 */
	public float getUtility(float allocation);

	/**
	 * @return the (approximately) smallest allocation that reaches the given
	 *         utility; may be negative or infinite where no allocation does.
	 */
	public float getAllocation(float utility);

	/**
	 * @return the allocation beyond which the utility grows no more.
	 */
	public float getMaxAllocation();

	/**
	 * @return the derivative of the utility by the allocation, at the given
	 *         allocation.
	 */
	public float getAllocationDerivative(float allocation);

	/**
	 * @return a detailed description, for dumps.
	 */
	public String verboseToString();
}
