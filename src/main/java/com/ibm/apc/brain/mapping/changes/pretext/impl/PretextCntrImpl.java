package com.ibm.apc.brain.mapping.changes.pretext.impl;

import com.ibm.apc.placemap.changes.pretext.PretextCntr;
import com.ibm.apc.placemap.names.creators.IDCreator;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

/**
 * Standard implementation of default_type PretextCntr API.
 * @see PretextAbstractImpl
 */
public class PretextCntrImpl extends PretextAbstractImpl implements PretextCntr {
    /** See Serializable */
    private static final long       serialVersionUID  = 7472488626011389454L;
    
    /** Full class name for this class, used in toString methods. */
    private static final String     fullClassName     = PretextCntrImpl.class.getName();
    /** Shortened class name, to be used in toString methods. */
    private static final String     shortClassName    = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
    
    /** The Cntr name associated with the Changes in this object. */
    private final PrimName<PrimCntr>   cntrName;

    /**
     * Constructor for the default_type PretextCntr implemenatation.
     * @param idCreator Name schema used to create the PretextID.
     * @param reason The reason a list of Changes are being set forward, e.g. "lazy-start".
     * @param cntrName The Cntr name associated with this pretext object.
     * @see PretextAbstractImpl#PretextAbstractImpl(PretextID, String, String)
     */
    public PretextCntrImpl(final IDCreator idCreator, final String reason, final PrimName<PrimCntr> cntrName) {
        // Each construction through this path builds a new PretextID from idCreator.
        this(new PretextID(idCreator), reason, cntrName);
    }

    /**
     * Constructor for the default_type PretextCntr implemenatation.
     * @param pretextID The pretextID for this object.
     * @param reason The reason a list of Changes are being set forward, e.g., "lazy-start".
     * @param cntrName The Cntr name associated with this pretext object.
     * @see PretextAbstractImpl#PretextAbstractImpl(PretextID, String, String)
     */
    public PretextCntrImpl(final PretextID pretextID, final String reason, final PrimName<PrimCntr> cntrName) {
        // The thing passed to the superclass is the name's toString. comparePretextAndThing
        // therefore matches on the reason plus that string form. cntrName must be non-null,
        // because toString is called on it before it is stored.
        super(pretextID, reason, cntrName.toString());
        this.cntrName = cntrName;
    }

    
    // ----------------------------------------- Getters and Setters --------------------------------------

    @Override
    public PrimName<PrimCntr> getOwningName() {
        return this.cntrName;
    }

    // ---------------------------------------------- ToStrings --------------------------------------------

    @Override
    public String getShortClassName() {
        // This is the name after the last '.', e.g.
        // "com.ibm.apc.brain.mapping.changes.pretext.impl.PretextCntrImpl" gives
        // "PretextCntrImpl".
        return shortClassName;
    }

}
