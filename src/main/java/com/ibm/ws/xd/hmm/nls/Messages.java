package com.ibm.ws.xd.hmm.nls;

import java.util.ListResourceBundle;

/** The health manager's log and task status messages (base, English). */
public class Messages extends ListResourceBundle {

	@Override
	public Object[][] getContents() {
		return resources;
	}

	// {0} reaction (HmmText Reaction_*), {1} node/server, {2} condition, {3} reason
	static private final Object[][] resources = {
		{"HMM_GENLERR", "An error occurred with {0}: {1}"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMA_PlanInvalid", "The action plan for server {0} and condition {1} is no longer valid."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMA_PlanFailed", "No action plan for the {0} of server {1} for condition {2}: {3}"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMA_ActionCompleted", "The {0} of server {1} for condition {2} completed."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMA_ActionFailed", "The {0} of server {1} for condition {2} failed: {3}"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMA_ActionRetry", "The {0} of server {1} for condition {2} will be tried again: {3}"}, //$NON-NLS-1$ //$NON-NLS-2$
	};

}
