package com.ibm.apc.brain.mapping;

import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.route.Route;

/**
 * How to place a new instance of an application: in the given container
 * instance directly or, where a {@link Route} is given, in the last of the
 * containers that the route starts, one inside the other, from the given
 * container instance up.
 */
public final class HowToPlaceAppl {

	private final PrimName<PrimAppl> applName;
	private final PrimInstName<PrimCntr> cntrInstName;
	private final Route route;

	/**
	 * @param route the containers to start on the way, or <tt>null</tt>.
	 */
	public HowToPlaceAppl(PrimName<PrimAppl> applName, PrimInstName<PrimCntr> cntrInstName, Route route) {
		this.applName = applName;
		this.cntrInstName = cntrInstName;
		this.route = route;
	}

	public PrimName<PrimAppl> getApplName() {
		return applName;
	}

	public PrimInstName<PrimCntr> getCntrInstName() {
		return cntrInstName;
	}

	/**
	 * @return the containers to start on the way, or <tt>null</tt>.
	 */
	public Route getRoute() {
		return route;
	}

	@Override
	public String toString() {
		return "HowToPlaceAppl{" + applName + " in " + cntrInstName + ((null == route) ? "" : " via " + route) + "}";
	}
}
