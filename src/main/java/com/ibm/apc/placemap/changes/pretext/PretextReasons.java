package com.ibm.apc.placemap.changes.pretext;

/**
 * This class represents the different reasons that ops can move instances. We
 * collect them here for easy, centralized reference.
 *
 */
public class PretextReasons {
	/**
	 * This pretext is of what move reason type?
	 */
	public static final String REASON_COLLO = "COLLOCATION_RESTRICTIONS", REASON_ALLOC_RES = "ALLOCATION_RESTRICTIONS", REASON_LID_CAP = "LID_CAPACITY",
			REASON_NEW_IDLE = "NEW_IDLE", REASON_MAX_BLCIS = "MAX_NODES", REASON_MAX_OVERALL = "MAX_OVERALL",
			REASON_MAX_ABOVE = "MAX_ABOVE", REASON_MIN_BLCIS = "MIN_NODES", REASON_MIN_OVERALL = "MIN_OVERALL",
			REASON_MIN_ABOVE = "MIN_ABOVE", REASON_PERFORMANCE = "PERFORMANCE", REASON_IDLE_STOP = "IDLE_STOP",
			REASON_LAZY_START = "LAZY_START";

	/**
	 * Some ops are performed because of the system's own machinations rather
	 * than due to some input that it reads. The case has no real name so we
	 * assign one, this constant.
	 */
	public static final String NAME_SYSTEM = "SYSTEM";

	// #########################################################################
	// SECTION: (ceremonial) constructor(s)
	// #########################################################################
	private PretextReasons() {
		// can't be instantiated
	}
}
