package com.ibm.apc.power.cost;

/**
 * The cost of running one node (bottom-level container instance) at a load of
 * the driving load-dependent demand, in the units of the
 * {@link com.ibm.apc.power.value.ValueFunction}s it is weighed against.
 * Handed in by the caller of the library, one per node.
 */
public interface PowerCostFunction {

	/**
	 * @return the cost of running the node with the given load; nondecreasing
	 *         in the load.
	 */
	public float totalCost(float load);

	/**
	 * @return the marginal cost at the given load.
	 */
	public float derivative(float load);
}
