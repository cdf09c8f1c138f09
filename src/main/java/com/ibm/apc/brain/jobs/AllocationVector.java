/*
 * Keeps a speed for each job name together with their running sum, which setAllocation updates so
 * that the no-argument getAllocation returns it without a scan.
 */
package com.ibm.apc.brain.jobs;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;

import java.util.Map;

public class AllocationVector {
	private final Map<PrimName<PrimAppl>, Float> allocationM;
	private float totalM = 0f;


	public AllocationVector() {
		allocationM = GenericsHelpers.newLinkedHashMap();
	}

	
	public AllocationVector(AllocationVector from) {
		allocationM = GenericsHelpers.newHashMap(from.allocationM);
		totalM = from.totalM;
	}

	
	/**
	 * Only the difference reaches the total; for example, replacing an old speed of 2 with 5 adds
	 * 3. An absent job is stored even at speed 0, which leaves the total unchanged.
	 */
	public void setAllocation(PrimName<PrimAppl> jpn, float speed) {
		Float oObj = allocationM.get(jpn);
		float oldspeed = null == oObj ? 0f : (float)oObj;
		if(null == oObj || (oldspeed != speed)) {
			totalM -= oldspeed;
			allocationM.put(jpn, speed);
			totalM += speed;
		}
	}

	
	/**
	 * The job must have been set before, because an absent key gives null and unboxing it throws
	 * NullPointerException.
	 */
	public float getAllocation(PrimName<PrimAppl> jpn) {
		Float speed = allocationM.get(jpn);
		return speed;
	}
	
	
	public float getAllocation() {
        return totalM;
    }

	
    @Override
	public String toString() {
		return allocationM + "total=" + totalM;
	}
}
