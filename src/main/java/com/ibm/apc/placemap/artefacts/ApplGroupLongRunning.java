/*
 * Extends an application group with a control cycle length and an ordering for jobs for placement.
 */
package com.ibm.apc.placemap.artefacts;

import com.ibm.ws.xd.placement.bizgrid.JobForPlacement;

import java.util.Comparator;

public interface ApplGroupLongRunning extends ApplGroup {
	public long getControlCycleLength();

	public Comparator<JobForPlacement> getJFPComparator();
}
