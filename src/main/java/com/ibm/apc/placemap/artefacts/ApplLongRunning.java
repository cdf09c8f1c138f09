/*
 * Joins an application with a job for placement. It adds a maximum speed, the CPU cycles consumed
 * at a speed over the time left, and a minimum demand derived from control cycle length and speed.
 */
package com.ibm.apc.placemap.artefacts;

import com.ibm.ws.xd.placement.bizgrid.JobForPlacement;
import com.ibm.ws.xd.placement.bizgrid.impl.UtilityFunctionLongRunning;

public interface ApplLongRunning extends Appl, JobForPlacement {
	public float getMaximumSpeed();

	public float getCpuCyclesConsumedAtSpeed(float speed, long timeLeft);

	public float getMinLDDemand(long controlCycleLength, float speed);

	public UtilityFunctionLongRunning getUtilityFunctionLR();

	public JobForPlacement getJFP();
}
