/*
 * Chooses the wrapper class that matches an application's type, so callers get type-specific
 * placement rules through the single ApplWrapper interface.
 */
package com.ibm.apc.brain.mapping.application;

import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplLongRunning;
import com.ibm.apc.placemap.artefacts.ApplTransactional;

public class ApplWrapperFactory {

	/** Create the correct application wrapper given the Appl's type. */
	public static ApplWrapper createApplWrapper(Appl appl) {
		ApplWrapperImpl retApplWrapper = null;

		switch (appl.getType()) {
			case TRANSACTIONAL:
				// The cast relies on getType agreeing with the object's runtime class; if they
				// disagree, a ClassCastException is thrown.
				retApplWrapper = new ApplWrapperTransactionalImpl((ApplTransactional) appl);
				break;
			case LONG_RUNNING:
				retApplWrapper = new ApplWrapperLongRunningImpl((ApplLongRunning) appl);
				break;
			// Any other type leaves the result null, so callers must handle null.
			default:
				// unknown type: no wrapper
		}

		return (retApplWrapper);
	}
}
