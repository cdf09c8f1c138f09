package com.ibm.apc.placemap.demand;

import java.io.Serializable;

/**
 * A named demand of one DemandFlavour. ExtantDemands can find it by name or by its blind object.
 */
public interface Demand extends Serializable {

	public DemandFlavour getFlavour();

	public String getName();

    /**
     * Provides access to an opaque 'blind' object owned by the
     * Demand that it can use to associate itself with some demand value
     * (in a way that is opaque to people outside the demand machinery.)
     * 
     * @return an opaquely referenced object (owned by us) that
     * some *Demands class can use to store us in a map.
     */
    public Object getBlindObject();

}
