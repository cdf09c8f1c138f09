/*
 * Holds the fixed name, flavour and opaque object of one kind of demand. Subclasses pass these
 * values in through the constructor, and toString returns the name.
 */
package com.ibm.apc.placemap.impl.demand;

import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.DemandFlavour;

/**
 * There is no equals or hashCode here. Distinct instances with the same name are therefore
 * different keys in the hash maps that use them.
 */
public abstract class
DemandAbstract
    implements Demand
{
    private static final long serialVersionUID =
      6003476537360122389L;
    
    final String        name;
    final DemandFlavour flavour;
    /**
     * ExtantDemandsImpl uses this value as a lookup key, and rejects a second demand that carries
     * the same value.
     */
    final Object        blindObject;

    public
    DemandAbstract(String        name,
                   DemandFlavour flavour,
                   Object        blindObject)
    {
        this.name =  name;
        this.flavour =  flavour;
        this.blindObject = blindObject;
    }

    public DemandFlavour
    getFlavour() { return this.flavour; }

    public String
    getName() { return this.name; }

    public Object
    getBlindObject() {
    	return this.blindObject;
    }

    /**
     * Return demand name
     */
    public String
    toString()
    {
        return this.getName();
    }
}
