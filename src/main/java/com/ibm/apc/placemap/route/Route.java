/*
 * A route's per-demand values, the number of steps in it, the container it starts at, and its
 * sequence of container names.
 */
package com.ibm.apc.placemap.route;

import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Collection;

public interface Route {
	float getDemand(Demand demand);
	Demands getDemands();
	int getRouteLength();
	PrimName<PrimCntr> getStartingCntr();
	Collection<PrimName<PrimCntr>> getRoute();
}
