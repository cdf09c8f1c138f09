package com.ibm.apc.brain.mapping;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.DemandFlavour;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * CapacityHelpers.java -- convenience functions for checking effective capacities of all kinds
 * 
 */

public class CapacityHelpers {

	private CapacityHelpers() {}

	/*
	 * Satisfied demand calculation for an appl
	 * Calculates sum of demand satisfied by all its instances.
	 */
	
	public static float getSatisfiedDemand(PlaceMap map, Appl appl, Demand demandToCheck) {
		float result = 0.0f;
		for (PrimInstName<PrimAppl> applInstName : map.getApplInsts(appl.getName())) {
			result += map.getApplInst(applInstName).getDemand(demandToCheck);
		}
		return result;
	}

	/*
	 * Satisfied demand calculation for an appl group
	 * Calculates sum of demand satisfied by all the instances of the apps in the group.
	 */
	
	public static float getSatisfiedDemand(PlaceMap map, ApplGroup applGroup, Demand demandToCheck) {
		float result = 0.0f;
		PrimName<com.ibm.apc.placemap.prim.type.PrimGrup> applGroupName = applGroup.getName();
		// Caches group membership per appl name, so getAppl runs once per name however many
		// instances share it. A null Boolean means the name has not been looked up yet.
		Map<PrimName<PrimAppl>, Boolean> applIsInGroupIndicator = GenericsHelpers.newHashMap(); // optimization to avoid multile lookups
		for (ApplInstance applInst : map.getApplInstList()) {
			PrimName<PrimAppl> applName = applInst.getPrimName();
			Boolean chk = applIsInGroupIndicator.get(applName);
			if (null == chk) {
				Appl appl = map.getAppl(applName);
				chk = (appl.getApplGroupName().equals(applGroupName));
				applIsInGroupIndicator.put(applName, chk);
			}
			if (chk) {
				result += applInst.getDemand(demandToCheck);
			}
		}
		return result;
	}

	/*
	 * Effective capacity calculation
	 * Calculates capacity of container instance, taking account of capacity fractions
	 */
	
	public static float getEffectiveCapacity(PlaceMap map, CntrInstance cntrInst, Demand demand) {
		float result = 0.0f;
		List<PrimInstName<PrimCntr>> stack = map.getStackOfCntrInsts(cntrInst.getInstName());
		// Each step scales everything accumulated so far by this entry's fraction, then subtracts
		// its demand, so stack order matters. Entries A then B give (0·fA − dA)·fB − dB = −dA·fB −
		// dB. An empty stack returns 0.
		for(PrimInstName<PrimCntr> ancestorCntrName : stack) {
			CntrInstance ancestorCntr = map.getCntrInst(ancestorCntrName);
			// capacity fractions limit capacity on top of the scaling up
			result = result * ancestorCntr.getCapacityFraction(demand) - ancestorCntr.getDemand(demand);
		}
		return result;
	}
	
	/**
	 * Effective available capacity, taking capacity fractions into account
	 */

	public static float getEffectiveAvailableCapacity(PlaceMap map, CntrInstance cntrInst, Demand demand) {
		// Always passes false, so capacity fractions are always taken into account on this path.
		return getEffectiveAvailableCapacity(map, cntrInst, demand, false);
	}
	
	/**
	 * Effective available capacity
	 * Accounts for capacity fraction being less than 1.0 by ignoring demand above the capacity fraction.
	 */
	
	private static float getEffectiveAvailableCapacity(PlaceMap map, CntrInstance cntrInst, Demand demand, boolean ignoreCapFrac) {
		float result = 0.0f;
		List<PrimInstName<PrimCntr>> stack = null;

		Collection<PrimInstName<PrimCntr>> cntrsInCntr = map.getCntrInstsConnectedToCntrInst(cntrInst.getInstName());
		
		CntrInstance limitingCntr = null;
		// When cntrInst itself has a fraction other than 1.0, the connected containers are not
		// walked here. The cap-fraction path below computes the whole result.
		if (!ignoreCapFrac && 1.0f != cntrInst.getCapacityFraction(demand)) {
			// we are in a position where this node caps usage!
			limitingCntr = cntrInst;
		} else {
			for (PrimInstName<PrimCntr> connectedCntrName : cntrsInCntr) {
				CntrInstance connectedCntr = map.getCntrInst(connectedCntrName);
				
				if (!ignoreCapFrac && 1.0f != connectedCntr.getCapacityFraction(demand)) {
					if (null == stack) {
						stack = map.getStackOfCntrInsts(cntrInst.getInstName());
					}
					// Only a connected container with a shorter stack than cntrInst counts as
					// limiting. One at the same or greater depth is simply subtracted like the
					// rest. cntrInst's own stack is fetched once, and only when first needed.
					if (map.getStackOfCntrInsts(connectedCntrName).size() < stack.size()) {
						// we found a limiting node that is more proximal than the cntrInst
						limitingCntr = connectedCntr;
						// The partly summed result is discarded, because the cap-fraction path
						// overwrites it below.
						break;
					}
				}
				
				result -= connectedCntr.getDemand(demand);
				
				Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> applsInCntr = 
						map.getApplInstNamesInCntrInstName(connectedCntrName);
				for (Collection<PrimInstName<PrimAppl>> applInsts : applsInCntr.values() ) {
					for (PrimInstName<PrimAppl> applInstName : applInsts) {
						ApplInstance applInst = map.getApplInst(applInstName);
						result -= applInst.getDemand(demand);
					}
				}
			}
		}
		
		if (null != limitingCntr) {
			result = getEffectiveAvailableCapacityCapFrac(map, cntrInst, cntrsInCntr, limitingCntr, demand);
		}
		
		return result;
	}
	
	/**
	 * Estimate what the demand above a container instance is
	 */
	
	private static float getDemandAbove(PlaceMap map, CntrInstance cntrInst, Demand demand) {
		// Sums the container demand of every instance from getCntrInstsAboveCntrInst, plus the
		// demand of the appl instances in each.
		float result = 0.0f;
		
		Collection<PrimInstName<PrimCntr>> ancestorCntrNames = map.getCntrInstsAboveCntrInst(cntrInst.getInstName());
		
		for (PrimInstName<PrimCntr> ancestorCntrName : ancestorCntrNames) {
			CntrInstance ancestorCntrInst = map.getCntrInst(ancestorCntrName);
			result += ancestorCntrInst.getDemand(demand);
			
			Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> applsInCntr = 
					map.getApplInstNamesInCntrInstName(ancestorCntrName);
			for (Collection<PrimInstName<PrimAppl>> applInsts : applsInCntr.values() ) {
				for (PrimInstName<PrimAppl> applInstName : applInsts) {
					ApplInstance applInst = map.getApplInst(applInstName);
					result += applInst.getDemand(demand);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Effective available capacity with capacity fraction at a lower node
	 * Note that this only handles the case where we ignore demand, and also deals with circumstances
	 * where there is a capacity fraction on the current node.
	 */
	
	private static float getEffectiveAvailableCapacityCapFrac(PlaceMap map, CntrInstance cntrInst, 
			Collection<PrimInstName<PrimCntr>> cntrsInCntr, CntrInstance limitingCntr, Demand demand) {
		float result = 0.0f;
		
		// this containe and its ancestors all get the usual treatment
		// so they are ignored.

		// any descendants of limitingCntr that are at the same level below the current container
		// are ignored (subtree rooted at limitingCntr is ignored)
		// Anything else at the same level is taken into account.
		// The demand from all the ancestor containers must be added.
		
		Map<CntrInstance, Float> ancestorDemands = GenericsHelpers.newHashMap();
		
		List<PrimInstName<PrimCntr>> stack = map.getStackOfCntrInsts(cntrInst.getInstName());
		
		// limitingCntr's stack must be non-empty and no longer than cntrInst's, or stack.get
		// throws IndexOutOfBoundsException. The picked ancestor is the entry of cntrInst's stack
		// at the limiting depth.
		int interestingLevel = map.getStackOfCntrInsts(limitingCntr.getInstName()).size();
		
		CntrInstance highestImportantAncestor = map.getCntrInst(stack.get(interestingLevel - 1));
		
		float demandAboveLimitingContainers = 0.0f;
		float allowedCapacity = 0.0f;
		float capacityFractionSum = 0.0f;
		
		for (PrimInstName<PrimCntr> connectedCntrName : cntrsInCntr) {

			boolean relevant = false;
			CntrInstance connectedCntr = map.getCntrInst(connectedCntrName);
			
			List<PrimInstName<PrimCntr>> connectedStack = null;
			
			if (connectedCntrName.equals(limitingCntr.getInstName())) {
				relevant = true;
			} else {
				connectedStack = map.getStackOfCntrInsts(connectedCntrName);
				// Relevant means the limiting container itself or any connected container at
				// exactly its depth.
				if (interestingLevel == connectedStack.size()) {
					relevant = true;
				}
			}
							
			if (relevant) {
				// we are a laterally (above the interestingLevel) connected, interesting node!
				// we must add the ancestral demands on
				float demandAbove = getDemandAbove(map, connectedCntr, demand);
				// highestImportantAncestor is looked up in this map afterwards. It must appear
				// among cntrsInCntr at the limiting depth, otherwise the lookup yields null and
				// unboxing throws NullPointerException.
				ancestorDemands.put(connectedCntr, demandAbove);
				demandAboveLimitingContainers += demandAbove;
				capacityFractionSum += connectedCntr.getCapacityFraction(demand);
			} else {
				if (null == connectedStack) {
					connectedStack = map.getStackOfCntrInsts(connectedCntrName);
				}
				// Shallower connected containers reduce allowedCapacity by their own demand and
				// their appl instances' demand. Deeper ones contribute nothing.
				if (connectedStack.size() < interestingLevel) {
					// we are connected but below our topmost interesting container (that caps usage)
					// we ignore the current tree containing all except limitingCntr itself.
					allowedCapacity -= connectedCntr.getDemand(demand);
					
					Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> applsInCntr = 
							map.getApplInstNamesInCntrInstName(connectedCntrName);
					for (Collection<PrimInstName<PrimAppl>> applInsts : applsInCntr.values() ) {
						for (PrimInstName<PrimAppl> applInstName : applInsts) {
							ApplInstance applInst = map.getApplInst(applInstName);
							allowedCapacity -= applInst.getDemand(demand);
						}
					}
				}
			}
		}
		
		// Teasing out the limitation components due to the limiting container instance
		float limitByCapFrac = allowedCapacity * highestImportantAncestor.getCapacityFraction(demand)
				- ancestorDemands.get(highestImportantAncestor);

		// This is allowedCapacity scaled by the ancestor's fraction minus the demand above that
		// ancestor. For example, −40 × 0.5 − 10 gives −30.
		result = limitByCapFrac;
		
		return result;
	}

	/**
	 * Check how much capacity is available from containers connected at the same level
	 * NB: if there is a container, connected at the same level, with < 1.0 capacity fraction,
	 *     the returned value is not accurate!
	 */

	public static float OLDgetEffectiveAvailableCapacity(PlaceMap map, CntrInstance cntrInst, Demand demand) {
		// Subtracts the demand of every connected container and its appl instances, with no
		// capacity fraction applied.
		float result = 0.0f;

		Collection<PrimInstName<PrimCntr>> cntrsInCntr = map.getCntrInstsConnectedToCntrInst(cntrInst.getInstName());
		
		for (PrimInstName<PrimCntr> connectedCntrName : cntrsInCntr) {
			CntrInstance connectedCntr = map.getCntrInst(connectedCntrName);
			result -= connectedCntr.getDemand(demand);
			
			Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> applsInCntr = 
					map.getApplInstNamesInCntrInstName(connectedCntrName);
			for (Collection<PrimInstName<PrimAppl>> applInsts : applsInCntr.values() ) {
				for (PrimInstName<PrimAppl> applInstName : applInsts) {
					ApplInstance applInst = map.getApplInst(applInstName);
					result -= applInst.getDemand(demand);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Effective used capacity
	 * Returns amount of capacity, actively used, by cntr instances ABOVE/IN-PLACE-OF the one passed.
	 */
	
	public static float getEffectiveUsedCapacity(PlaceMap map, CntrInstance cntrInst, Demand demand) {
		float result = 0.0f;

		Collection<PrimInstName<PrimCntr>> cntrsInCntr = map.getCntrInstsAboveCntrInst(cntrInst.getInstName());
		
		boolean first = true;
		// The first entry contributes only its appl instances' demand, not its own container
		// demand.
		for (PrimInstName<PrimCntr> cntrName : cntrsInCntr) {
			if (first) {
				first = false;
			} else {
				CntrInstance connectedCntr = map.getCntrInst(cntrName);
				result += connectedCntr.getDemand(demand);
			}
			
			Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> applsInCntr = 
					map.getApplInstNamesInCntrInstName(cntrName);
			for (Collection<PrimInstName<PrimAppl>> applInsts : applsInCntr.values() ) {
				for (PrimInstName<PrimAppl> applInstName : applInsts) {
					ApplInstance applInst = map.getApplInst(applInstName);
					result += applInst.getDemand(demand);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Demand within a container instance that is due to the application do the container.
	 * (It may or may not be taking up capacity.)
	 */
	
	public static float getDemandApplInCntrInst(PlaceMap map, Appl appl, CntrInstance cntrInst, Demand demand) {
		float result = 0.0f;
		
		Collection<PrimInstName<PrimAppl>> applInstsInCntrInst = 
				map.getApplInstNamesInCntrInstName(cntrInst.getInstName(), appl.getName());
		for (PrimInstName<PrimAppl> applInstName : applInstsInCntrInst) {
			result += map.getApplInst(applInstName).getDemand(demand);
		}
		
		return result;
	}
	
	/**
	 * Demand within a container instance, due to sub-containers or apps
	 */
	
	private static float getDemandInCntrInst(PlaceMap map, CntrInstance cntrInst, Demand demand) {
		float result = 0.0f;
		
		// sub-containers
		Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> subCntrMap = 
				map.getCntrInstNamesInCntrInstName(cntrInst.getInstName());
		Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> applInstsInCntrInst = 
				map.getApplInstNamesInCntrInstName(cntrInst.getInstName());
		
		for (Collection<PrimInstName<PrimCntr>> instNameListSet : subCntrMap.values()) {
			for (PrimInstName<PrimCntr> instName : instNameListSet) {
				result += map.getCntrInst(instName).getDemand(demand);
			}
		}
		
		for (Collection<PrimInstName<PrimAppl>> instNameListSet : applInstsInCntrInst.values()) {
			for (PrimInstName<PrimAppl> instName : instNameListSet) {
				result += map.getApplInst(instName).getDemand(demand);
			}
		}
		
		return result;
	}
	
	/**
	 * Effective demand for an application within a container
	 */
	
	public static float getEffectiveDemandApplInCntrInst(PlaceMap map, Appl appl, CntrInstance cntrInst, Demand demand) {
		float result = 0.0f;
		
		Collection<PrimInstName<PrimCntr>> cntrInstsAbove = map.getCntrInstsAboveCntrInst(cntrInst.getInstName());
		
		for (PrimInstName<PrimCntr> aboveCntrName : cntrInstsAbove) {
			CntrInstance aboveCntr = map.getCntrInst(aboveCntrName);
			result += getDemandApplInCntrInst(map, appl, aboveCntr, demand);
		}
				
		return result;
	}

	/**
	 * Effective demand is the demand for a container instance due to itself and containers above it.
	 */
	
	public static float getEffectiveDemandInCntrInst(PlaceMap map, CntrInstance cntrInst, Demand demand) {
		
		float result = getDemandInCntrInst(map, cntrInst, demand);

		Collection<PrimInstName<PrimCntr>> cntrInstsAbove = map.getCntrInstsAboveCntrInst(cntrInst.getInstName());
		boolean first = true;
		// The first entry is skipped, so the total is the demand inside cntrInst plus the demand
		// inside each later entry.
		for (PrimInstName<PrimCntr> aboveCntrName : cntrInstsAbove) {
			if (first) {
				first = false;
				continue;
			}
			CntrInstance aboveCntr = map.getCntrInst(aboveCntrName);
			result += getDemandInCntrInst(map, aboveCntr, demand);
		}

		return result;
	}
	
	/**
	 * Does the application fit on a container of the appropriate size?
	 */
	
	public static boolean canApplRunAboveBLCI(PlaceMap map, Appl appl, CntrInstance cntrInst) {
		boolean result = false;
		if (sniffTestApplAboveBottomCntrInst(map, appl, cntrInst)) {
			// sniff test passed - more in-depth now!
			result = true;
			for(Map.Entry<Demand, Float> demandEntry : appl.getDemands().entryIterable()) {
				Demand demand = demandEntry.getKey();
				Float demandQuantity = demandEntry.getValue();
				// Only LOAD_INDEPENDENT demands with a non-null quantity are compared with
				// capacity. Others never fail the check.
				if (null == demandQuantity || demand.getFlavour() != DemandFlavour.LOAD_INDEPENDENT) {
					continue;
				}
		
				// Written as a negated <=, so a NaN capacity also fails.
				if (!(demandQuantity <= getEffectiveCapacity(map, cntrInst, demand))) {
					// do we have demand bigger than the thickness limit? Then don't allow this instance on that type of node
					result = false;
					break;
				}
			}
			
			// Short-circuits, so the driving-LD capacity is only computed when every
			// load-independent demand fitted.
			result = result && appl.getMinLDdemand() <= getEffectiveCapacity(map, cntrInst, map.getExtantDemands().getDrivingLDdemand());
		}
		
		return result;
	}

	private static boolean sniffTestApplAboveBottomCntrInst(PlaceMap map, Appl appl, CntrInstance cntrInst) {
		boolean result;
		PrimInstName<PrimCntr> cntrInstName = cntrInst.getInstName();
		result = !map.isIgnored(cntrInstName)
				&& !map.isInMaintenanceMode(cntrInstName)
				&& appl.getAllocationRestriction(cntrInstName);
		return result;
	}

	/**
	 * Does the container (sub-tree) fit on a container of the appropriate size?
	 */
	
	public static boolean canCntrRunAboveCntrInst(PlaceMap map, Cntr cntr, CntrInstance cntrInst) {
		
		boolean result = false;
		if (sniffTestCntrAboveCntrInst(map, cntr, cntrInst)) {
			result = true;
			for(Map.Entry<Demand, Float> demandEntry : cntr.getDemands().entryIterable()) {
				Demand demand = demandEntry.getKey();
				Float demandQuantity = demandEntry.getValue();
				if (null == demandQuantity || demand.getFlavour() != DemandFlavour.LOAD_INDEPENDENT) {
					continue;
				}
		
				if (!(demandQuantity <= getEffectiveCapacity(map, cntrInst, demand))) {
					result = false;
					break;
				}
			}
		}
		
		return result;
		
	}

	private static boolean sniffTestCntrAboveCntrInst(PlaceMap map, Cntr cntr, CntrInstance cntrInst) {
		boolean result;
		PrimInstName<PrimCntr> cntrInstName = cntrInst.getInstName();
		result = !map.isIgnored(cntrInstName) && !map.isInMaintenanceMode(cntrInstName);
		if( result ) {
			// is there room to allow it to run?
			PlaceMapInside pm = PlaceMapUpconverter.upconvertMap(map);
			// Passes only if at least one more instance of cntr is allowed above cntrInstName.
			result = pm.getCntrWrapper(cntr.getName()).getEffectiveMaxInstancesAboveCntrInst(pm, cntrInstName) > 0;
		}
		return result;
	}

	public static boolean canApplRunInCntrInst(PlaceMap map, Appl appl, CntrInstance cntrInst) {
		
		boolean result = false;
		PrimInstName<PrimCntr> cntrInstName = cntrInst.getInstName();
		if (map.isInMaintenanceMode(cntrInstName)) {
			// maintenance mode - no applications allowed
		} else {
			CntrInstance bottomCntr = map.getCntrInst(map.getBottomCntrInstance(cntrInstName));
			// The ignored, maintenance and allocation checks use the bottom container. The demand
			// check below uses cntrInst's own effective capacity.
			if (sniffTestApplAboveBottomCntrInst(map, appl, bottomCntr)) {
				// sniff test passed - more in-depth now!
				
				// is there room for the desired min #appls with availability?
				PlaceMapInside pm = PlaceMapUpconverter.upconvertMap(map);
				
				int numInst = pm.howManyNeededForMinMaxInCntr(appl, map.getCntr(cntrInst.getPrimName()), 0).howManyStartable();
				
				// With no startable instance, result stays false and demands are not checked.
				if( numInst > 0 ) {
				
					result = true;
					for(Map.Entry<Demand, Float> demandEntry : appl.getDemands().entryIterable()) {
						Demand demand = demandEntry.getKey();
						Float demandQuantity = demandEntry.getValue();
						if (null == demandQuantity || demand.getFlavour() != DemandFlavour.LOAD_INDEPENDENT) {
							continue;
						}
				
						if (!(demandQuantity <= getEffectiveCapacity(map, cntrInst, demand))) {
							result = false;
							break;
						}
					}
				}
			}
		}
		
		return result;
		
	}

	/**
	 * Does the container (sub-tree) fit on a container instance of the appropriate size?
	 */
	
	public static boolean canCntrRunInCntrInst(PlaceMap map, Cntr cntr, CntrInstance cntrInst) {
		
		boolean result = false;
		PrimInstName<PrimCntr> cntrInstName = cntrInst.getInstName();
		if (map.isInMaintenanceMode(cntrInstName)) {
			// maintenance mode - no containers allowed
		} else {
			CntrInstance bottomCntr = map.getCntrInst(map.getBottomCntrInstance(cntrInstName));
			// As for appls, the sniff test runs on the bottom container, while capacity is
			// compared at cntrInst.
			if (sniffTestCntrAboveCntrInst(map, cntr, bottomCntr)) {
				// sniff test passed - more in-depth now!
				
				// is there room for the desired min #cntrs with availability?
				PlaceMapInside pm = PlaceMapUpconverter.upconvertMap(map);
				
				int numInst = pm.howManyNeededForMinMaxInCntr(cntr, map.getCntr(cntrInst.getPrimName()), 0).howManyStartable();
				
				if( numInst > 0 ) {
				
					result = true;
					for(Map.Entry<Demand, Float> demandEntry : cntr.getDemands().entryIterable()) {
						Demand demand = demandEntry.getKey();
						Float demandQuantity = demandEntry.getValue();
						if (null == demandQuantity || demand.getFlavour() != DemandFlavour.LOAD_INDEPENDENT) {
							continue;
						}
				
						if (!(demandQuantity <= getEffectiveCapacity(map, cntrInst, demand))) {
							result = false;
							break;
						}
					}
				}
			}
		}
		
		return result;
		
	}
	
	/**
	 * How much more virtual machine could be fit onto this node?
	 */

	public static float getEffectiveAvailableCapacityForVirt(PlaceMap map, CntrInstance cntrInst, Demand d) {
		PlaceMapInside pm = PlaceMapUpconverter.upconvertMap(map);
		BLCIPacker packer = pm.getBLCIPacker(cntrInst.getInstName());
		
		return packer.computeAvailableIncrementOnNode(pm, cntrInst);
	}
	
}
