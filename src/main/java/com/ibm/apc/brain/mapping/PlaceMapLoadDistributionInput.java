/*
 * Turns the place map into the array-based input that the inherited load-distribution solver
 * reads, and writes the solver's answer back onto the map as demand changes. The constructor gives
 * each container instance a dense id, records bottom-level instances as roots, and fills
 * thresholds and the target-utility grid. configurePlacement builds the host/guest tree,
 * per-container limits and fractions, and per-group, per-application placement, thickness and
 * minimum-allocation arrays. configureDemand fills the allocation bounds per target utility and
 * the group and application index maps. Each method re-sorts a group's applications with the
 * group's comparator, so the application index means the same thing in every array.
 * setOptimalLoadDistribution reads groupNameMap and so needs configureDemand to have run first.
 */
package com.ibm.apc.brain.mapping;

import com.ibm.apc.algorithms.LoadDistributionInput;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.brain.mapping.changes.change.impl.ApplInstDemandChangeImpl;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.changes.change.Change;
import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PlaceMapLoadDistributionInput extends LoadDistributionInput {
	/*
	 * Logger variables.
	 */
	@SuppressWarnings("unused")
	private static final String fullClassName = PlaceMapLoadDistributionInput.class.getName();
	private static final String className = null;
	@SuppressWarnings({ "unused" })
	private static final Logger logger = Logger.getLogger(fullClassName,
			PlaceConstants.RESOURCE_BUNDLE_NAME);

	final PlaceMapInside map;
	/**
	 * Dense container id, 0..n-1 in getCntrInstList order; it is the row index of every
	 * per-container array and the value stored in placement.
	 */
	final Map<PrimInstName<PrimCntr>, Integer> cntrNameMap;
	/**
	 * Position of an application within its group's comparator order; filled only by
	 * configureDemand.
	 */
	final Map<PrimName<PrimAppl>, Integer> applNameMap;
	/**
	 * Group index in getApplGroupWrapperList order; filled only by configureDemand.
	 */
	final Map<PrimName<PrimGrup>, Integer> groupNameMap;

	public PlaceMapLoadDistributionInput(PlaceMapInside pm) {
		this.map = pm;

		/*
		 * Target utilities are computed from the Place Map alone.
		 */
		targetUtilities = getTargetUtilities(pm);

		cntrNameMap = GenericsHelpers.newTreeMap();
		applNameMap = GenericsHelpers.newTreeMap();
		groupNameMap = GenericsHelpers.newTreeMap();

		/*
		 * Configure container instance name field and threshold.
		 */
		int i = 0;
		// Ids follow iteration order, so the instance at list position 3 gets id 3.
		for (CntrInstance ci : pm.getCntrInstList()) {
			cntrNameMap.put(ci.getInstName(), i);
			i++;
		}
		// One column per container, because only the driving load-distribution demand is modelled.
		threshold = new float[cntrNameMap.size()][1];

		/*
		 * Configure number of roots and root indices.
		 */
		noRoots = pm.getCntrInstBottomList().size();
		// Roots are the bottom-level instances; a root that has no id is stored as -1.
		rootIndices = new int[noRoots];
		i = 0;
		for (CntrInstance ci : pm.getCntrInstBottomList()) {
			PrimInstName<PrimCntr> cin = ci.getInstName();
			if (cntrNameMap.containsKey(cin)) {
				rootIndices[i] = (int) cntrNameMap.get(cin);
			} else {
				rootIndices[i] = -1;
			}
			i++;
		}

		/*
		 * Threshold.
		 */
		Demand drivingLDdemand = pm.getExtantDemands().getDrivingLDdemand();
		for (CntrInstance ci : pm.getCntrInstList()) {
			PrimInstName<PrimCntr> cin = ci.getInstName();
			if (cntrNameMap.containsKey(cin)) {
				// configurePlacement later writes these same threshold values again.
				threshold[cntrNameMap.get(cin).intValue()][0] = ci.getThresholdFraction(drivingLDdemand);
			}
		}
	}

	/**
	 * Applies the computed load distribution as demand changes on the
	 * application instances, adding each successful change to the pretext.
	 */
	public void setOptimalLoadDistribution(float[][][][] ld, Pretext pretext) {
		// The single demand dimension that every change in this method adjusts.
		Demand drivingLDdemand = map.getExtantDemands().getDrivingLDdemand();

		/*
		 * Apparently we have to compute these again.
		 */
		for (ApplGroupWrapper agw : map.getApplGroupWrapperList()) {
			// Unboxing throws NullPointerException if configureDemand has not yet recorded this
			// group.
			int groupNum = groupNameMap.get(agw.getName());
			Collection<PrimName<PrimAppl>> applSet = agw.getApplications();
			// Rebuilding the comparator order reproduces the applNumber used as the second index
			// of placement and ld.
			TreeSet<Appl> applOrder = GenericsHelpers.newTreeSet(agw.getComparator());
			for (PrimName<PrimAppl> appName : applSet) {
				applOrder.add(map.getAppl(appName));
			}
			int applNumber = 0;
			for (Appl appl : applOrder) {
				PrimName<PrimAppl> applName = appl.getName();
				float demand = appl.getDemand(drivingLDdemand);

				for (Iterator<PrimInstName<PrimCntr>> ci = map.getCntrInstsContainingAppl(applName)
						.iterator(); ci.hasNext();) {
					// Each container instance that holds the application is matched to its column
					// in the solver's arrays.
					PrimInstName<PrimCntr> cin = ci.next();// Get the cntr instance
					int contNumber = -1;
					if (cntrNameMap.containsKey(cin)) {
						contNumber = cntrNameMap.get(cin).intValue();
					}
					if (-1 == contNumber) {
						if (logger.isLoggable(Level.FINER)) {
							logger.logp(Level.FINER, className, "setOptimalLoadDistribution",
									"Eeek!  Container instance " + cin + " cannot be found.");
						}
						continue;
					}
					// crit becomes this container's column in the application's placement row; ld
					// uses the same column as its third index.
					int crit;
					for (crit = 0; crit < placement[groupNum][applNumber].length; crit++) {
						if (placement[groupNum][applNumber][crit] == contNumber) {
							break;
						}
					}
					// Containers in maintenance mode are left out of placement by
					// configurePlacement, so they end here without changes.
					if (crit >= placement[groupNum][applNumber].length) {
						if (logger.isLoggable(Level.FINER)) {
							logger.logp(Level.FINER, className, "setOptimalLoadDistribution",
									"Eeek!  Container instance " + cin + " with id "
											+ contNumber + " cannot be " + "found in placement.");
						}
						continue;
					}
					// Load that the solver assigned to this application on this container.
					float load = ld[groupNum][applNumber][crit][0];
					Collection<PrimInstName<PrimAppl>> applInCntInst = map.getApplInstsInCntrInstNonMaintenance(
							cin, applName);
					int numAI = applInCntInst.size();
					if (load < 0) {
						if (logger.isLoggable(Level.FINER)) {
							logger.logp(Level.FINER, className, "setOptimalLoadDistribution",
									"Eeek!  Load is <0 (" + load + ") on " + applName + "/" + cin
											+ " combo.");
						}
						continue;
					}
					// Positive load with no non-maintenance instances to carry it is skipped; zero
					// load with no instances just falls through with nothing to do.
					if (0 == numAI && load > 0) {
						if (logger.isLoggable(Level.FINER)) {
							logger.logp(Level.FINER, className, "setOptimalLoadDistribution",
									"Eeek!  Load is >0 (" + load + ") on " + applName + "/" + cin
											+ " combo, for which no instances are placed.");
						}
						continue;
					}

					if (numAI > 0) {
						for (PrimInstName<PrimAppl> ain : applInCntInst) {
							ApplInstance thisAI = map.getApplInst(ain);
							// Load is spread greedily: each instance takes up to its thickness
							// limit and the rest goes on to the next one. With load 10 and limits
							// of 6, the first instance gets 6 and the second 4.
							float demandHere = Math.min(load, thisAI.getThicknessLimit());
							// Snap values close to the full demand to it, and
							// drop small partial values.
							if (demandHere > 0) {
								// A share within DEMAND_VALUE_CLOSE_ENOUGH of the application's
								// full demand is set to exactly that demand.
								if (Math.abs(demand - demandHere) < PlaceConstants.DEMAND_VALUE_CLOSE_ENOUGH) {
									demandHere = demand;
								} else {
									// A partial share below DEMAND_VALUE_TO_CARE_ABOUT becomes 0,
									// and since 0 is then subtracted, the whole load passes on to
									// the next instance.
									if (demandHere < demand && demandHere < PlaceConstants.DEMAND_VALUE_TO_CARE_ABOUT) {
										demandHere = 0;
									}
								}
							}
							float old_demand = thisAI.getDemand(drivingLDdemand);
							// A Change is only built when the demand actually differs, and only
							// changes the place map accepted are added to the pretext.
							if (demandHere != old_demand) {
								Change chg = new ApplInstDemandChangeImpl(map.getConfig()
										.getNameFactories().getChangeIDCreator(),
										thisAI.getPrimName(), ain, drivingLDdemand,
										demandHere, old_demand);
								if (chg.performChangeOnMap(map.getPlaceMap()).didItWork) {
									pretext.addChange(chg);
								} else {
									if (logger.isLoggable(Level.FINER)) {
										logger.logp(Level.FINER, className,
												"setOptimalLoadDistribution",
												"Attempted to set demand '" + drivingLDdemand
														+ "' to " + demandHere + " and failed.");
									}
								}
							}
							// Once the load is used up, the remaining instances keep their old
							// demand; any load left after the last instance is only logged.
							load -= demandHere;
							if (load <= 0) {
								break;
							}
						}
						if (load > 0) {
							if (logger.isLoggable(Level.FINER)) {
								logger.logp(Level.FINER, className, "setOptimalLoadDistribution",
										"Unable to place entire demand. '" + load + " remaining.");
							}
						}
					}
				}
				// Incremented for every application, including those with no containers, so
				// indices stay aligned with placement.
				applNumber++;
			}
			groupNum++;
		}
	}

	@Override
	public void configurePlacement() {
		// Rows are indexed by cntrNameMap ids, so this count must equal the size of the list the
		// constructor indexed.
		int n = map.getNumCntrInsts();
		guests = new int[n][];
		host = new int[n];
		limit = new float[n][1];
		rhomin = new float[n][1];
		rhomax = new float[n][1];
		overhead = new float[n][1];
		underhead = new float[n][1];

		for (CntrInstance c : map.getCntrInstList()) {
			int cntNumber = cntrNameMap.get(c.getInstName());
			/*
			 * Guests.
			 */
			Collection<PrimInstName<PrimCntr>> children = map.getCntrInstsInCntrInst(c);
			// Guests are the ids of the container instances directly inside this one.
			guests[cntNumber] = new int[children.size()];
			int count = 0;
			for (PrimInstName<PrimCntr> ci : children) {
				int childIndex = cntrNameMap.get(ci);
				guests[cntNumber][count] = childIndex;
				count++;
			}
			/*
			 * Host.
			 */
			if (c.isBottomLevelCntrInst()) {
				// Bottom-level instances have no host; -1 marks them as roots of the tree.
				host[cntNumber] = -1;
			} else {
				host[cntNumber] = cntrNameMap.get(c.getContainingInstName());
			}
			if (c.isBottomLevelCntrInst()) { // A leaf node
				// Only leaves get a capacity limit; limit entries for other containers stay at 0.
				limit[cntNumber][0] = CapacityHelpers.getEffectiveAvailableCapacity(map.getPlaceMap(),
						c, map.getExtantDemands().getDrivingLDdemand());
			}
			Demand drivingLDdemand = map.getExtantDemands().getDrivingLDdemand();
			rhomin[cntNumber][0] = c.getReservationFraction(drivingLDdemand);
			rhomax[cntNumber][0] = c.getCapacityFraction(drivingLDdemand);
			// A capacity fraction of exactly 1.0 is cut to the threshold fraction: 1.0 with
			// threshold 0.8 gives rhomax 0.8, while any other fraction is kept.
			if (rhomax[cntNumber][0] == 1.0) {
				rhomax[cntNumber][0] = rhomax[cntNumber][0] * c.getThresholdFraction(drivingLDdemand);
			}
			overhead[cntNumber][0] = c.getOverhead(drivingLDdemand);
			underhead[cntNumber][0] = c.getUnderhead(drivingLDdemand);
			threshold[cntNumber][0] = c.getThresholdFraction(drivingLDdemand);
		}
		// placement[g][a] lists the container ids for application a of group g; thickness and
		// minAlloc share those indices.
		placement = new int[map.getNumApplGroups()][][];
		thickness = new float[map.getNumApplGroups()][][][];
		minAlloc = new float[map.getNumApplGroups()][][][];

		/*
		 * Applications are ordered by their group's comparator.
		 */
		int g = 0;
		for (ApplGroupWrapper ag : map.getApplGroupWrapperList()) {
			Collection<PrimName<PrimAppl>> applSet = ag.getApplications();
			// Same comparator order as configureDemand and setOptimalLoadDistribution, so
			// application index a matches there.
			TreeSet<Appl> applOrder = GenericsHelpers.newTreeSet(ag.getComparator());
			for (PrimName<PrimAppl> appName : applSet) {
				applOrder.add(map.getAppl(appName));
			}
			placement[g] = new int[applSet.size()][];
			thickness[g] = new float[applSet.size()][][];
			minAlloc[g] = new float[applSet.size()][][];

			int[][] groupPlacement = placement[g];
			float[][][] groupThickness = thickness[g];
			float[][][] groupMinAlloc = minAlloc[g];
			int a = 0;
			for (Appl appl : applOrder) {
				PrimName<PrimAppl> applName = appl.getName();
				/*
				 * Only containers not in maintenance mode are counted.
				 */
				Collection<PrimInstName<PrimCntr>> contList = map
						.getCntrInstsContainingAppl(applName);
				// Counting first sizes the arrays exactly, leaving out containers in maintenance
				// mode.
				int count = 0;
				for (PrimInstName<PrimCntr> c : contList) {
					if (!map.isInMaintenanceMode(c)) {
						count++;
					}
				}
				groupPlacement[a] = new int[count];
				groupThickness[a] = new float[count][1];
				groupMinAlloc[a] = new float[count][1];
				int[] applPlacement = groupPlacement[a];
				float[][] applThickness = groupThickness[a];
				float[][] applMinAlloc = groupMinAlloc[a];
				int i = 0;
				for (PrimInstName<PrimCntr> c : contList) {
					// The id lookup comes before the maintenance check, so every listed container
					// must have an id even if it is skipped.
					int cntrInstNumber = cntrNameMap.get(c);
					/*
					 * Do not include maintenance containers here.
					 */
					if (map.isInMaintenanceMode(c)) {
						continue;
					}
					applPlacement[i] = cntrInstNumber;
					// Thickness is the number of non-maintenance instances times the application's
					// thickness limit for the bottom container: 3 instances with limit 2 give 6.
					PrimInstName<PrimCntr> bottomCIN = map.getBottomCntrInstance(c);
					/*
					 * NB: heavy lifting when it comes to determining the number
					 * of instances allowed.
					 */
					applThickness[i][0] = map.getApplInstsInCntrInstNonMaintenance(c, applName).size()
							* appl.getThicknessLimit(bottomCIN);
					// New float arrays start at zero, so this adds getMinLDdemand once for each
					// instance name in the container.
					for (int j = 0; j < map.getApplInstNamesInCntrInstName(c, applName).size(); j++) {
						applMinAlloc[i][0] += appl.getMinLDdemand();
					}
					i++;
				}
				a++;
			}
			g++;
		}
	}

	@Override
	public void configureDemand(boolean includeAdditionalInputs, boolean subtractAlreadySatisfied) {
		// The first index is the target-utility level; maxAllocForAppl does not depend on it and
		// is rebuilt with the same values for each level.
		minAllocForAppl = new float[targetUtilities.length][map.getNumApplGroups()][];
		avgAllocForGroup = new float[targetUtilities.length][map.getNumApplGroups()];
		maxAllocForAppl = new float[map.getNumApplGroups()][];
		for (int r = 0; r < targetUtilities.length; r++) {
			float[][] mr = minAllocForAppl[r];
			float[] ar = avgAllocForGroup[r];
			int g = 0;
			for (ApplGroupWrapper agw : map.getApplGroupWrapperList()) {
				Collection<PrimName<PrimAppl>> applSet = agw.getApplications();
				Set<Appl> applOrder = (Set<Appl>) GenericsHelpers.newTreeSet(agw.getComparator());
				for (PrimName<PrimAppl> appName : applSet) {
					applOrder.add(map.getAppl(appName));
				}
				mr[g] = new float[applSet.size()];
				maxAllocForAppl[g] = new float[applSet.size()];
				// Group's total allocation at this utility target, reduced below by what its
				// applications already satisfy.
				ar[g] = agw.getTotalAllocation(targetUtilities[r]);
				float[] mrg = mr[g];
				float[] mMax = maxAllocForAppl[g];
				int a = 0;
				for (Appl appl : applOrder) {
					PrimName<PrimAppl> applName = appl.getName();
					float combinedLDSat = 0.0f;
					// With subtraction on, a minimum of 8 with 5 satisfied leaves 3, and with 10
					// satisfied the max clamps it to 0.
					if (subtractAlreadySatisfied) {
						combinedLDSat = map.getSatisfiedDemandAppl(applName, map.getExtantDemands()
								.getDrivingLDdemand());
					}
					mrg[a] = Math.max(0, agw.getMinimumAllocation(applName, targetUtilities[r])
							- combinedLDSat);
					// What's left over once satisfied demand is subtracted off
					// of the total allocation for the utility target?
					ar[g] -= combinedLDSat;
					mMax[a] = agw.getMaxAllocation(applName) - combinedLDSat;
					// Both index maps are rewritten with the same values on every utility level.
					applNameMap.put(applName, a);
					a++;
				}
				if (ar[g] < 0) {
					ar[g] = 0;
				}
				// ar[g] is clamped at 0 first, then optionally capped at the group's capped
				// demand.
				if (includeAdditionalInputs) {
					// Cap the group's allocation at its capped LD demand.
					ar[g] = Math.min(ar[g], agw.getCappedLDDemand());
				}
				groupNameMap.put(agw.getName(), g);
				g++;
			}
		}
	}

	/*
	 * Return the target utilities, extended by each application's utility at
	 * zero allocation plus its group's utility delta.
	 */
	float[] getTargetUtilities(PlaceMapInside pm) {
		/*
		 * NB: Even if we aren't black box VMs, we need to get the utility delta
		 * number.
		 */
		float[] tu = null;
		/*
		 * The detailed table is only built for black box VMs. Otherwise, use a
		 * fixed list.
		 */
		if (pm.getConfig().BLACK_BOX_VMS().getValue()) {
			/*
			 * Pick utility points so that no speed movements will be skipped
			 * over, stepping by a fraction of the smallest bottom-level
			 * container capacity.
			 */
			Demand ldDemand = pm.getExtantDemands().getDrivingLDdemand();
			// Smallest effective capacity among bottom-level instances; it stays Float.MAX_VALUE
			// if there are none.
			float leastCapacity = Float.MAX_VALUE;
			for (CntrInstance ci : pm.getCntrInstBottomList()) {
				float cap = CapacityHelpers.getEffectiveCapacity(pm.getPlaceMap(), ci, ldDemand);
				if (cap < leastCapacity) {
					leastCapacity = cap;
				}
			}
			/*
			 * Min increment of 5% of the smallest container.
			 */
			float percentIncrement = .05F;
			// Allocation step between utility points: capacity 200 gives a step of 10.
			float delta = percentIncrement * leastCapacity;
			TreeMap<Float, Appl> applByNegatedScale = GenericsHelpers.newTreeMap();
			// Each application with utility below 1 at allocation 1 is fitted to
			// u(x)=1-exp(-x/scale); u(1)=0.5 gives scale = -1/ln 0.5, about 1.44. Keys are
			// negated, so ascending order visits the largest scale first, and on equal scales the
			// application with the larger maximum allocation wins.
			for (Appl a : pm.getApplList()) {
				float utilityAtOne = a.getUtilityFunction().getUtility(1.0f);
				if (utilityAtOne < 1.0f) {
					float scale = (float) (-1f / Math.log(1.0 - utilityAtOne));
					if ((!applByNegatedScale.containsKey(-scale))
							|| (applByNegatedScale.get(-scale).getUtilityFunction()
									.getMaxAllocation() < a.getUtilityFunction().getMaxAllocation())) {
						applByNegatedScale.put(-scale, a);
					}
				}
			}
			float smallestScale = 0.0f;
			if (0 < applByNegatedScale.size()) {
				// The largest negated key belongs to the smallest scale, the steepest curve; it
				// stays 0 when no application was fitted.
				smallestScale = -applByNegatedScale.lastKey();
			}
			// Utility that one delta step reaches on the steepest curve: delta 10 and scale 20
			// give 1-exp(-0.5), about 0.39.
			float minUtility = (float) (1 - Math.exp((-1f * delta) / smallestScale));

			TreeSet<Float> utilities = GenericsHelpers.newTreeSet();
			for (Appl a : pm.getApplList()) {
				/*
				 * Maximum utility for this VM.
				 */
				float maxUtility = a.getUtilityFunction().getUtility(
						a.getUtilityFunction().getMaxAllocation());
				// An application whose top utility lies below that first step gets it as a point
				// of its own, so it is not stepped over.
				if (maxUtility < minUtility) {
					utilities.add(maxUtility);
				}
			}
			// Stepping starts at utility 0 and carries over between applications, so each one
			// continues from where the previous stopped.
			float utilityLevel = (float) (1 - Math.exp(0));
			utilities.add(utilityLevel);
			for (float negatedScale : applByNegatedScale.keySet()) {
				Appl a = applByNegatedScale.get(negatedScale);
				float maxUtility = a.getUtilityFunction().getUtility(
						a.getUtilityFunction().getMaxAllocation());
				float maxAlloc = a.getUtilityFunction().getAllocation(utilityLevel);
				while (utilityLevel < maxUtility) {
					maxAlloc += delta;
					// Dividing by the negated scale gives 1-exp(-x/scale), the next point one
					// delta of allocation further along this curve.
					utilityLevel = (float) (1f - Math.exp(maxAlloc / negatedScale));
					utilities.add(utilityLevel);
				}
			}
			/*
			 * Result is the sorted utility levels.
			 */
			tu = new float[utilities.size()];
			int c = 0;
			// Utilities are now sorted, so we should be good to go.
			for (Iterator<Float> uit = utilities.iterator(); uit.hasNext(); c++) {
				tu[c] = uit.next();
			}
		} else {
			// Fixed ascending grid used when the detailed table is not built.
			tu = new float[] { Float.NEGATIVE_INFINITY, -100, -50, -10, -8, -6, -4, -3, -2, -1,
					-0.5f, -0.3f, -0.2f, -0.1f, 0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f,
					0.9f, 1.0f };
		}

		/*
		 * Now we add in additional points for each application.
		 */
		TreeSet<Float> utilitiesToAdd = GenericsHelpers.newTreeSet();
		for (Appl a : pm.getApplList()) {
			/*
			 * If we don't have anything at all, there's no point in adjusting
			 * anything upward.
			 */
			if (!(a.getUtilityFunction().getUtility(0.0f) > Float.NEGATIVE_INFINITY)) {
				continue;
			}
			ApplGroupWrapper ag = pm.getApplGroupWrapper(a.getApplGroupName());
			/*
			 * Ordinarily we'd be in the copacetic array. We need to add utility
			 * to get into the larger utility thing.
			 */
			float u = ag.getUtilityDelta();
			// Extra point: the application's utility at zero allocation raised by its group's
			// utility delta.
			u = a.getUtilityFunction().getUtility(0.0f) + u;
			boolean isNew = true;
			// tu is ascending, so the scan stops at the first larger value; exact matches are not
			// added, and the TreeSet merges duplicates between applications.
			for (int c = 0; c < tu.length; c++) {
				if (tu[c] > u) {
					break;
				}
				if (tu[c] == u) {
					isNew = false;
					break;
				}
			}
			if (isNew) {
				/*
				 * The value will, by the above method, be between our copacetic
				 * array indices. Or at least one greater than it, so we can add
				 * it here.
				 */
				utilitiesToAdd.add(u);
			}
		}
		/*
		 * Expanded array.
		 */
		float[] expanded = new float[tu.length + utilitiesToAdd.size()];
		// Two ascending sequences are merged: tu {0, 0.5, 1} with {0.3} gives {0, 0.3, 0.5, 1}.
		int arrayPosition = 0;
		int copAPosition = 0;
		/*
		 * Now merge them, by whipping through the list and inserting elements
		 * in order.
		 */
		for (Float f : utilitiesToAdd) {
			float u = f;
			while (copAPosition < tu.length && u > tu[copAPosition]) {
				expanded[arrayPosition] = tu[copAPosition];
				arrayPosition++;
				copAPosition++;
			}
			expanded[arrayPosition] = u;
			arrayPosition++;
		}
		// Copies whatever part of the grid lies above the largest added point.
		while (copAPosition < tu.length) {
			expanded[arrayPosition] = tu[copAPosition];
			arrayPosition++;
			copAPosition++;
		}
		return expanded;
	}

	/**
	 * Unboxing throws NullPointerException for an instance that has no id.
	 */
	public int getCntrId(PrimInstName<PrimCntr> cntr) {
		return cntrNameMap.get(cntr);
	}

	/**
	 * Valid only after configureDemand; an unknown name throws NullPointerException on unboxing.
	 */
	public int getApplId(PrimName<PrimAppl> name) {
		return applNameMap.get(name);
	}
}
