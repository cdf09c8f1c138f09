package com.ibm.apc.placemap.demand;

import java.io.Serializable;
import java.util.List;

/**
 * The known demands. Each can be found by name, by blind object or by flavour, and one of them may
 * be marked as driving. addDemand reports whether a demand was new.
 */
public interface ExtantDemands extends Serializable {

    /**
     * Add the given demand to the demands we represent
     * 
     * @param demand
     * @return true iff the demand got added (i.e. a new demand)
     */
    public boolean addDemand( final Demand demand );

    /**
     * Set the given demand as a driving demand. If there is already a
     * driving demand then this operation doesn't get performed. If there
     * is no driving demand, then this given one will become the driving
     * demand. It must already be present, else an IllegalArgumentException
     * is thrown.
     * 
     * @param demand
     * @return true iff it became the driving demand, false otherwise
     */
    public boolean setDemandAsDriving( final Demand demand );

    /**
     * The driving demand for the given flavour, as set through setDemandAsDriving.
     */
    public Demand getDrivingDemand( final DemandFlavour demandFlavour );

    /**
     * The driving demand of the LOAD_DEPENDENT flavour, whose short name is LD.
     */
    public Demand getDrivingLDdemand();

    /**
     * The driving demand of the LOAD_INDEPENDENT flavour, whose short name is LID.
     */
    public Demand getDrivingLIDdemand();

    /**
     * Get the Demand with the given name
     * 
     * @param name the name of the demand to find
     * @return the demand with the given name, or null if not found
     */
    public Demand getDemandByName( final String name );

    /**
     * Get the Demand with the given blind object
     * 
     * @param blindObject the blind object of the demand to find
     * @return the demand, or null if not found
     */
    public Demand getDemandByBlindObject( final Object blindObject );

    public List<Demand> getDemandsByFlavour( final DemandFlavour demandFlavour );

    public ExtantDemands dup();

    @Override
    public String toString();
    
}
