package com.ibm.apc.brain.mapping.changes.pretext.impl;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.helpers.PrintUtils;
import com.ibm.apc.placemap.changes.change.Change;
import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.names.creators.IDCreator;

import java.util.Collection;
import java.util.List;

/**
 * Standard implementation of Pretext API.
 */
abstract public class PretextAbstractImpl implements Pretext {

    /** See Serializable */
    private static final long   serialVersionUID = 7674527591608228814L;

    /** List of Changes inheriting from this object. */
    final List<Change<?, ?, ?, ?>> changes = GenericsHelpers.newArrayList();
    
    /** The ID for this Pretext object. */
    final PretextID             pretextID;

    /** What is this pretext object for? */
    final String                reason;
    
    /** What prim is this pretext object for? */
    final String                thing;


    /**
     * Constructor for making a Pretext object. A Pretext object describes why a Change was chosen for a solution.
     * @param id The ID for this Pretext object.
     * @param reason The reason a list of Changes are being set forward, e.g. "lazy-start".
     * @param thing A description of what is behind this Pretext being created.
     */
    public PretextAbstractImpl(final Pretext.PretextID id, final String reason, final String thing) {
        // Values are stored as given with no null checks. Scratch pretexts pass a null thing, and
        // comparePretextAndThing allows for that.
        this.pretextID = id;
        this.reason = reason;
        this.thing = thing;
    }
    
    /**
     * Constructor for making a Pretext object.
     * @param idCreator Name schema idCreator used for making the pretextID for this pretext.
     * @param reason The reason a list of Changes are being set forward, e.g. "lazy-start".
     * @param thing A description of what is behind this Pretext being created.
     * @see PretextAbstractImpl#PretextAbstractImpl(PretextID, String, String)
     */
    public PretextAbstractImpl(final IDCreator idCreator, final String reason, final String thing) {
        this(new PretextID(idCreator), reason, thing);
    }


    // ----------------------------------------- Utility Methods ------------------------------------------

    @Override
    public boolean addChange(final Change<?, ?, ?, ?> change) {
        final boolean b = this.changes.add(change);
        // The change's pretext ID is overwritten only when the list accepts the add. This keeps
        // every stored change pointing at this pretext.
        if (b) change.setPretextID(this.getPretextID()); // make sure the pretextID for the change matches the pretext
        return b;
    }

    @Override
    public void removeAllChanges() {
        this.changes.clear();
    }

    @Override
    public boolean removeChange(final Change<?, ?, ?, ?> change) {
        // This relies on the list's equality-based remove, which removes only the first equal
        // element. replaceChange matches on change ID instead.
        return this.changes.remove(change);
    }

    @Override
    public boolean replaceChange(final Change<?, ?, ?, ?> changeToReplace, final Change<?, ?, ?, ?> newChange) {
        boolean ret = false;
        for (int changeIndex = 0; changeIndex < this.changes.size(); changeIndex++) {
            // Matching is by change ID, not equals. Only the first match is replaced. If nothing
            // matches, newChange is not added and the method returns false.
            if (this.changes.get(changeIndex).getChangeID().equals(
                    changeToReplace.getChangeID())) {
                this.changes.set(changeIndex, newChange);
                // The replacement gets this pretext's ID, as addChange does.
                newChange.setPretextID(this.getPretextID()); // make sure the pretextID matches the pretext that it is being added to
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    @Override
    public boolean addAllChanges(final Collection<? extends Change<?, ?, ?, ?>> changeList) {
        boolean allGood = true;
        for (final Change<?, ?, ?, ?> change : changeList)
            if (!this.addChange(change)) allGood = false;
        return allGood;
    }

    @Override
    public int size() {
        return this.changes.size();
    }


    // ---------------------------------------------- Getters ---------------------------------------------

    @Override
    public List<Change<?, ?, ?, ?>> getOrderedChanges() {
        // This returns the live backing list, not a copy. Changes added through it bypass the
        // pretext ID stamping done by addChange.
        return this.changes;
    }

    public String getPretext() {
        return this.reason;
    }
    
    public String getRelatedThing() {
        return this.thing;
    }

    @Override
    public PretextID getPretextID() {
        return this.pretextID;
    }

    
    // ---------------------------------------------- Comparisons ------------------------------------------

    @Override
    public boolean comparePretextAndThing(final Pretext other) {
        boolean equals = false; // false by default
        
        String pretext = this.getPretext();
        // Nulls are replaced with side-specific placeholders, so a null on both sides does not
        // count as a match. For example, two scratch pretexts, each with a null thing, compare
        // unequal.
        if (null == pretext) pretext = "FAKE_PRETEXT_THIS";
        
        String otherPretext = other.getPretext();
        if (null == otherPretext) otherPretext = "FAKE_PRETEXT_THAT";

        // Things are compared only once the reasons match.
        if (pretext.equals(otherPretext)) {
            String thing = this.getRelatedThing();
            if (null == thing) thing = "FAKE_THING_THIS";
            
            String otherThing = other.getRelatedThing();
            if (null == otherThing) otherThing = "FAKE_THING_THAT";
               
            if (thing.equals(otherThing)) equals = true;
        }
        return equals;
    }

    // ---------------------------------------------- ToStrings --------------------------------------------
    
    /**
     * Abstract method that subclasses must implement to output only their class.
     * @return The shortened class name. (i.e. everything except the package)
     */
    public abstract String getShortClassName();
    
    
    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        // Null reason or thing values are printed as "null".
        buf.append("{"+this.getShortClassName() + " id=" + this.getPretextID().getID() + " reason=" + this.getPretext() + " thing=" + this.getRelatedThing() + " ");
        PrintUtils.print(buf, this.changes, "changes("+this.changes.size()+")", "    ", 2);
        buf.append("}");

        return buf.toString();
    }


}
