/*
 * Holds a route of containers: a starting container plus an ordered list of further containers,
 * with the demands of the listed containers summed per demand kind. All the work happens in the
 * private constructor. It picks the start, fills the list, totals demands from the place map and
 * builds the text form once. The public constructors either take a raw list or put a new start in
 * front of another route. Hashing and equality use that text form.
 */
package com.ibm.apc.placemap.impl.route;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.impl.demand.DemandsImpl;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.route.Route;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class RouteImpl implements Route
{
    private final PrimName<PrimCntr> startingCntr;
    private final Collection<PrimName<PrimCntr>> route;
    private final Demands demands;
    /**
     * Cached text such as "[A,B,C]", built in the constructor; hashCode and equals depend on it.
     */
    private final String toString;
    
    @SuppressWarnings("unused")
    private RouteImpl(PlaceMap placemap, PrimName<PrimCntr> suppliedStartingCntr, PrimName<PrimCntr> routeStartingCntr, Collection<PrimName<PrimCntr>> suppliedRoute)
    {
        // A null or empty list is rejected before any field is set.
        if (null == suppliedRoute || suppliedRoute.size() < 1)
        {
            throw new IndexOutOfBoundsException("Called with invalid route.");
        }
        
        this.route = GenericsHelpers.newArrayList();
        this.demands = new DemandsImpl();
                
        Iterator<PrimName<PrimCntr>> iterator = suppliedRoute.iterator();
        // There are three cases. If no start is given, the list's first element becomes the start
        // and is not placed in the list. If only the route's start is given, it becomes the start
        // and the whole supplied list follows. If a start is supplied, it takes over, and the
        // route's own start, if any, moves to the head of the list.
        if (null == suppliedStartingCntr)
        {
            if (null == routeStartingCntr)
            {
                this.startingCntr = iterator.next();
            }
            else
            {
                this.startingCntr = routeStartingCntr;
            }
        }
        else
        {
            this.startingCntr = suppliedStartingCntr;
            
            if (null != routeStartingCntr)
            {
                this.route.add(routeStartingCntr);
            }
        }
        
        String tempToString = "[" + this.startingCntr.toString() + ",";
        
        // At this point the list holds at most the moved route start, so this loop adds its
        // demands and name before the remaining elements.
        for (PrimName<PrimCntr> primCntr : this.route)
        {
            for (Map.Entry<Demand, Float> demandEntry : placemap.getCntr(primCntr).getDemands().entryIterable())
            {
                float curDemandLevel = this.demands.getDemand(demandEntry.getKey());
                this.demands.setDemand(demandEntry.getKey(), curDemandLevel + demandEntry.getValue());
            }
            
            tempToString += primCntr.toString() + ",";
        }
        
        // In the case with no start given, the iterator has already passed the first element, so
        // that element is neither listed nor counted here.
        while (iterator.hasNext())
        {
            PrimName<PrimCntr> primCntr = iterator.next();
            
            // Demands are added per kind; the start container's demands are not added unless it
            // also appears in the list.
            for (Map.Entry<Demand, Float> demandEntry : placemap.getCntr(primCntr).getDemands().entryIterable())
            {
                Float curDemandLevel = this.demands.getDemand(demandEntry.getKey());
                if (null == curDemandLevel)
                {
                    curDemandLevel = 0.0f;
                }
                this.demands.setDemand(demandEntry.getKey(), curDemandLevel + demandEntry.getValue());
            }
            
            this.route.add(primCntr);
            
            tempToString += primCntr.toString();
            if (iterator.hasNext())
            {
                tempToString += ",";
            }
        }
        
        tempToString += "]";
        
        this.toString = tempToString;
    }
    
    /**
     * Example: a route with start A and list [B,C], given start X, yields start X, list [A,B,C]
     * and text "[X,A,B,C]".
     */
    public RouteImpl(PlaceMap placemap, PrimName<PrimCntr> startingCntr, Route route)
    {
        this(placemap, startingCntr, route.getStartingCntr(), route.getRoute());
    }
    
    /**
     * Example: [A,B,C] yields start A, list [B,C], text "[A,B,C]" and the summed demands of B and
     * C.
     */
    public RouteImpl(PlaceMap placemap, Collection<PrimName<PrimCntr>> route)
    {
        this(placemap, null, null, route);
    }

    public final float getDemand(Demand demand)
    {
        return this.demands.getDemand(demand);
    }

    public final Demands getDemands()
    {
        return this.demands;
    }

    public final int getRouteLength()
    {
        return this.route.size();
    }

    public final PrimName<PrimCntr> getStartingCntr()
    {
        return this.startingCntr;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this route but not its
     * cached text or demands.
     */
    public final Collection<PrimName<PrimCntr>> getRoute()
    {
        return this.route;
    }
    
    public String toString()
    {
        return this.toString;
    }
    
    @Override
    public int hashCode()
    {
        return this.toString().hashCode();
    }
    
    @Override
    public boolean equals(Object that)
    {
        boolean retval;
        
        // Two routes are equal when the hashes of their text forms match, so routes with the same
        // text are always equal.
        if (that instanceof RouteImpl &&
            ((RouteImpl)that).hashCode() == this.hashCode())
        {
            retval = true;
        }
        else
        {
            retval = false;
        }
        
        return retval;
    }

}
