package com.ibm.apc.algorithms.packer.impl;

import java.util.Arrays;

/**
 * VirtualizationPackerForAPC.java -- packs the load of clusters (applications, and
 * each container instance as a pseudo-cluster) into a tree of container instances
 * (nodes), and tells how much more of a cluster fits on a node.
 * 
 * A node's capacity is its capacity fraction of its host's capacity (limit times
 * capacity fraction at a root). It takes from its host the larger of its reservation
 * (reservation fraction of the host's capacity) and its inner consumption: its own
 * usage plus, per guest, the guest's allocation plus overhead less underhead. Packing
 * is feasible while no node's inner consumption exceeds its capacity, so unused
 * reservation absorbs load. Thresholds are already folded into the capacity fractions
 * by the input, so they are not applied again.
 */

public class VirtualizationPackerForAPC {

	// inputs, [node][resource] unless noted; subclasses edit them in place
	protected int[][] guests;
	protected int[] host;						// -1 for a root
	protected float[][] limit, rhomin, rhomax, overhead, underhead, threshold;
	protected int[][] placement;				// [cluster][k] -> node
	protected float[][][] thickness;			// [cluster][k][resource]
	protected int[] resourceCounts;				// [cluster], as at init

	// state
	protected float[][][] clusterLoadPlacement;	// [cluster][k][resource]: load on node placement[cluster][k]
	protected float[][][] sClusterLoadPlacement, tClusterLoadPlacement;
	protected float[][] clusterAllocation;		// [cluster][resource]: total load, bookkeeping only
	protected float[][] usage, tUsage;			// load placed directly in the node
	protected float[][] allocation, tAllocation;	// what the node takes from its host
	protected int[] leavesToRootsOrder;
	protected int[][] leavesToRootsOrderPerCluster;
	protected boolean[][] isAncestor;			// [cluster][node]: node holds or hosts the cluster

	protected VirtualizationPackerForAPC() {
	}

	protected void init(int[][] guests, int[] host, float[][] limit, float[][] rhomin, float[][] rhomax,
			float[][] overhead, float[][] underhead, int[][] placement, float[][][] thickness,
			int[] resourceCounts, float[][] threshold) {
		this.guests = guests;
		this.host = host;
		this.limit = limit;
		this.rhomin = rhomin;
		this.rhomax = rhomax;
		this.overhead = overhead;
		this.underhead = underhead;
		this.placement = placement;
		this.thickness = thickness;
		this.resourceCounts = resourceCounts;
		this.threshold = threshold;

		int nodes = host.length, clusters = placement.length;
		int resources = (nodes == 0) ? 0 : limit[0].length;
		usage = new float[nodes][resources];
		tUsage = new float[nodes][resources];
		allocation = new float[nodes][resources];
		tAllocation = new float[nodes][resources];
		clusterLoadPlacement = new float[clusters][][];
		sClusterLoadPlacement = new float[clusters][][];
		tClusterLoadPlacement = new float[clusters][][];
		clusterAllocation = new float[clusters][];
		leavesToRootsOrderPerCluster = new int[clusters][];
		isAncestor = new boolean[clusters][];
		for (int c = 0; c < clusters; c++) {
			clusterLoadPlacement[c] = new float[placement[c].length][resourceCounts[c]];
			sClusterLoadPlacement[c] = new float[placement[c].length][resourceCounts[c]];
			tClusterLoadPlacement[c] = new float[placement[c].length][resourceCounts[c]];
			clusterAllocation[c] = new float[resourceCounts[c]];
			leavesToRootsOrderPerCluster[c] = computeLeavesToRootsOrderPerCluster(c);
			isAncestor[c] = isAncestor(c);
		}
		leavesToRootsOrder = computeLeavesToRootsOrder();
		computeProtoAllocations(leavesToRootsOrder, resources);	// reservations show at zero load
		copyInto(tAllocation, allocation);
	}

	protected void replaceContents(VirtualizationPackerForAPC other) {
		guests = deepCopy(other.guests);
		host = other.host.clone();
		limit = deepCopy(other.limit);
		rhomin = deepCopy(other.rhomin);
		rhomax = deepCopy(other.rhomax);
		overhead = deepCopy(other.overhead);
		underhead = deepCopy(other.underhead);
		threshold = deepCopy(other.threshold);
		placement = deepCopy(other.placement);
		thickness = deepCopy(other.thickness);
		resourceCounts = other.resourceCounts.clone();
		clusterLoadPlacement = deepCopy(other.clusterLoadPlacement);
		sClusterLoadPlacement = deepCopy(other.sClusterLoadPlacement);
		tClusterLoadPlacement = deepCopy(other.tClusterLoadPlacement);
		clusterAllocation = deepCopy(other.clusterAllocation);
		usage = deepCopy(other.usage);
		tUsage = deepCopy(other.tUsage);
		allocation = deepCopy(other.allocation);
		tAllocation = deepCopy(other.tAllocation);
		leavesToRootsOrder = other.leavesToRootsOrder.clone();
		leavesToRootsOrderPerCluster = deepCopy(other.leavesToRootsOrderPerCluster);
		isAncestor = deepCopy(other.isAncestor);
	}

	/**
	 * How much more load of the cluster fits on the node, per resource; never negative.
	 * No thickness limit applies when the node is not in the cluster's placement.
	 */
	public float[] computeAvailableIncrementOnNode(int cluster, int node) {
		int k = indexOf(placement[cluster], node);
		float[] result = new float[usage[node].length];
		for (int j = 0; j < result.length; j++) {
			float room = (k < 0) ? Float.POSITIVE_INFINITY : thickness[cluster][k][j] - clusterLoadPlacement[cluster][k][j];
			float free = 0.0f;	// unused reservation below node a
			for (int a = node; a >= 0; a = host[a]) {
				float inner = inner(a, j, usage, allocation);
				room = Math.min(room, free + capacity(a, j) - inner);
				free += allocation[a][j] - inner;
			}
			result[j] = Math.max(0.0f, room);
		}
		return result;
	}

	/**
	 * Packs load of the cluster on the node; a negative load unpacks.
	 */
	public void pack(int cluster, float[] load, int node) {
		int k = indexOf(placement[cluster], node);
		for (int j = 0; j < load.length; j++) {
			if (k >= 0) {
				clusterLoadPlacement[cluster][k][j] += load[j];
				tClusterLoadPlacement[cluster][k][j] = clusterLoadPlacement[cluster][k][j];
			}
			clusterAllocation[cluster][j] += load[j];
			usage[node][j] += load[j];
			tUsage[node][j] = usage[node][j];
		}
		int[] path = new int[depth(node) + 1];		// node up to its root
		for (int a = node, i = 0; a >= 0; a = host[a], i++) {
			path[i] = a;
		}
		copyInto(allocation, tAllocation);
		computeProtoAllocations(path, load.length);
		copyInto(tAllocation, allocation);
	}

	/** All nodes, each before its host (deepest first). */
	protected int[] computeLeavesToRootsOrder() {
		int[] order = new int[host.length];
		int next = 0;
		for (int d = host.length - 1; d >= 0; d--) {
			for (int a = 0; a < host.length; a++) {
				if (depth(a) == d) {
					order[next++] = a;
				}
			}
		}
		return order;
	}

	/** The nodes that hold or host the cluster, each before its host, in the current tree. */
	protected int[] computeLeavesToRootsOrderPerCluster(int cluster) {
		boolean[] relevant = isAncestor(cluster);
		int[] order = computeLeavesToRootsOrder();
		int count = 0;
		for (int a : order) {
			if (relevant[a]) {
				order[count++] = a;
			}
		}
		return Arrays.copyOf(order, count);
	}

	/** [node]: the node is in the cluster's placement or a transitive host of one. */
	protected boolean[] isAncestor(int cluster) {
		boolean[] result = new boolean[host.length];
		for (int node : placement[cluster]) {
			for (int a = node; a >= 0 && !result[a]; a = host[a]) {
				result[a] = true;
			}
		}
		return result;
	}

	/** Recomputes tAllocation of the nodes in order from tUsage and tAllocation. */
	protected void computeProtoAllocations(int[] order, int resourceCount) {
		for (int a : order) {
			for (int j = 0; j < resourceCount; j++) {
				float reservation = (host[a] < 0) ? 0.0f : rhomin[a][j] * capacity(host[a], j);
				tAllocation[a][j] = Math.max(reservation, inner(a, j, tUsage, tAllocation));
			}
		}
	}

	private int depth(int a) {
		int result = 0;
		for (int b = host[a]; b >= 0; b = host[b]) {
			result++;
		}
		return result;
	}

	// capacity fractions multiply down the stack
	private float capacity(int a, int j) {
		float result = rhomax[a][j];
		for (; host[a] >= 0; a = host[a]) {
			result *= rhomax[host[a]][j];
		}
		return result * limit[a][j];
	}

	private float inner(int a, int j, float[][] use, float[][] alloc) {
		float result = use[a][j];
		for (int g : guests[a]) {
			result += Math.max(0.0f, alloc[g][j] + overhead[g][j] - underhead[g][j]);
		}
		return result;
	}

	private static int indexOf(int[] array, int value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}

	private static void copyInto(float[][] source, float[][] dest) {
		for (int i = 0; i < source.length; i++) {
			System.arraycopy(source[i], 0, dest[i], 0, source[i].length);
		}
	}

	private static int[][] deepCopy(int[][] array) {
		int[][] result = array.clone();
		for (int i = 0; i < result.length; i++) {
			result[i] = result[i].clone();
		}
		return result;
	}

	private static boolean[][] deepCopy(boolean[][] array) {
		boolean[][] result = array.clone();
		for (int i = 0; i < result.length; i++) {
			result[i] = result[i].clone();
		}
		return result;
	}

	private static float[][] deepCopy(float[][] array) {
		float[][] result = array.clone();
		for (int i = 0; i < result.length; i++) {
			result[i] = result[i].clone();
		}
		return result;
	}

	private static float[][][] deepCopy(float[][][] array) {
		float[][][] result = array.clone();
		for (int i = 0; i < result.length; i++) {
			result[i] = deepCopy(result[i]);
		}
		return result;
	}
}
