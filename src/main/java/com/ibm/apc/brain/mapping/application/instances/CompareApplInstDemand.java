/*
 * Orders application instances by their value for one fixed Demand, smallest first. Equal demands
 * fall back to prim name, then to instance name. A null first argument sorts after the second, and
 * a null second argument sorts after the first.
 */
package com.ibm.apc.brain.mapping.application.instances;

import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.demand.Demand;

import java.io.Serializable;
import java.util.Comparator;

public class CompareApplInstDemand 
implements Comparator<ApplInstance>, Serializable {
	
	private static final long serialVersionUID = -5437844488851279999L;

	private final Demand demand;
	
	public CompareApplInstDemand(Demand demand) {
		
		this.demand = demand;
	}
	
	public int compare(ApplInstance a1, ApplInstance a2) {
		
		int retval;
		float diff;
		
		// Nulls are checked before any getter is called; a1 null gives +1 and a2 null gives -1.
		if (null == a1) {
			diff = 1.f;
		} else if (null == a2) {
			diff = -1.f;
		} else {
			// For example, demands 2.5 and 4.0 give diff -1.5, which maps to -1 below.
			diff = a1.getDemand(demand) - a2.getDemand(demand);
			if (0.f == diff) {
				// The int results of the name compareTo calls are held in the float diff; only
				// their sign is used.
				diff = a1.getPrimName().compareTo(a2.getPrimName());
				if (0.f == diff) {
					diff = a1.getInstName().compareTo(a2.getInstName());
				}
			}
		}
		
		// Only the sign of diff is kept, so the result is always -1, 0 or 1.
		if (diff < 0.f) {
			retval = -1;
		} else if (diff > 0.f) {
			retval = 1;
		} else {
			retval = 0;
		}
		
		return retval;
	}
}
