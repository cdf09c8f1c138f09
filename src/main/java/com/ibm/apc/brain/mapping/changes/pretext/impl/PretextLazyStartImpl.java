package com.ibm.apc.brain.mapping.changes.pretext.impl;

import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.names.creators.IDCreator;

/**
 * Implementation of pretext for lazy_starts.
 * Just the "LAZY_START" reason with "SYSTEM" as the thing.
 * @see PretextAbstractImpl
 */
public class PretextLazyStartImpl extends PretextAbstractImpl implements Pretext {

    /** See Serializable */
    private static final long       serialVersionUID  = 4059841117679894656L;

    /** Full class name for this class, used in toString methods. */
    private static final String     fullClassName     = PretextLazyStartImpl.class.getName();
    /** Shortened class name, to be used in toString methods. */
    private static final String     shortClassName    = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);

    /**
     * Constructor for the lazy_start pretext implementation.
     * @param idCreator The name schema used to create the PretextID.
     * @see PretextAbstractImpl#PretextAbstractImpl(PretextID, String, String)
     */
    public PretextLazyStartImpl(final IDCreator idCreator) {
        // Each construction through this path builds a new PretextID from idCreator.
        this(new PretextID(idCreator));
    }

    /**
     * Constructor for the lazy_start pretext implementation.
     * Uses the "LAZY_START" reason and "SYSTEM" thing.
     * @param pretextID The pretextID for this object.
     * @see PretextAbstractImpl#PretextAbstractImpl(PretextID, String, String)
     */
    public PretextLazyStartImpl(final PretextID pretextID) {
        // The reason and thing are fixed. Any two lazy-start pretexts therefore match under
        // comparePretextAndThing, whatever their IDs.
        super(pretextID, "LAZY_START", "SYSTEM");
    }

    // ---------------------------------------------- ToStrings --------------------------------------------

    @Override
    public String getShortClassName() {
       // This is the simple class name, "PretextLazyStartImpl", cut after the last '.'.
       return shortClassName;
    }


}
