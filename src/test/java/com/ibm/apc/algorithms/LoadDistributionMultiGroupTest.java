/*
 * Checks that LoadDistributionMultiGroup.solveOptimalLoadDistribution shares capacity max-min
 * across groups. The result ld is read by group, application, placement position and resource. The
 * input helper fills the node tree and group arrays directly, so each test only states limits,
 * VMs, maxima and placements.
 */
package com.ibm.apc.algorithms;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Tests of {@link LoadDistributionMultiGroup}: one application per group,
 * group levels 20, 40, .., 100 and no per-application level requirements.
 */
public class LoadDistributionMultiGroupTest {

	/**
	 * At level r every group asks for LEVELS[r], so allocations land on these steps unless a
	 * maximum or a capacity cuts in first.
	 */
	private static final float[] LEVELS = { 20, 40, 60, 80, 100 };

	/*
	 * Roots of the given limits, plus contained instances of the given
	 * host, capacity and reservation fraction; groups of one application
	 * each, with the given maximum and placement.
	 */
	private static LoadDistributionInput input(float[] limits, int[][] vms, float[] max,
			int[][] placement) {
		// configurePlacement and configureDemand do nothing, so the fields set below are exactly
		// what the solver sees.
		LoadDistributionInput in = new LoadDistributionInput() {
			@Override
			public void configurePlacement() {
			}

			@Override
			public void configureDemand(boolean includeAdditionalInputs,
					boolean subtractAlreadySatisfied) {
			}
		};
		int roots = limits.length;
		int n = roots + vms.length;
		in.noRoots = roots;
		in.rootIndices = new int[roots];
		in.host = new int[n];
		in.guests = new int[n][0];
		in.limit = new float[n][1];
		in.rhomin = new float[n][1];
		in.rhomax = new float[n][1];
		in.overhead = new float[n][1];
		in.underhead = new float[n][1];
		for (int c = 0; c < roots; c++) {
			in.rootIndices[c] = c;
			in.host[c] = -1;
			in.limit[c][0] = limits[c];
			in.rhomax[c][0] = 1;
		}
		// Each VM row is host index, capacity percent, reservation percent. A host's guest list is
		// replaced rather than extended, so it ends up holding only the last VM listed for it.
		for (int v = 0; v < vms.length; v++) {
			int c = roots + v;
			in.host[c] = vms[v][0];
			in.guests[vms[v][0]] = new int[] { c };
			in.rhomax[c][0] = vms[v][1] / 100f;
			in.rhomin[c][0] = vms[v][2] / 100f;
		}
		int groups = max.length;
		in.targetUtilities = new float[LEVELS.length];
		in.avgAllocForGroup = new float[LEVELS.length][groups];
		in.minAllocForAppl = new float[LEVELS.length][groups][1];
		for (int r = 0; r < LEVELS.length; r++) {
			Arrays.fill(in.avgAllocForGroup[r], LEVELS[r]);
		}
		in.maxAllocForAppl = new float[groups][1];
		in.placement = new int[groups][1][];
		in.thickness = new float[groups][1][][];
		in.minAlloc = new float[groups][1][][];
		for (int g = 0; g < groups; g++) {
			in.maxAllocForAppl[g][0] = max[g];
			in.placement[g][0] = placement[g];
			in.thickness[g][0] = new float[placement[g].length][1];
			in.minAlloc[g][0] = new float[placement[g].length][1];
			for (int k = 0; k < placement[g].length; k++) {
				// A thickness of 1000 is above every limit these tests use, so it never binds.
				in.thickness[g][0][k][0] = 1000;
			}
		}
		return in;
	}

	@Test
	public void groupsSharingANodeSplitItMaxMin() {
		float[][][][] ld = LoadDistributionMultiGroup.solveOptimalLoadDistribution(input(
				new float[] { 80 }, new int[0][], new float[] { 1000, 1000 }, new int[][] { { 0 }, { 0 } }));
		assertEquals(40, ld[0][0][0][0], 1e-3);
		assertEquals(40, ld[1][0][0][0], 1e-3);
	}

	@Test
	public void saturatedGroupDoesNotHoldOthersBack() {
		float[][][][] ld = LoadDistributionMultiGroup.solveOptimalLoadDistribution(input(
				new float[] { 100 }, new int[0][], new float[] { 30, 1000 }, new int[][] { { 0 }, { 0 } }));
		// Group 0 stops at its maximum of 30. Level 80 for group 1 would need 30 + 80 = 110 > 100,
		// so group 1 ends at 60.
		assertEquals(30, ld[0][0][0][0], 1e-3);
		assertEquals(60, ld[1][0][0][0], 1e-3);
	}

	@Test
	public void vmGetsNoMoreThanItsCapacityFraction() {
		LoadDistributionInput in = input(new float[] { 100, 100 }, new int[][] { { 1, 50, 30 } },
				new float[] { 1000, 1000, 1000 }, new int[][] { { 0 }, { 0, 1 }, { 2 } });
		// The VM's capacity is 50% of 100 = 50, so group 2 stops at 40, since 60 would exceed 50.
		// Node 1 then holds 60 + 40 = 100, and group 1 adds 20 on node 0 beside group 0's 80.
		in.minAlloc[2][0][0][0] = 10;
		float[][][][] ld = LoadDistributionMultiGroup.solveOptimalLoadDistribution(in);
		assertEquals(80, ld[0][0][0][0], 1e-3);
		assertEquals(20, ld[1][0][0][0], 1e-3);
		assertEquals(60, ld[1][0][1][0], 1e-3);
		assertEquals(40, ld[2][0][0][0], 1e-3);
	}
}
