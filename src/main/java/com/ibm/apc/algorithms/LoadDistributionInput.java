package com.ibm.apc.algorithms;

/**
 * Input of the load distribution (see {@link LoadDistributionMultiGroup}).
 * Subclasses fill the container tree and the placement in
 * {@link #configurePlacement()} and the demand levels in
 * {@link #configureDemand(boolean, boolean)}. One resource is considered, so
 * the last index of every per-resource array is 0.
 * <p>
 * Index spaces: g = application group, a = application of the group, k =
 * placement of the application, n = container instance, r = level.
 */
public abstract class LoadDistributionInput {

	/** guests[n]: the container instances directly contained in n. */
	public int[][] guests;

	/** host[n]: the container instance containing n; -1 for a root. */
	public int[] host;

	/** limit[n][0]: available capacity; set for the roots only. */
	public float[][] limit;

	/** Reservation fraction of each container instance. */
	public float[][] rhomin;

	/** Capacity fraction of each container instance (threshold folded in). */
	public float[][] rhomax;

	/** Extra load a container instance puts on its host. */
	public float[][] overhead;

	/** Load a container instance takes off its host. */
	public float[][] underhead;

	/** Threshold fraction of each container instance. */
	public float[][] threshold;

	/** Number of roots. */
	public int noRoots;

	/** Container instance of each root; -1 if it is not known. */
	public int[] rootIndices;

	/** placement[g][a][k]: container instance holding instances of the application. */
	public int[][][] placement;

	/** thickness[g][a][k][0]: most load the instances there can take. */
	public float[][][][] thickness;

	/** minAlloc[g][a][k][0]: least load the instances there run with. */
	public float[][][][] minAlloc;

	/** Utility targets, one per level, ascending. */
	public float[] targetUtilities;

	/** minAllocForAppl[r][g][a]: allocation the application needs at level r. */
	public float[][][] minAllocForAppl;

	/** avgAllocForGroup[r][g]: allocation the group needs at level r. */
	public float[][] avgAllocForGroup;

	/** maxAllocForAppl[g][a]: most allocation the application can use; may be negative. */
	public float[][] maxAllocForAppl;

	/** Whether to use the flow formulation. */
	public boolean useFlow;

	/**
	 * Fills the container tree: guests, host, limit, the fractions, the
	 * heads, and the placement arrays.
	 */
	public abstract void configurePlacement();

	/**
	 * Fills the level arrays: minAllocForAppl, avgAllocForGroup and
	 * maxAllocForAppl.
	 *
	 * @param includeAdditionalInputs whether to cap each group at its capped demand.
	 * @param subtractAlreadySatisfied whether to subtract the demand already satisfied.
	 */
	public abstract void configureDemand(boolean includeAdditionalInputs, boolean subtractAlreadySatisfied);
}
