package com.ibm.apc.brain.mapping;

import com.ibm.apc.algorithms.PackerInput;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Collection;
import java.util.Map;

/**
 * BLCIPackerInput.java -- subclass of PackerInput that represents an instance
 * of the hierarchical packing problem optimally packing applications into
 * bottom-level container instances (BLCIs).
 * 
 */

public class BLCIPackerInput extends PackerInput {

	public final PlaceMapInside map;		// the place map
	public final PrimInstName<PrimCntr> pMachineName;
											// name of the container instance under consideration
	public final Map<PrimInstName<PrimCntr>, Integer> cntrNameMap;
											// maps cntr names onto indices
	public final Map<PrimName<PrimAppl>, Integer> applNameMap;
											// maps appl names onto indices
	
	/**
	 * Constructor.
	 */

	public BLCIPackerInput(PlaceMapInside map, PrimInstName<PrimCntr> pMachineName) {
		this.map = map;
		this.pMachineName = pMachineName;
		
		this.cntrNameMap = GenericsHelpers.newTreeMap();
		this.applNameMap = GenericsHelpers.newTreeMap();
		// Indices are positions in iteration order, 0..n-1. A repeated name would overwrite its
		// earlier entry, leaving the map smaller than the highest index handed out, while the
		// arrays below are sized by map size.
		int index = 0;
		for (PrimInstName<PrimCntr> x : map.getCntrInstsAboveCntrInst(pMachineName)) {
			cntrNameMap.put(x, index);
			index++;
		}
		index = 0;
		for (Appl x : map.getApplsAboveCntrInst(map.getCntrInst(pMachineName))) {
			applNameMap.put(x.getName(), index);
			index++;
		}

		configurePlacement();				
		
		// resourceCounts is sized from placement, so it has to come after configurePlacement.
		// Every row, application or container, gets a count of 1.
		resourceCounts = new int[placement.length];
		for (int i = 0; i < resourceCounts.length; i++) {
			resourceCounts[i] = 1;
		}
		
	}
	
	/**
	 * Configure placement arrays
	 */
	
	private void configurePlacement() {
		int numCntrInstances = cntrNameMap.size();
		guests = new int[numCntrInstances][];
		host = new int[numCntrInstances];
		int numRes = 1; // number of resources we consider (memory, cpu, etc)
		limit = new float[numCntrInstances][numRes];
		rhomin = new float[numCntrInstances][numRes];
		rhomax = new float[numCntrInstances][numRes];
		overhead = new float[numCntrInstances][numRes];
		underhead = new float[numCntrInstances][numRes];
		threshold = new float[numCntrInstances][numRes];
		for (PrimInstName<PrimCntr> cntrInstName : cntrNameMap.keySet()) {
			int cntrInstIndex = cntrNameMap.get(cntrInstName);
			CntrInstance cntrInst = map.getCntrInst(cntrInstName);
			Collection<PrimInstName<PrimCntr>> cntrInstInConnected = map.getCntrInstsInCntrInst(cntrInst);
			guests[cntrInstIndex] = new int[cntrInstInConnected.size()];
			int guestIndex = 0;
			for (PrimInstName<PrimCntr> conName : cntrInstInConnected) {
				int conIndex = cntrNameMap.get(conName);
				guests[cntrInstIndex][guestIndex] = conIndex;
				guestIndex++;
			}
			if (cntrInst.isBottomLevelCntrInst()) {
				host[cntrInstIndex] = -1;	// it is a BLCI - it has no host container
			} else {
				// The containing instance must itself be a key in cntrNameMap. Otherwise get
				// returns null and unboxing it throws NullPointerException.
				host[cntrInstIndex] = cntrNameMap.get(cntrInst.getContainingInstName());
			}
			
			// Only BLCIs get a limit; every other container instance keeps the default 0.
			if (cntrInst.isBottomLevelCntrInst()) {
				// we reserve capacity when we pack at the application level
				// we only consider node capacity availability at BLCI level
				limit[cntrInstIndex][0] = CapacityHelpers.getEffectiveCapacity(map.getPlaceMap(),cntrInst,map.getExtantDemands().getDrivingLDdemand());
			}
			
			Demand ldDemand = map.getExtantDemands().getDrivingLDdemand();
			
			rhomin[cntrInstIndex][0] = cntrInst.getReservationFraction(ldDemand);
			rhomax[cntrInstIndex][0] = cntrInst.getCapacityFraction(ldDemand);
			// Only an exact 1.0 is throttled. With threshold 0.8 it becomes 0.8, but a fraction of
			// 0.9 stays 0.9 and is not also multiplied.
			if( rhomax[cntrInstIndex][0] == 1.0f ) {
				// further throttle this down
				rhomax[cntrInstIndex][0] *= cntrInst.getThresholdFraction(ldDemand);
			}
			overhead[cntrInstIndex][0] = cntrInst.getOverhead(ldDemand);
			underhead[cntrInstIndex][0] = cntrInst.getUnderhead(ldDemand);
			threshold[cntrInstIndex][0] = cntrInst.getThresholdFraction(ldDemand);
		}
		
		// Rows 0..numAppls-1 are applications by applNameMap index, and later rows are container
		// instances at prefix + container index. For example, 3 appls and 4 containers give 7
		// rows, with container 2 at row 5.
		placement = new int[applNameMap.size() + cntrNameMap.size()][];
		thickness = new float[applNameMap.size() + cntrNameMap.size()][][];

		for (PrimName<PrimAppl> applName : applNameMap.keySet()) {
			Appl appl = map.getAppl(applName);
			Collection<PrimInstName<PrimCntr>> potentialInstances = map.getCntrInstsContainingAppl(applName);
			// count how many actual things we're storing
			int actualInstances = 0;
			// The first pass counts, so the arrays hold exactly the hosting instances that are in
			// cntrNameMap. Both passes skip the same names, which keeps index within bounds.
			for (PrimInstName<PrimCntr> cntrInstName : potentialInstances) {
				if (cntrNameMap.containsKey(cntrInstName)) {
					actualInstances++;
				}
			}
			int applIndex = applNameMap.get(applName);
			placement[applIndex] = new int[actualInstances];
			thickness[applIndex] = new float[actualInstances][numRes];
			
			// now set them one by one
			int index = 0;
			for (PrimInstName<PrimCntr> cntrInstName : potentialInstances) {
				if (cntrNameMap.containsKey(cntrInstName)) {
					int cntrInstIndex = cntrNameMap.get(cntrInstName);
					placement[applIndex][index] = cntrInstIndex;
					
					PrimInstName<PrimCntr> bottomCntrInstName = map.getBottomCntrInstance(cntrInstName);
					// Thickness is the number of non-maintenance instances of the appl in that
					// container times the appl's thickness limit on its bottom container. For
					// example, 2 instances × 0.5 gives 1.0.
					thickness[applIndex][index][0] = map.getNumApplInstsInCntrInstNonMaintenance(cntrInstName, applName) * appl.getThicknessLimit(bottomCntrInstName);
					index++;
				}
			}
		}
		
		// stretch this out to include cntr instances.
		int prefix = applNameMap.size();
		
		for (PrimInstName<PrimCntr> cntrInstName : cntrNameMap.keySet()) {
			int cntrInstIndex = cntrNameMap.get(cntrInstName);
			// Each container-instance row can only be placed onto that same instance.
			placement[prefix + cntrInstIndex] = new int[1];
			placement[prefix + cntrInstIndex][0] = cntrInstIndex;
			float[] thicknessSetting = new float[numRes];
			for (int j=0; j<numRes; j++) {
				thicknessSetting[j] = Float.MAX_VALUE; // these sub-containers are given virtually inifinite thickness limit
			}
			thickness[prefix + cntrInstIndex] = new float[1][];
			thickness[prefix + cntrInstIndex][0] = thicknessSetting;
		}

	}

	/**
	 * An unknown name makes get return null, and unboxing it throws NullPointerException.
	 */
	public int getCntrId(PrimInstName<PrimCntr> cntrInstName) {
		return cntrNameMap.get(cntrInstName);
	}

	public int getApplId(PrimName<PrimAppl> applName) {
		return applNameMap.get(applName);
	}

}
