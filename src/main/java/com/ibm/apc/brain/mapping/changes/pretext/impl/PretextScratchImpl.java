package com.ibm.apc.brain.mapping.changes.pretext.impl;

import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.names.creators.IDCreator;

/**
 * Scratch Pretext implementation.
 * @see PretextAbstractImpl
 */
public class PretextScratchImpl extends PretextAbstractImpl implements Pretext {
    /** See Serializable */
    private static final long       serialVersionUID  = -7552783442030480176L;

    /** Full class name for this class, used in toString methods. */
    private static final String     fullClassName     = PretextScratchImpl.class.getName();
    /** Shortened class name, to be used in toString methods. */
    private static final String     shortClassName    = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);

    /** The reason for this scratch pretext. */
    private static final String     SCRATCH_REASON  = "SCRATCH";

    /**
     * Constructor for the Scratch pretext.
     * @param idCreator Name schema used to create the PretextID.
     * @see PretextAbstractImpl#PretextAbstractImpl(PretextID, String, String)
     */
    public PretextScratchImpl(final IDCreator idCreator) {
        // The thing is null. Two scratch pretexts therefore never match under
        // comparePretextAndThing, and toString prints "thing=null".
        super(idCreator, SCRATCH_REASON, null);
    }

    /**
     * Constructor for the Scratch pretext using the pretextID from another object for this one.
     * @param pretextID The pretextID for this pretext.
     * @see PretextAbstractImpl#PretextAbstractImpl(PretextID, String, String)
     */
    public PretextScratchImpl(final PretextID pretextID) {
        // The given ID is reused as-is, so changes added here are stamped with that same ID.
        super(pretextID, SCRATCH_REASON, null);
    }

    // ---------------------------------------------- ToStrings --------------------------------------------

    @Override
    public String getShortClassName() {
        // This is the simple class name, "PretextScratchImpl", cut after the last '.'.
        return shortClassName;
    }
}
