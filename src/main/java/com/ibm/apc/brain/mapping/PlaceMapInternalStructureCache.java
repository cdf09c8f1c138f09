package com.ibm.apc.brain.mapping;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.demand.ExtantDemands;
import com.ibm.apc.placemap.impl.route.RouteImpl;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.route.CompareRoutes;
import com.ibm.apc.placemap.route.Route;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Cache internal structures to avoid re-creating them.
 * 
 */
public class PlaceMapInternalStructureCache {

	/**
	 * Used by routes.
	 */
	private static final Collection<Route> _EMPTY_ROUTE = GenericsHelpers.newHashSet();
	/**
	 * Shared read-only empty result returned for every pair with no route, so callers cannot add
	 * to it and all such entries share one instance.
	 */
	private static final Collection<Route> EMPTY_ROUTE = Collections
			.unmodifiableCollection(_EMPTY_ROUTE);
	/**
	 * Orders the routes inside each per-pair TreeSet; routes this comparator ranks equal are kept
	 * only once.
	 */
	private final Comparator<Route> routeComp;
	/**
	 * Given a source and destination container, return the list of routes.
	 */
	private Map<PrimName<PrimCntr>, Map<PrimName<PrimCntr>, Collection<Route>>> fromToCntrRoute;

	// ------------------------------------------------------------------------
	/**
	 * Constructor.
	 * 
	 * @param ed
	 */
	public PlaceMapInternalStructureCache(ExtantDemands ed) {
		routeComp = new CompareRoutes(ed);
		// The route map is created on the first lookup.
		fromToCntrRoute = null;
	}

	// ------------------------------------------------------------------------
	/**
	 * Notification that the map as a whole has changed. The route cache is
	 * kept as is.
	 */
	public void yourCachesAreProbablyInvalid() {
	}

	// ------------------------------------------------------------------------
	/**
	 * Map has been successfully reverted to another memento. Update caches.
	 */
	public void replaceContents(PlaceMapInternalStructureCache pmisc) {
		// Takes the other cache's route map by reference, so afterwards both caches read and fill
		// the same map.
		fromToCntrRoute = pmisc.fromToCntrRoute;
	}

	// ------------------------------------------------------------------------
	public void applInstCreated(ApplInstance ai, PlaceMapInside pm) {
	}

	// ------------------------------------------------------------------------
	public void cntrInstCreated(CntrInstance ci, PlaceMapInside pm) {
	}

	// ------------------------------------------------------------------------
	public void applInstRemoved(ApplInstance ai, PlaceMapInside pm) {
	}

	// ------------------------------------------------------------------------
	public void cntrInstRemoved(CntrInstance ci, PlaceMapInside pm) {
	}

	// ------------------------------------------------------------------------
	/**
	 * Compute all routes from one container to another.
	 * 
	 * @param fromCntrName
	 * @param toCntrName
	 * @return List of routes (lists of {@link PrimName} objects representing
	 *         containers.
	 */
	public Collection<Route> getRoutesFromCntrToCntr(PrimName<PrimCntr> fromCntrName,
			PrimName<PrimCntr> toCntrName, PlaceMapInside pm) {
		Cntr fromCntr = pm.getCntr(fromCntrName);
		Cntr toCntr = pm.getCntr(toCntrName);
		Collection<Route> rv = null;
		/*
		 * Check if the routes are already available.
		 */
		if (null == fromToCntrRoute) {
			fromToCntrRoute = GenericsHelpers.newHashMap();
		}
		// Two-level lookup, first by source name, then by destination name. A missing inner map is
		// registered before computing, so the recursive calls below find it.
		Map<PrimName<PrimCntr>, Collection<Route>> fromMap = fromToCntrRoute.get(fromCntrName);
		if (null != fromMap) {
			rv = fromMap.get(toCntrName);
		} else {
			fromMap = GenericsHelpers.newHashMap();
			fromToCntrRoute.put(fromCntrName, fromMap);
		}
		/*
		 * Nope, we have no routes.
		 */
		if (null == rv) {
			Collection<Route> routes = GenericsHelpers.newTreeSet(routeComp);
			/*
			 * Is the to container allowed to run anywhere in the from
			 * container? If so, there can be only one route: to the to
			 * container.
			 */
			if (pm.howManyNeededForMinMaxInCntr(toCntr, fromCntr, 0).howManyStartable() > 0) {
				Collection<PrimName<PrimCntr>> path = GenericsHelpers.newArrayList();
				path.add(fromCntrName);
				path.add(toCntrName);
				routes.add(new RouteImpl(pm.getPlaceMap(), path));
			} else {
				/*
				 * No go. Need to recursively descend through the
				 * everything-to-child branch.
				 */
				Collection<Cntr> children = pm.getCntrsThatAreAllowedToRunInCntr(fromCntr);
				for (Cntr child : children) {
					// Each child's routes are computed and cached under the child's name first,
					// then prefixed with the source container.
					Collection<Route> subRoutes = getRoutesFromCntrToCntr(child.getName(),
							toCntrName, pm);
					for (Route r : subRoutes) {
						Route addMe = new RouteImpl(pm.getPlaceMap(), fromCntrName, r);
						routes.add(addMe);
					}
				}
			}
			if ((null == routes) || (0 == routes.size())) {
				rv = EMPTY_ROUTE;
			} else {
				rv = Collections.unmodifiableCollection(routes);
			}
			// Empty results are cached too, so a pair with no route is not searched again until
			// the contents are replaced.
			fromMap.put(toCntrName, rv);
		}
		return rv;
	}
}
