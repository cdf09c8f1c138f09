package com.ibm.apc.algorithms;

import com.ibm.apc.placemap.basics.PlaceConstants;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Distributes the load of several application groups over the container
 * instances that hold their applications.
 * <p>
 * A group reaches level r when its total load is at least
 * <tt>avgAllocForGroup[r][g]</tt> and each of its applications gets at least
 * <tt>minAllocForAppl[r][g][a]</tt>, both clipped at the applications' maximum
 * allocations. The levels the groups reach are raised max-min: round by
 * round, each group still rising goes up one level if a maximum flow shows
 * that all levels can then be served, and otherwise stays where it is.
 * <p>
 * Capacity model: a root's capacity is its limit times its capacity
 * fraction, and a contained instance gets its capacity fraction of its
 * host's capacity. A contained instance takes from its host the larger of
 * its reservation and its load, plus overhead, less underhead, so load
 * within an unused reservation costs the host nothing.
 */
public final class LoadDistributionMultiGroup {
	/*
	 * Logger variables.
	 */
	private static final String className = LoadDistributionMultiGroup.class.getName();
	private static final Logger logger = Logger.getLogger(className,
			PlaceConstants.RESOURCE_BUNDLE_NAME);

	/**
	 * Tolerance on the load a level vector must have routed.
	 */
	private static final double EPS = 1e-4;

	private final LoadDistributionInput in;

	/**
	 * Capacity and reservation of each container instance.
	 */
	private final double[] cap;
	private final double[] resv;

	/**
	 * Container instances under a known root, roots first.
	 */
	private final int[] order;
	private int len;
	private final boolean[] isRoot;

	/**
	 * Load committed up front, per placement (then the result), per
	 * application and per container instance.
	 */
	private final float[][][][] done;
	private final double[][] applDone;
	private final double[] usage;

	/**
	 * Per container instance: its committed usage plus what its guests take
	 * from it at committed load.
	 */
	private double[] fixed;

	/**
	 * Flow graph: source 0, sink 1, then groups, applications, and an in and
	 * an out vertex per container instance from <tt>nodeBase</tt> on.
	 */
	private final int nodeBase;
	private final int edges;
	private final int[][][] placementEdge;

	private LoadDistributionMultiGroup(LoadDistributionInput in) {
		this.in = in;
		int n = in.host.length;
		cap = new double[n];
		resv = new double[n];
		order = new int[n];
		isRoot = new boolean[n];
		for (int r = 0; r < in.noRoots; r++) {
			int root = in.rootIndices[r];
			if (root >= 0) {
				cap[root] = Math.max(0, in.limit[root][0] * in.rhomax[root][0]);
				isRoot[root] = true;
				order[len++] = root;
			}
		}
		for (int i = 0; i < len; i++) {
			int c = order[i];
			for (int guest : in.guests[c]) {
				cap[guest] = in.rhomax[guest][0] * cap[c];
				resv[guest] = in.rhomin[guest][0] * cap[c];
				order[len++] = guest;
			}
		}
		int groups = in.placement.length;
		done = new float[groups][][][];
		applDone = new double[groups][];
		placementEdge = new int[groups][][];
		int v = 2 + groups;
		int e = groups + 3 * n;
		for (int g = 0; g < groups; g++) {
			int appls = in.placement[g].length;
			done[g] = new float[appls][][];
			applDone[g] = new double[appls];
			placementEdge[g] = new int[appls][];
			for (int a = 0; a < appls; a++) {
				done[g][a] = new float[in.placement[g][a].length][1];
				placementEdge[g][a] = new int[in.placement[g][a].length];
				e += 2 + in.placement[g][a].length;
				v++;
			}
		}
		nodeBase = v;
		edges = e;
		usage = new double[n];
		fixed = fixedLoad();
	}

	/**
	 * Computes the load distribution that raises the levels the groups reach
	 * max-min.
	 *
	 * @param in the input, configured.
	 * @return the load of each placement, shaped as <tt>in.placement</tt>
	 *         with one resource: [group][application][placement][0].
	 */
	public static float[][][][] solveOptimalLoadDistribution(LoadDistributionInput in) {
		LoadDistributionMultiGroup solver = new LoadDistributionMultiGroup(in);
		solver.commitMinimums();
		int[] lev = new int[in.placement.length];
		Arrays.fill(lev, -1);
		boolean[] frozen = new boolean[lev.length];
		int rising = lev.length;
		Network best = solver.route(lev);
		for (int r = 0; r < in.targetUtilities.length && rising > 0; r++) {
			for (int g = 0; g < lev.length; g++) {
				if (!frozen[g]) {
					lev[g] = r;
					Network net = solver.route(lev);
					if (null != net) {
						best = net;
					} else {
						lev[g] = r - 1;
						frozen[g] = true;
						rising--;
					}
				}
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, className, "solveOptimalLoadDistribution",
					"Levels reached: " + Arrays.toString(lev));
		}
		for (int g = 0; g < lev.length; g++) {
			for (int a = 0; a < solver.done[g].length; a++) {
				for (int k = 0; k < solver.done[g][a].length; k++) {
					solver.done[g][a][k][0] += best.flow(solver.placementEdge[g][a][k]);
				}
			}
		}
		return solver.done;
	}

	/*
	 * Commits the minimum load of each placement where the thickness, the
	 * application's maximum and the capacities down to it allow it.
	 */
	private void commitMinimums() {
		for (int g = 0; g < done.length; g++) {
			for (int a = 0; a < done[g].length; a++) {
				for (int k = 0; k < done[g][a].length; k++) {
					float m = in.minAlloc[g][a][k][0];
					int c = in.placement[g][a][k];
					if (m > 0 && m <= in.thickness[g][a][k][0] && m <= headroom(c)
							&& applDone[g][a] + m <= in.maxAllocForAppl[g][a]) {
						done[g][a][k][0] = m;
						applDone[g][a] += m;
						usage[c] += m;
						fixed = fixedLoad();
					}
				}
			}
		}
	}

	/*
	 * How much more load fits directly in container instance c.
	 */
	private double headroom(int c) {
		double room = Double.POSITIVE_INFINITY;
		double free = 0;
		for (int x = c; x >= 0; x = in.host[x]) {
			room = Math.min(room, free + cap[x] - fixed[x]);
			free += Math.max(0, resv[x] - fixed[x]);
		}
		return room;
	}

	/*
	 * The fixed load of every container instance, leaves first.
	 */
	private double[] fixedLoad() {
		double[] k = new double[cap.length];
		for (int i = len - 1; i >= 0; i--) {
			int c = order[i];
			k[c] += usage[c];
			if (!isRoot[c]) {
				k[in.host[c]] += Math.max(0, Math.max(resv[c], k[c]) + in.overhead[c][0]
						- in.underhead[c][0]);
			}
		}
		return k;
	}

	/*
	 * Routes the load that the given levels (-1: none) require on top of the
	 * committed load; returns the network, or null if it cannot all be routed.
	 */
	private Network route(int[] lev) {
		int n = cap.length;
		Network net = new Network(nodeBase + 2 * n, edges);
		double required = 0;
		int v = 2 + lev.length;
		for (int g = 0; g < lev.length; g++) {
			double groupReq = 0;
			if (lev[g] >= 0) {
				double groupMax = 0;
				for (int a = 0; a < done[g].length; a++) {
					groupMax += Math.max(0, in.maxAllocForAppl[g][a]);
				}
				groupReq = Math.min(in.avgAllocForGroup[lev[g]][g], groupMax);
			}
			for (int a = 0; a < done[g].length; a++, v++) {
				double max = Math.max(0, in.maxAllocForAppl[g][a]);
				double need = 0;
				if (lev[g] >= 0) {
					need = Math.min(Math.max(0, in.minAllocForAppl[lev[g]][g][a]), max);
				}
				need = Math.max(0, need - applDone[g][a]);
				groupReq -= applDone[g][a] + need;
				required += need;
				net.add(0, v, need);
				net.add(2 + g, v, Math.max(0, max - applDone[g][a] - need));
				for (int k = 0; k < done[g][a].length; k++) {
					placementEdge[g][a][k] = net.add(v, nodeBase + 2 * in.placement[g][a][k],
							in.thickness[g][a][k][0] - done[g][a][k][0]);
				}
			}
			required += Math.max(0, groupReq);
			net.add(0, 2 + g, Math.max(0, groupReq));
		}
		for (int c = 0; c < n; c++) {
			int out = nodeBase + 2 * c + 1;
			net.add(out - 1, out, Math.max(0, cap[c] - fixed[c]));
			if (isRoot[c]) {
				net.add(out, 1, Double.POSITIVE_INFINITY);
			} else if (in.host[c] >= 0) {
				net.add(out, 1, Math.max(0, resv[c] - fixed[c]));
				net.add(out, nodeBase + 2 * in.host[c], Double.POSITIVE_INFINITY);
			}
		}
		return net.maxFlow(0, 1) >= required - EPS ? net : null;
	}

	/**
	 * A flow network with Edmonds-Karp maximum flow.
	 */
	private static final class Network {
		private final int[] head;
		private final int[] next;
		private final int[] to;
		private final double[] residual;
		private int m;

		Network(int vertices, int edges) {
			head = new int[vertices];
			Arrays.fill(head, -1);
			next = new int[2 * edges];
			to = new int[2 * edges];
			residual = new double[2 * edges];
		}

		/*
		 * Adds an edge and its reverse; returns the edge.
		 */
		int add(int u, int v, double capacity) {
			to[m] = v;
			residual[m] = capacity;
			next[m] = head[u];
			head[u] = m++;
			to[m] = u;
			next[m] = head[v];
			head[v] = m++;
			return m - 2;
		}

		double flow(int e) {
			return residual[e ^ 1];
		}

		double maxFlow(int s, int t) {
			double total = 0;
			int[] via = new int[head.length];
			int[] queue = new int[head.length];
			while (true) {
				Arrays.fill(via, -1);
				via[s] = -2;
				int qh = 0;
				int qt = 0;
				queue[qt++] = s;
				while (qh < qt && via[t] == -1) {
					int u = queue[qh++];
					for (int e = head[u]; e >= 0; e = next[e]) {
						if (via[to[e]] == -1 && residual[e] > 1e-9) {
							via[to[e]] = e;
							queue[qt++] = to[e];
						}
					}
				}
				if (via[t] == -1) {
					return total;
				}
				double push = Double.POSITIVE_INFINITY;
				for (int v = t; v != s; v = to[via[v] ^ 1]) {
					push = Math.min(push, residual[via[v]]);
				}
				for (int v = t; v != s; v = to[via[v] ^ 1]) {
					residual[via[v]] -= push;
					residual[via[v] ^ 1] += push;
				}
				total += push;
			}
		}
	}
}
