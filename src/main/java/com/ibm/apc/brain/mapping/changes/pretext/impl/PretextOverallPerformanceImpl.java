package com.ibm.apc.brain.mapping.changes.pretext.impl;

import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.names.creators.IDCreator;

/**
 * Implementation of pretext for overall_performance reasons.
 */
public class PretextOverallPerformanceImpl extends PretextAbstractImpl implements Pretext {

    /** See Serializable */
    private static final long       serialVersionUID  = -2409405361473166119L;

    /** Full class name for this class, used in toString methods. */
    private static final String     fullClassName     = PretextOverallPerformanceImpl.class.getName();
    /** Shortened class name, to be used in toString methods. */
    private static final String     shortClassName    = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);

    /**
     * Constructor for the overall_performance pretext implementation.
     * @param idCreator The name schema to use when creating the name for this type of Pretext object.
     */
    public PretextOverallPerformanceImpl(final IDCreator idCreator) {
        // Each construction through this path builds a new PretextID from idCreator.
        this(new PretextID(idCreator));
    }

    /**
     * Constructor for the overall_performance pretext implementation.
     * Uses the "PERFORMANCE" reason and the "SYSTEM" thing.
     * @param pretextID The pretextID for this object.
     * @see PretextAbstractImpl#PretextAbstractImpl(PretextID, String, String)
     */
    public PretextOverallPerformanceImpl(final PretextID pretextID) {
        // The reason and thing are fixed. Any two performance pretexts therefore match under
        // comparePretextAndThing, whatever their IDs.
        super(pretextID, "PERFORMANCE", "SYSTEM");
    }

    // ---------------------------------------------- ToStrings --------------------------------------------

    @Override
    public String getShortClassName() {
        // This is the simple class name, "PretextOverallPerformanceImpl", cut after the last '.'.
        return shortClassName;
    }

}
