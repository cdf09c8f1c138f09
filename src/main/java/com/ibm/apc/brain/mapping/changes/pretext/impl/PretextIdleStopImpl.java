package com.ibm.apc.brain.mapping.changes.pretext.impl;

import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.names.creators.IDCreator;

/**
 * Implementation of pretext for idle_stops.
 * Just the "IDLE_STOP" reason with "SYSTEM" as the thing.
 * @see PretextAbstractImpl
 */
public class PretextIdleStopImpl extends PretextAbstractImpl implements Pretext {

    /** See Serializable */
    private static final long       serialVersionUID  = 4973155328740549088L;

    /** Full class name for this class, used in toString methods. */
    private static final String     fullClassName     = PretextIdleStopImpl.class.getName();
    /** Shortened class name, to be used in toString methods. */
    private static final String     shortClassName    = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);

    /**
     * Constructor for the idle_stop pretext implementation.
     * @param idCreator The name schema used to create the PretextID.
     * @see PretextAbstractImpl#PretextAbstractImpl(PretextID, String, String)
     */
    public PretextIdleStopImpl(final IDCreator idCreator) {
        // Each construction through this path builds a new PretextID from idCreator.
        this(new PretextID(idCreator));
    }
    
    /**
     * Constructor for the idle_stop pretext implementation.
     * Uses the "IDLE_STOP" reason and "SYSTEM" thing.
     * @param pretextID The pretextID for this object.
     * @see PretextAbstractImpl#PretextAbstractImpl(PretextID, String, String)
     */
    public PretextIdleStopImpl(final PretextID pretextID) {
        // The reason and thing are fixed. Any two idle-stop pretexts therefore match under
        // comparePretextAndThing, whatever their IDs.
        super(pretextID, "IDLE_STOP", "SYSTEM");
    }

    // ---------------------------------------------- ToStrings --------------------------------------------

    @Override
    public String getShortClassName() {
        // This is the simple class name, "PretextIdleStopImpl", cut after the last '.'.
        return shortClassName;
    }

}
