package com.ibm.apc.algorithms.packer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The worked example of the packer note: a host (node 0: limit 100, capacity fraction .9)
 * holding VM1 (node 1: capacity fraction .5, reservation fraction .2, overhead 1) and
 * VM2 (node 2: capacity fraction .5, overhead 1); appl A (cluster 0) on VM1 with
 * thickness 30 and on VM2 with thickness 60; clusters 1-3 are the three nodes.
 */
public class VirtualizationPackerForAPCTest {

	private static final float EPS = 1e-3f;
	/**
	 * A pseudo-cluster thickness of Float.MAX_VALUE never binds.
	 */
	private static final float INF = Float.MAX_VALUE;

	private VirtualizationPackerForAPC packer;

	@Before
	public void setUp() {
		packer = new VirtualizationPackerForAPC();
		init(packer);
	}

	private static void init(VirtualizationPackerForAPC p) {
		p.init(new int[][] {{1, 2}, {}, {}}, new int[] {-1, 0, 0},
				new float[][] {{100}, {0}, {0}}, new float[][] {{0}, {.2f}, {0}},
				new float[][] {{.9f}, {.5f}, {.5f}}, new float[][] {{0}, {1}, {1}},
				new float[][] {{0}, {0}, {0}}, new int[][] {{1, 2}, {0}, {1}, {2}},
				new float[][][] {{{30}, {60}}, {{INF}}, {{INF}}, {{INF}}},
				new int[] {1, 1, 1, 1}, new float[][] {{.9f}, {1}, {1}});
	}

	private float available(int cluster, int node) {
		return packer.computeAvailableIncrementOnNode(cluster, node)[0];
	}

	@Test
	public void headroomOnTwoLevelNode() {
		assertEquals(18, packer.allocation[1][0], EPS);	// VM1's reservation
		assertEquals(20, packer.allocation[0][0], EPS);	// host: 18 + 1 + 0 + 1
		assertEquals(30, available(0, 1), EPS);			// A's thickness on VM1
		// VM capacity fractions apply to the host's capacity .9 × 100 = 90, so .5 × 90 = 45.
		assertEquals(45, available(0, 2), EPS);			// VM2's capacity
		// 90 − 20 = 70 is left on the host.
		assertEquals(70, available(1, 0), EPS);			// the host as a pseudo-cluster
		assertEquals(45, available(2, 1), EPS);			// VM1 is no thicker than its capacity

		packer.pack(0, new float[] {25}, 1);			// 18 of it within VM1's reservation
		// The 25 exceeds VM1's reservation of 18 by 7, so the host goes from 20 to 27. A keeps 30
		// − 25 = 5 on VM1, and the host keeps 90 − 27 = 63.
		assertEquals(27, packer.allocation[0][0], EPS);
		assertEquals(5, available(0, 1), EPS);
		assertEquals(63, available(1, 0), EPS);
	}

	@Test
	public void headroomNeverNegativeWhenOverFull() {
		// The host would carry 18 + 1 + 80 + 1 = 100.
		packer.pack(3, new float[] {80}, 2);			// VM2 (cap 45) and the host (90) overfull
		assertEquals(0, available(0, 2), 0);
		assertEquals(0, available(3, 2), 0);
		assertEquals(0, available(1, 0), 0);
		assertEquals(8, available(0, 1), EPS);			// the rest of VM1's reservation: 18 + 90 - 100
		for (int c = 0; c < 4; c++) {
			for (int a = 0; a < 3; a++) {
				assertTrue(available(c, a) >= 0);
			}
		}
	}
}
