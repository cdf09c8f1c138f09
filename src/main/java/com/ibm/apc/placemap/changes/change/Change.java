package com.ibm.apc.placemap.changes.change;

import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.names.creators.IDCreator;

import java.io.Serializable;

/**
 * This is the base interface for things that change on the map. Users of the
 * class should downcast to the child types. The class heirarchy looks like this:
 * <ul>
 * <li>Change</li>
 * <li>ApplInstChange
 * <ul>
 * <li>StartApplInstChange</li>
 * <li>StopApplInstChange</li>
 * <li>ApplInstDemandChange</li>
 * </ul>
 * <li>CntrInstChange
 * <ul>
 * <li>StartCntrInstChange</li>
 * <li>StopCntrInstChange</li>
 * <li>CntrInstDemandChange</li>
 * </ul>
 * </ul>
 *
 *
 */
public interface Change<N, O, I, P> extends Serializable {
	/**
	 * This lets you get this change's ID.
	 *
	 * @return the ID
	 */
	public ChangeID getChangeID();

	/**
	 * I want you to be able to get the ID of the Pretext that I was born from.
	 *
	 * @return my pretext's ID
	 */
	public Pretext.PretextID getPretextID();

	/**
	 * This lets you set your pretext's ID.
	 */
	public void setPretextID(Pretext.PretextID idToSet);

	/**
	 * This method will have a unique meaning for each implementation. For
	 * start/stop names for both types, it will be the instance name. For demand
	 * changes, it can be either the appl or cntr instance name, depending on
	 * the actual object.
	 *
	 * @return the name for the object
	 */
	public O getInstanceName();

	/**
	 * This method will have a unique meaning for each implementation. For
	 * start/stop name for both types, it will be the PrimName of the appl or
	 * cntr specifically. For demand changes, it can be either the PrimName of
	 * the appl or cntr, depending on the object.
	 *
	 * @return the name for the object
	 */
	public N getOwningName();

	/**
	 * You get whichever type this change point at is.
	 *
	 * @return this thing's effect
	 */
	public ChangeType getChangeType();

	/**
	 * Performs this change on the given map.
	 *
	 * @param objectOnWhichToGetBothVals
	 *            the place map to change
	 * @return a struct telling whether the change worked, with its result
	 */
	public ChangeReturn<I> performChangeOnMap(PlaceMap objectOnWhichToGetBothVals);

	/**
	 * Undoes this change on the given map.
	 *
	 * @param objectOnWhichToGetBothVals
	 *            the place map to change
	 * @return a struct telling whether the undo worked, with its result
	 */
	public ChangeReturn<P> undoChangeOnMap(PlaceMap objectOnWhichToGetBothVals);

	/**
	 * Every change has a change ID, compared only on its ID number.
	 */
	public static class ChangeID implements Serializable {
		/**
		 * A ChangeID is serialized along with its Change, and changing this value breaks reading
		 * IDs serialized earlier.
		 */
		private static final long serialVersionUID = -81880770561815296L;

		/**
		 * Full class name.
		 */
		private static final String fullClassName = ChangeID.class.getName();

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
		public ChangeID(IDCreator creator) {
			// The number is drawn once and never changes. Uniqueness rests entirely on the
			// creator, so IDs taken from two different creators can share a number and then
			// compare equal.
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
			// This gives, for instance, "{ChangeID id=42}".
			StringBuilder resultStringBuilder = new StringBuilder();
			resultStringBuilder.append("{");
			resultStringBuilder.append(shortClassName).append(" id=").append(id);
			resultStringBuilder.append("}");
			return resultStringBuilder.toString();
		}

		/**
		 * This function compares change IDs, just on their assigned ID number.
		 *
		 * @return <tt>true</tt> if these things have the same ID
		 */
		public boolean equals(Object objectToCompareTo) {
			boolean result = false;

			if (null == objectToCompareTo) {
				result = false;
			} else if (objectToCompareTo == this) {
				result = true;
			} else if (!(objectToCompareTo instanceof ChangeID)) {
				// Any object that is not a ChangeID is unequal, including a PretextID with the
				// same number.
				result = false;
			} else {
				ChangeID changeIDToCompareTo = (ChangeID) objectToCompareTo;

				// Only the number counts here, and the creator it came from plays no part.
				if (this.getID() == changeIDToCompareTo.getID()) {
					result = true;
				} else {
					result = false;
				}
			}

			return result;
		}

		/**
		 * This hashes the thing on its assigned ID number, to match equals.
		 *
		 * @return the hash code
		 */
		public int hashCode() {
			// Hashing on the same number that equals compares keeps equal IDs in the same bucket
			// of a HashMap or HashSet.
			return id;
		}
	}

	/**
	 * The result of performing or undoing a change: whether it worked and the
	 * value it produced.
	 *
	 */
	public static class ChangeReturn<R> {
		/**
		 * The caller is responsible for interpreting what <tt>true</tt> and
		 * <tt>false</tt> mean.
		 */
		public boolean didItWork = false;

		/**
		 * This is the return value and its meaning is determined by the object
		 * implementing the return struct.
		 */
		public R returnVal = null;
	}

	/**
	 * These are the changes that can be performed on the map.
	 *
	 */
	public enum ChangeType {
		START, STOP, DEMAND_CHANGE;
	}
}
