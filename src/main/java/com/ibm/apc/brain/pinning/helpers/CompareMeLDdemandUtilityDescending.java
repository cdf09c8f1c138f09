/*
 * Sorts application instances by descending utility and breaks ties by an ascending order index.
 */
package com.ibm.apc.brain.pinning.helpers;

import com.ibm.apc.brain.utility.GroupUtility;
import com.ibm.apc.placemap.artefacts.ApplInstance;

/*
 * provides order for sorting instances: descending by utility, then ascending
 * by order index
 */
public class CompareMeLDdemandUtilityDescending extends CompareMeAbstract {
	
	public final GroupUtility utility;
	public final int order;
	
	public CompareMeLDdemandUtilityDescending(final ApplInstance instance, final GroupUtility utility, int order) {
		super(instance);
		this.utility = utility;
		this.order = order;
	}

	public int compareTo(final CompareMeAbstract cma) {

		// verify obj class and initialize its pointer..
		if (null == cma || !(cma instanceof CompareMeLDdemandUtilityDescending))
			throw new ClassCastException("Bogus type: " + cma);

		int result = 0;

		// Wrappers of the same instance compare as zero, in line with equals, so a sorted set
		// keeps one entry per instance.
		if (cma == this || this.equals(cma)) {
			return result;
		}

		final CompareMeLDdemandUtilityDescending targetCMA = (CompareMeLDdemandUtilityDescending) cma;

		// The negation puts higher utility first. Equal utilities fall back to the index: orders 2
		// and 5 give -3, so order 2 sorts first.
		result = -this.utility.compareTo(targetCMA.utility);
		if (0 == result) {
			result = this.order - targetCMA.order;
		}
		
		return result;
	}

}
