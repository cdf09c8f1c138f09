/*
 * Orders routes so that the route with the smaller demand sorts first. Null routes come before
 * non-null ones, and empty routes come before non-empty ones. For two distinct non-empty routes,
 * the demands of both are merged and grouped by flavour. The held ExtantDemands pick out the two
 * driving demands, which are placed at the head of their flavour's list. The lists are scanned
 * with load-independent demands before load-dependent ones, and the first demand whose values
 * differ decides. When every demand ties, the shorter route sorts first.
 */
package com.ibm.apc.placemap.route;

import com.ibm.apc.helpers.CollectionJoiner;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.DemandFlavour;
import com.ibm.apc.placemap.demand.ExtantDemands;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class CompareRoutes implements Comparator<Route>, Serializable {

	private static final long serialVersionUID = -1651097642776224544L;
	
	private final ExtantDemands extantDemands;
	
	public CompareRoutes(final ExtantDemands extantDemands) {
		this.extantDemands = extantDemands;
	}
	
	/**
	 * Gives -1 when left has the smaller value for this demand, 1 when right does, and 0 when they
	 * are equal.
	 */
	private int compareOneDemand(final Route left, final Route right, final Demand demand) {
		int retval = 0;
		//
		final float leftDemand = left.getDemand(demand);
		final float rightDemand = right.getDemand(demand);
		if (leftDemand < rightDemand) { 
			retval = -1;
		} else if (rightDemand < leftDemand) {
			retval = 1;
		}
		return retval;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public int compare(final Route left, final Route right) {
		int retval;
		if (null == left && null == right) {
			retval = 0;
		} else if (null == left) {
			retval = -1;
		} else if (null == right) {
			retval = 1;
		} else {
			final boolean sameRoute = (left == right);
			if (sameRoute) {
				retval = 0;
			} else {
				//
				final boolean isEmptyLeft = (0 == left.getRouteLength());
				final boolean isEmptyRight = (0 == right.getRouteLength());
				// A route of length 0 sorts before any route with at least one step.
				if (isEmptyLeft && isEmptyRight) {
					// '0' is correct
					retval = 0;
				} else if (isEmptyLeft) {
					retval = -1;
				} else if (isEmptyRight) {
					retval = 1;
				} else if (left.equals(right)) {
					retval = 0;
				} else {
					// Stays true until some demand separates the two routes.
					boolean indifferent = true;
					retval = 0;
					//
					// The following code gathers the demands by flavour.
					// For the driving-demands of different flavours it gathers
					// them separately, in a map, asociated to their
					// respecive flavours.
					//
					final Map<DemandFlavour,Collection<Demand>> demandsByFlavour = GenericsHelpers.newHashMap();
					// Keyed by flavour; each flavour has room for one driving demand, and a later
					// put for the same flavour replaces the earlier one.
					final Map<DemandFlavour,Demand> drivingDemandsByFlavour = GenericsHelpers.newHashMap();
					// Walks the demand keys of left and then of right, so a demand held by both
					// routes arrives twice.
					final Iterator<Demand> demandIterator = new CollectionJoiner(
							left.getDemands().keyIterable(),
							right.getDemands().keyIterable()
					).iterator();
					while (demandIterator.hasNext()) {
						final Demand demand = demandIterator.next();
						// The per-flavour collection is a hash set, so a demand seen in both
						// routes is stored once; a flavour whose only demand is a driving one
						// still gets an empty set.
						Collection<Demand> dg = demandsByFlavour.get(demand.getFlavour());
						if (null != dg) {
							// do not add the same demand twice
							;
						} else {
							dg = GenericsHelpers.newHashSet();
							demandsByFlavour.put(demand.getFlavour(), dg);
						}
						// Driving demands are matched by identity and kept out of the general
						// sets, so that they can be tried first within their flavour.
						if (demand == extantDemands.getDrivingLDdemand()) {
							// only one driving demand per flavour
							drivingDemandsByFlavour.put(demand.getFlavour(), demand);
						} else if (demand == extantDemands.getDrivingLIDdemand()) {
							// only one driving demand per flavour
							drivingDemandsByFlavour.put(demand.getFlavour(), demand);
						} else {
							dg.add(demand);
						}
					}
					//
					// now pick one
					//
					final CollectionJoiner<Demand> demandCollection = new CollectionJoiner<Demand>();
					// Scan order is: load-independent driver, other load-independent demands,
					// load-dependent driver, other load-dependent demands.
					Demand driver;
					driver = drivingDemandsByFlavour.get(DemandFlavour.LOAD_INDEPENDENT);
					if (null != driver) {
						demandCollection.add(driver);
					}
					demandCollection.addAll(demandsByFlavour.get(DemandFlavour.LOAD_INDEPENDENT));
					driver = drivingDemandsByFlavour.get(DemandFlavour.LOAD_DEPENDENT);
					if (null != driver) {
						demandCollection.add(driver);
					}
					demandCollection.addAll(demandsByFlavour.get(DemandFlavour.LOAD_DEPENDENT));
					//
					for (final Iterator<Demand> demandsIterator = demandCollection.iterator();
							indifferent && demandsIterator.hasNext(); ) {
						final Demand demand = demandsIterator.next();
						final int inc = compareOneDemand(left, right, demand);
						// retval is 0 whenever this is reached, so it becomes exactly inc and the
						// loop stops; e.g. left 2.0 and right 3.5 on the first differing demand
						// gives -1.
						if (0 != inc) {
							retval += inc;
							indifferent = 0 == retval;
						}
					}
					// Only when every demand tied does the route length decide.
					if (!indifferent) {
						; // ok
					} else {
						// use the length of the route
						final int leftLen = left.getRouteLength();
						final int rightLen = right.getRouteLength();
						// The shorter route sorts first; for example, lengths 3 and 5 give -1.
						if (leftLen < rightLen) {
							retval = -1;
						} else if (rightLen < leftLen) {
							retval = 1;
						} else {
							// cannot be different
							retval = 0;
						}
					}
				}
			}
		}
		return retval;
	}

}
