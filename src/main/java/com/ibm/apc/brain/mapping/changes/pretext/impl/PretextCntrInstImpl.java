package com.ibm.apc.brain.mapping.changes.pretext.impl;

import com.ibm.apc.placemap.changes.pretext.PretextCntrInst;
import com.ibm.apc.placemap.names.creators.IDCreator;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

/**
 * Standard implementation of default_type PretextCntrInst API.
 * @see PretextAbstractImpl
 */
public class PretextCntrInstImpl extends PretextAbstractImpl implements PretextCntrInst {
    /** See Serializable */
    private static final long       serialVersionUID  = -2653328642313814945L;
    
    /** Full class name for this class, used in toString methods. */
    private static final String     fullClassName     = PretextCntrInstImpl.class.getName();
    /** Shortened class name, to be used in toString methods. */
    private static final String     shortClassName    = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
    
    /** The CntrInst name associated with the Changes in this object. */
    private final PrimInstName<PrimCntr>  cntrInstName;

    /**
     * Constructor for the default_type PretextCntrInst implemenatation.
     * @param idCreator Name schema used to create the PretextID.
     * @param reason The reason a list of Changes are being set forward, e.g. "lazy-start".
     * @param cntrInstName The CntrInst name associated with this pretext object.
     * @see PretextAbstractImpl#PretextAbstractImpl(PretextID, String, String)
     */
    public PretextCntrInstImpl(final IDCreator idCreator, final String reason, final PrimInstName<PrimCntr> cntrInstName) {
        // Each construction through this path builds a new PretextID from idCreator.
        this(new PretextID(idCreator), reason, cntrInstName);
    }

    /**
     * Constructor for the default_type PretextCntrInst implemenatation.
     * @param pretextID The pretextID for this object.
     * @param reason The reason a list of Changes are being set forward, e.g., "lazy-start".
     * @param cntrInstName The CntrInst name associated with this pretext object.
     * @see PretextAbstractImpl#PretextAbstractImpl(PretextID, String, String)
     */
    public PretextCntrInstImpl(final PretextID pretextID, final String reason, final PrimInstName<PrimCntr> cntrInstName) {
        // The thing passed to the superclass is the instance name's toString.
        // comparePretextAndThing therefore matches on the reason plus that string form.
        // cntrInstName must be non-null, because toString is called on it before it is stored.
        super(pretextID, reason, cntrInstName.toString());
        this.cntrInstName = cntrInstName;
    }

    
    // ----------------------------------------- Getters and Setters --------------------------------------

    @Override
    public PrimInstName<PrimCntr> getOwningName() {
        return this.cntrInstName;
    }

    // ---------------------------------------------- ToStrings --------------------------------------------

    @Override
    public String getShortClassName() {
        // This is the name after the last '.', e.g.
        // "com.ibm.apc.brain.mapping.changes.pretext.impl.PretextCntrInstImpl" gives
        // "PretextCntrInstImpl".
        return shortClassName;
    }

}
