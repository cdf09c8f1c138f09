package com.ibm.apc.placemap.changes.change;

import com.ibm.apc.placemap.artefacts.CntrInstance;

/**
 * This is the definition for a change that the driver needs to perform on the
 * Placement Map to stop a Cntr-Inst.
 *
 */
public interface StopCntrInstChange extends CntrInstChange<Void, CntrInstance> {
	// Make sure to implement toString and be careful of the base interface.
}
