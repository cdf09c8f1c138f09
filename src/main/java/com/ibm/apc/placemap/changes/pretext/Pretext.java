package com.ibm.apc.placemap.changes.pretext;

import com.ibm.apc.placemap.changes.change.Change;
import com.ibm.apc.placemap.names.creators.IDCreator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * This is the base pretext: a piece of text, related to some thing, that
 * groups a set of changes.
 *
 */

public interface Pretext extends Serializable {
	/**
	 * Each Pretext gets its very own ID.
	 * @return the ID
	 */
	public PretextID getPretextID();

	/**
	 * This lets you get the current size of the pretext set.
	 *
	 * @return the number of pretexts in the set
	 */
	public int size();

	/**
	 * I can provide the changes that have been included in this pretext, in the
	 * order that they were added.
	 *
	 * @return an ordered list with the changes from this pretext
	 */
	public List<Change<?, ?, ?, ?>> getOrderedChanges();

	/**
	 * This lets one get the pretext.
	 *
	 * @return the pretext spoken of by this object.
	 */
	public String getPretext();

	/**
	 * As the pretext usually comes equipped with a name of something, whether
	 * it's a collocation or a place or something else, we need to be able to
	 * talk about what it's related to in general terms.
	 * @return the name of the related-to object
	 */
	public String getRelatedThing();

	/**
	 * This compares pretexts. I may equal another pretext if it has the same
	 * pretext as I do and it is for the same Thing.
	 *
	 * @param pretextToCompareTo
	 *            the other pretext to compare WRT pretext and relation
	 * @return <tt>true</tt> if both things are about the same object and have
	 *         the same pretext
	 */
	public boolean comparePretextAndThing(Pretext pretextToCompareTo);

	/**
	 * This adds a new change to this pretext.
	 *
	 * @param newChangeToAdd
	 *            the Change event to add
	 * @return <tt>true</tt> if this Change was applied
	 */
	public boolean addChange(Change<?, ?, ?, ?> newChangeToAdd);

	/**
	 * This has the pretext remove <em>all</em> of the changes.
	 */
	public void removeAllChanges();

	/**
	 * This has this pretext remove the given change.
	 *
	 * @param changeToRemove
	 *            the change to remove
	 * @return <tt>true</tt> if the change was removed
	 */
	public boolean removeChange(Change<?, ?, ?, ?> changeToRemove);

	/**
	 * Here, I replace an existing change with the one you provide, if I can
	 * find the existing one.
	 *
	 * @param changeToRemove
	 *            the old change
	 * @param changeToAdd
	 *            the change to add
	 * @return <tt>true</tt> if old change found and replaced
	 */
	public boolean replaceChange(Change<?, ?, ?, ?> changeToRemove, Change<?, ?, ?, ?> changeToAdd);

	/**
	 * This lets me add an entire set of changes to me.
	 *
	 * @param changesToApply
	 *            a list of changes to apply
	 * @return <tt>true</tt> if any of these changes were applied
	 */
	public boolean addAllChanges(Collection<? extends Change<?, ?, ?, ?>> changesToApply);

	/**
	 * Every pretext has a pretext ID, compared only on its ID number.
	 */
	public static class PretextID implements Serializable {
		/**
		 * A PretextID is serialized inside its Pretext and is also held by each Change, so keep
		 * this value fixed to read IDs serialized earlier.
		 */
		private static final long serialVersionUID = -131183210708675864L;

		/**
		 * Full class name.
		 */
		private static final String fullClassName = PretextID.class.getName();

		/**
		 * Short class name.
		 */
		private static final String shortClassName = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);

		/**
		 * Actual ID.
		 */
		private final int id;

		/**
		 * This ID just gets auto-number from whatever creator we're handed.
		 */
		public PretextID(IDCreator creator) {
			// The number is drawn once from the creator and is final afterwards. Two creators
			// handing out the same number yield PretextIDs that compare equal.
			id = creator.getNextID();
		}

		/**
		 * This just returns the ID.
		 *
		 * @return the actual ID nubber that got assigned this value
		 */
		public int getID() {
			return id;
		}

		/**
		 * This converts the thing to a string.
		 *
		 * @return this ID as a string
		 */
		public String toString() {
			// This gives, for instance, "{PretextID id=7}".
			StringBuilder resultStringBuilder = new StringBuilder();
			resultStringBuilder.append("{");
			resultStringBuilder.append(shortClassName).append(" id=").append(id);
			resultStringBuilder.append("}");
			return resultStringBuilder.toString();
		}

		/**
		 * This function compares pretext IDs, just on their assigned ID number.
		 *
		 * @return <tt>true</tt> if these things have the same ID
		 */
		public boolean equals(Object objectToCompareTo) {
			boolean result = false;

			if (null == objectToCompareTo) {	
				result = false;
			} else if (objectToCompareTo == this) {
				result = true;
			} else if (!(objectToCompareTo instanceof PretextID)) {
				// A ChangeID with the same number is never equal to a PretextID, since the
				// instanceof test rejects it.
				result = false;
			} else {
				PretextID PretextIDToCompareTo = (PretextID) objectToCompareTo;

				// Equality rests only on the number, which matches hashCode below.
				if (this.getID() == PretextIDToCompareTo.getID()) {
					result = true;
				} else {
					result = false;
				}
			}

			return result;
		}

		/**
		 * This hashes the ID, consistently with equals.
		 *
		 * @return the hash code of this ID
		 */
		public int hashCode() {
			// The raw number serves as the hash, so equal IDs always hash alike.
			return id;
		}
	}
}
