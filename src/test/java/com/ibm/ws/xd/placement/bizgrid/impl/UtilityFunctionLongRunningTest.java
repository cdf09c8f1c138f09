/*
 * Tests the utility function that a two-stage job hands out through getUtilityFunction. The first
 * test checks utility as a function of CPU allocation against its inverse, getAllocation. The
 * second test checks remaining work and allocation after CPU time has been consumed.
 */
package com.ibm.ws.xd.placement.bizgrid.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

import com.ibm.ws.xd.placement.bizgrid.JobForPlacement;
import com.ibm.ws.xd.placement.bizgrid.JobProfile;

/**
 * A job of two stages, 30000 units of work at up to 100 and 10000 at up to
 * 50, started now, due in 1000 seconds.
 */
public class UtilityFunctionLongRunningTest {

	/**
	 * A fixed instant makes the test deterministic: the job starts here, and its deadline is this
	 * plus 1000000 ms.
	 */
	private static final long NOW = 1000000000000L;

	/**
	 * A fresh job for each test, because the tests change its consumed CPU time.
	 */
	private static JobForPlacementImpl job() {
		List<JobProfile.Stage> stages = new LinkedList<JobProfile.Stage>();
		stages.add(new JobProfileImpl.StageImpl(30000, 100, 100, 64));
		stages.add(new JobProfileImpl.StageImpl(10000, 50, 100, 64));
		return new JobForPlacementImpl("j", "c", new JobProfileImpl(stages), new Date(NOW + 1000000), 1, new Date(NOW),
				Arrays.asList("n1"), new LinkedList<String>(), true, true, true, false, false, true,
				JobForPlacement.JobForPlacementState.QUEUED, null, null, 0, 0, 100, 64, new Date(NOW));
	}

	private static UtilityFunctionLongRunning uf(JobForPlacement job) {
		return (UtilityFunctionLongRunning) job.getUtilityFunction();
	}

	@Test
	public void utilityAndAllocationAreMonotoneInversesFlatAboveTheFastestStage() {
		UtilityFunctionLongRunning uf = uf(job());

		assertEquals(Float.NEGATIVE_INFINITY, uf.getUtility(0), 0);
		assertEquals(0.5f, uf.getMaximumUtility(), 1e-4f);		// 300 s + 200 s of 1000 s
		assertEquals(uf.getMaximumUtility(), uf.getUtility(1000), 0);
		float previous = Float.NEGATIVE_INFINITY;
		// For each allocation, utility must not drop, and the allocation found for that utility
		// must not exceed the allocation tried.
		for (float a = 10; a <= 100; a += 10) {
			float u = uf.getUtility(a);
			assertTrue(u >= previous);
			assertEquals(u, uf.getUtility(uf.getAllocation(u)), 1e-3f);
			assertTrue(uf.getAllocation(u) <= a + 1e-3f);
			previous = u;
		}
		assertEquals(0, uf.getAllocation(Float.NEGATIVE_INFINITY), 0);
		// A utility above the maximum of 0.5 cannot be reached, so the allocation it needs is
		// infinite.
		assertEquals(Float.POSITIVE_INFINITY, uf.getAllocation(0.6f), 0);
	}

	@Test
	public void remainingWorkReachesExactlyZero() {
		UtilityFunctionLongRunning uf = uf(job());
		// 30000 covers the first stage, and 5000.3 of the second's 10000 is done, so 4999.7 is
		// left.
		uf.setCpuTimeConsumedThusFar(35000.3f);
		assertEquals(4999.7f, uf.getRemainingWork(), 1e-2f);
		assertEquals(10, uf.getAllocation(0.5f), 1e-2f);		// 4999.7 in 500 s
		assertEquals(Float.POSITIVE_INFINITY, uf.getAllocation(0.95f), 0);	// the slow stage can't do it in 50 s

		// This rounds to 40000 as a float, the total work, so remaining work must stop at zero
		// rather than go negative, and even a utility above the maximum then needs no allocation.
		uf.setCpuTimeConsumedThusFar(40000.000001f);
		assertTrue(0.0f == uf.getRemainingWork());
		assertEquals(0, uf.getAllocation(0.9f), 0);
	}
}
