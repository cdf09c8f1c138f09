package com.ibm.apc.placemap.changes.pretexts;

import com.ibm.apc.placemap.changes.change.Change;
import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.names.creators.IDCreator;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A Pretexts is a collection of pre-prepared chunks of a problem statement.
 */
public interface Pretexts extends Serializable
{

    /**
     * Duplicator
     */
    public Pretexts dup();

    /**
     * Add all, from other, and into us
     */
    public void addAll(Pretexts other);

    /**
     * Getter
     * 
     * @return the ordered list of Pretexts we represent
     */
    public List<Pretext> getOrderedPretexts();

    /**
     * Iterator
     * @return the iterator over all changes in all pretexts
     */
    public Iterable<Change<?, ?, ?, ?>> getAllChangesInAllPretexts();

    /**
     * Getter
     * 
     * @return the Map from the PretextID to the Pretext.
     */
    public Map<Pretext.PretextID, Pretext> getPretextsByID();

    /**
     * Getter
     *
     * @param pretextID is the pretextID of the Pretext that we want to get
     * @return is the Pretext with the pretextID, or null.
     */
    public Pretext getPretextByID(final Pretext.PretextID pretextID);

    /**
     * Accessor
     * 
     * @return the number of Pretexts we represent
     */
    public int size();

    /**
     * Method to add a Pretext to this list of Pretexts.
     * <P>
     * Will throw an IllegalArgumentException if the pretextID part of the
     * Pretext is not unique within this Pretexts. 
     * <P>
     * Will throw an IllegalArgumentException if the claimed normalisation-ness
     * of the Pretext (isNormalised()) is not consistent with the normalisation
     * -ness of the existing Pretexts.
     */
    public void add(final Pretext pretext);

    /**
     * Clear out the given pretext from the Pretexts we represent
     * 
     * @param pretext the one to remove
     */
    public void removePretext(final Pretext pretext);

    /**
     * Clear out all the pretexts we have
     */
    public void removeAllPretexts();

    /**
     * Normalise all the (non-)Pretexts that we represent, if they are not
     * already normalised. This must use the passed IDCreator object to ensure
     * that ID numbers are unique within this Pretexts for any concrete demands.
     */
    public void normalisePretexts(final IDCreator idCreator);
}
