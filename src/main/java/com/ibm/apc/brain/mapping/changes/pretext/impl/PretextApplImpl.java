package com.ibm.apc.brain.mapping.changes.pretext.impl;

import com.ibm.apc.placemap.changes.pretext.PretextAppl;
import com.ibm.apc.placemap.names.creators.IDCreator;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;

/**
 * Standard implementation of default_type PretextAppl API.
 * @see PretextAbstractImpl
 */
public class PretextApplImpl extends PretextAbstractImpl implements PretextAppl {
    /** See Serializable */
    private static final long       serialVersionUID  = 4740430919457433197L;
    
    /** Full class name for this class, used in toString methods. */
    private static final String     fullClassName     = PretextApplImpl.class.getName();
    /** Shortened class name, to be used in toString methods. */
    private static final String     shortClassName    = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
    
    /** The Appl name associated with the Changes in this object. */
    private final PrimName<PrimAppl>   applName;

    /**
     * Constructor for the default_type PretextAppl implemenatation.
     * @param idCreator Name schema used to create the PretextID.
     * @param reason The reason a list of Changes are being set forward, e.g. "lazy-start".
     * @param applName The Appl name for this Pretext object.
     * @see PretextAbstractImpl#PretextAbstractImpl(PretextID, String, String)
     */
    public PretextApplImpl(final IDCreator idCreator, final String reason, final PrimName<PrimAppl> applName) {
        // Each construction through this path builds a new PretextID from idCreator.
        this(new PretextID(idCreator), reason, applName);
    }

    /**
     * Constructor for the default_type PretextAppl implemenatation.
     * @param pretextID The pretextID for this object.
     * @param reason The reason a list of Changes are being set forward, e.g. "lazy-start".
     * @param applName The Appl name for this Pretext object.
     * @see PretextAbstractImpl#PretextAbstractImpl(PretextID, String, String)
     */
    public PretextApplImpl(final PretextID pretextID, final String reason, final PrimName<PrimAppl> applName) {
        // The thing passed to the superclass is the name's toString. comparePretextAndThing
        // therefore matches on the reason plus that string form. applName must be non-null,
        // because toString is called on it before it is stored.
        super(pretextID, reason, applName.toString());
        this.applName = applName;
    }

    
    // ----------------------------------------- Getters and Setters --------------------------------------

    @Override
    public PrimName<PrimAppl> getOwningName() {
        return this.applName;
    }

    // ---------------------------------------------- ToStrings --------------------------------------------

    @Override
    public String getShortClassName() {
        // This is the name after the last '.', e.g.
        // "com.ibm.apc.brain.mapping.changes.pretext.impl.PretextApplImpl" gives
        // "PretextApplImpl".
        return shortClassName;
    }

}
