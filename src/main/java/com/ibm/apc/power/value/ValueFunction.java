package com.ibm.apc.power.value;

import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

/**
 * The business value of an application of a group running at a utility, in
 * the units of the {@link com.ibm.apc.power.cost.PowerCostFunction}s it is
 * weighed against. Handed in by the caller of the library, one per
 * application group.
 */
public interface ValueFunction {

	/**
	 * @return the value of an application with the given utility function
	 *         reaching the given utility (which may be <tt>-Infinity</tt>);
	 *         nondecreasing in the utility.
	 */
	public float getValue(UtilityFunction uf, float utility);

	/**
	 * @return the utility at which an application with the given utility
	 *         function has the given value.
	 */
	public float getUtility(UtilityFunction uf, float value);

	/**
	 * @return the derivative of the value by the allocation, at the given
	 *         allocation.
	 */
	public float getAllocationDerivative(UtilityFunction uf, float allocation);
}
