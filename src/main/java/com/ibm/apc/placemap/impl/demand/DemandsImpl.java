/*
 * Keeps a float value for each Demand in a hash map. A demand with no entry reads as 0, and
 * writing NaN removes the entry. deepCopy copies the entries into a new map, but the Demand
 * objects themselves stay shared. toString lists the entries sorted by the demands' string form.
 */
package com.ibm.apc.placemap.impl.demand;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class
DemandsImpl
    implements Serializable,
               Demands
{
    private static final long serialVersionUID =
                         2565864199747345854L;

    /**
     * Keys follow the equality of the Demand objects. For DemandAbstract instances that equality
     * is identity.
     */
    private final	Map<Demand, Float> demands =
        GenericsHelpers.newHashMap();

    public DemandsImpl() { }


    /**
     * Each entry goes through setDemand. A repeated demand keeps the last value, and a NaN value
     * leaves no entry.
     */
    public
    DemandsImpl(Map.Entry<Demand, Float>... demandArray)
    {
        for (Map.Entry<Demand, Float> d : demandArray) {
            this.setDemand(d.getKey(), d.getValue());
        }
    }
    
    /**
     * @return iterable over the entries of demand to demand value
     */
    public Iterable<Map.Entry<Demand, Float>> entryIterable() {
    	// Each iterator comes from the live entry set. Entry.setValue therefore writes straight
    	// into this object and bypasses the NaN removal rule.
    	return new Iterable<Map.Entry<Demand,Float>>() {
			public Iterator<Map.Entry<Demand, Float>> iterator() {
				return DemandsImpl.this.demands.entrySet().iterator();
			}
		};
    }
    
    /**
     * @return collection of demand objects this {@link Demands} object "knows" about
     */
    public Collection<Demand> keyIterable() {
    	// Read-only view of the live key set, so it reflects later setDemand calls.
    	return Collections.unmodifiableCollection(
    		this.demands.keySet());
    }

    public float
    getDemand(final Demand demand) {
            Float res = this.demands.get(demand);
            // A missing demand reads as 0, which looks the same as a stored 0. Use haveDemand to
            // tell them apart.
            return null != res ? res.floatValue() : 0;
    }

    public boolean
    haveDemand(final Demand demand) {
    	return this.demands.containsKey(demand);
    }


    /**
     * Set the value for the given demand; NaN removes it
     *
     * @param demand demand
     * @param value new value
     */
    public void
    setDemand(final Demand demand, float value) {
    	// NaN cannot be detected with ==, so isNaN is needed to trigger removal.
    	if (Float.isNaN(value)) {
    		this.demands.remove(demand);
    	} else {
    		this.demands.put(demand, Float.valueOf(value));
    	}
    }

    public DemandsImpl deepCopy() {
        DemandsImpl dup = new DemandsImpl();
        Iterator<Map.Entry<Demand, Float>> iter =
            this.demands.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<Demand, Float> entry = iter.next();
            // Stored values are never null, because setDemand only puts non-NaN floats, so
            // auto-unboxing here cannot throw.
            dup.setDemand(entry.getKey(), entry.getValue());
        }

        return dup;
    }
    
    @Override
    public String
    toString() {
        String result = "{";
        result += "Demands {";

        Vector<Demand> sortedDemands = GenericsHelpers.newVector(this.demands.keySet());
        // Sorting by string gives a stable printed order, for example "{Demands
        // {CPU=0.5,RAM=1024.0}}", whatever the hash order is.
        Collections.sort(sortedDemands, new DemandSorter());
        
        Iterator<Demand> iter = sortedDemands.iterator();

        while (iter.hasNext()) {
            Demand demand = iter.next();
            result += demand + "=" + this.getDemand(demand);
            if (iter.hasNext()) {
                result += ",";
            }
        }

        result += "}}";

        return result;
    }
    
    private static class
    DemandSorter
        implements Comparator<Demand>
    {
        
        
        public int
        compare(Demand demand1, Demand demand2)
        {
            return demand1.toString().compareTo(demand2.toString());
        }
    }
}
