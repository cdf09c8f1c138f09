package com.ibm.apc.placemap.changes.change;

import com.ibm.apc.placemap.artefacts.ApplInstance;

/**
 * This is the definition for a change that the driver needs to perform on the
 * Placement Map to stop an Appl-Inst.
 *
 */
public interface StopApplInstChange extends ApplInstChange<Void, ApplInstance> {
	// Make sure to implement toString and be careful of the base interface.
}
