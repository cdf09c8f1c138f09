package com.ibm.apc.algorithms;

/**
 * PackerInput.java -- an instance of the hierarchical packing problem: a tree of
 * container instances (nodes) and the clusters whose load is packed into them.
 * Node arrays are indexed [node][resource], cluster arrays [cluster][k].
 */

public class PackerInput {

	/**
	 * host and guests describe the same tree: n is in guests[host[n]] exactly when host[n] is not
	 * -1.
	 */
	public int[][] guests;			// node -> nodes directly contained in it
	public int[] host;				// node -> containing node, -1 for a root
	public float[][] limit;			// gross capacity (roots only)
	public float[][] rhomin;		// reservation fraction of the host's capacity
	public float[][] rhomax;		// capacity fraction of the host's capacity
	public float[][] overhead;		// consumed in the host beyond the node's allocation
	public float[][] underhead;		// consumed in the host short of the node's allocation
	public float[][] threshold;		// threshold fraction
	public int[][] placement;		// cluster -> nodes it may be packed into
	/**
	 * thickness[c] has one entry per entry of placement[c], in the same order; the last index is
	 * the resource.
	 */
	public float[][][] thickness;	// cluster, k -> most load of the cluster on node placement[cluster][k]
	public int[] resourceCounts;	// cluster -> number of resources
}
