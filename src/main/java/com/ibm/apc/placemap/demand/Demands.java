package com.ibm.apc.placemap.demand;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * Float values for a set of Demands. An absent demand reads as 0f through getDemand, so only
 * haveDemand tells absent apart from set to 0f. PlaceMapHelpers' comparison treats the two as
 * equal.
 */
public interface Demands extends Serializable {

    /**
     * Accessor
     * 
     * @return a iterable-ifed set of Demand/Value pair-mappings
     * that can be iterated over for what numeric demands are active
     * and what values they have set.
     */
    public Iterable<Map.Entry<Demand,Float>> entryIterable();

    /** Accessor
     * 
     * @return an iterable-ifed set of keys that can be iterated over
     * for what demands are active
     */
    public Collection<Demand> keyIterable();

    /** Accessor
     * 
     * @param demand
     * @return the floating point value of this demand if we have it active,
     * else 0f
     */
    public float getDemand( final Demand demand );

    /** Accessor
     * 
     * @param demand
     * @return whether we already have this demand set or not
     */
    public boolean haveDemand( final Demand demand );

    /**
     * Mutator
     * 
     * @param demand to set
     * @param value to use for the demand
     */
    public void setDemand( final Demand demand, final float value );

    /**
     * Duplicator
     * 
     * @return a deep-ish copy of our insides
     */
    public Demands deepCopy();

    public String toString();

}
