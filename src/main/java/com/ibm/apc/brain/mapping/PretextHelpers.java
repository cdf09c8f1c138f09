package com.ibm.apc.brain.mapping;

import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.changes.change.Change;
import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.changes.pretexts.Pretexts;

import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides a number of methods useful when interacting with
 * the objects of the changes package.
 */
public class PretextHelpers {

	// logging
	private static final String fullClassName = PretextHelpers.class.getName();
	/**
	 * Null, so log records from this class carry no source class name.
	 */
	private static final String className = null;
	private static final Logger logger = Logger.getLogger(fullClassName,
			null);

	/**
	 * This class shall not have any instances.
	 */
	private PretextHelpers() {
	}

	/**
	 * Perform all the changes on a {@link PlaceMap} that are contained in
	 * a {@link Pretext}.
	 * 
	 * @param map
	 *            the {@link PlaceMap} to be modified
	 * @param pretext
	 *            the {@link Pretext} to perform
	 * @return <code>true</code> if the {@link Pretext} was performed
	 *         entirely; <code>false</code> else (one of the changes
	 *         impossible). If <code>false</code> is returned,
	 *         you may not be able to undo all changes of the {@link Pretext}
	 *         with {@link #undoAllChangesInPretext(PlaceMap, Pretext)}.
	 * @see #undoAllChangesInPretext(PlaceMap, Pretext)
	 */
	public static boolean doAllChangesInPretext(PlaceMap map, Pretext pretext) {
		// An empty pretext counts as success.
		boolean succeeded = true;
		Change currChange;
		// loop over all the changes, in order, and attempt to perform them!
		for (ListIterator<Change<?,?,?,?>> changeIter = pretext.getOrderedChanges().listIterator(); changeIter
				.hasNext();) {
			currChange = changeIter.next();
			// Stops at the first failing change; changes already performed stay on the map and are
			// not rolled back. Undoing the whole pretext afterwards would also try to undo the
			// changes never performed.
			if (!currChange.performChangeOnMap(map).didItWork) {
				if(logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, className, "doAllChangesInPretext", "Failed to do change: " + currChange + ".");
				}
				succeeded = false;
				break;
			}
		}
		// end iterating over changes
		return succeeded;
	}

	/**
	 * Undo all changes in a {@link Pretext} on a {@link PlaceMap}. This
	 * assumes that the changes have previously been performed on the map and
	 * they shall be removed again.
	 * 
	 * @param map
	 *            the {@link PlaceMap} to be modified
	 * @param pretext
	 *            the {@link Pretext} to undo
	 * @return <code>true</code> if the {@link Pretext} was undone
	 *         entirely; <code>false</code> else (one of the changes
	 *         impossible)
	 * @see #doAllChangesInPretext(PlaceMap, Pretext)
	 */
	public static boolean undoAllChangesInPretext(PlaceMap map, Pretext pretext) {
		boolean succeeded = true;
		Change currChange;
		List<Change<?,?,?,?>> orderedChanges = pretext.getOrderedChanges();
		// loop over all the changes, IN REVERSE ORDER, and attempt to
		// undo them!
		for (ListIterator<Change<?,?,?,?>> changeIter = orderedChanges
				.listIterator(orderedChanges.size()); changeIter
				.hasPrevious();) {
			currChange = changeIter.previous();
			// Stops at the first failure; the earlier changes in the list stay applied.
			if (!currChange.undoChangeOnMap(map).didItWork) {
				if(logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, className, "undoAllChangesInPretext", "Failed to undo change: " + currChange + ".");
				}
				succeeded = false;
				break;
			}
		}
		// end iterating over changes
		return succeeded;
	}

	/**
	 * Perform all the changes on a {@link PlaceMap} that are contained in
	 * several {@link Pretext}s.
	 * 
	 * @param map
	 *            the {@link PlaceMap} to be modified
	 * @param pretexts
	 *            the {@link Pretext}s to perform
	 * @return <code>true</code> if the {@link Pretext}s were performed
	 *         entirely; <code>false</code> else (one of the changes
	 *         impossible)
	 * @see #undoAllChangesInPretexts(PlaceMap, Pretexts)
	 */
	public static boolean doAllChangesInPretexts(PlaceMap map,
			Pretexts pretexts) {
		boolean succeeded = true;
		Pretext currPretext;
		// loop over all the Pretexts, in order
		for (ListIterator<Pretext> pretextIter = pretexts.getOrderedPretexts()
				.listIterator(); pretextIter.hasNext();) {
			currPretext = pretextIter.next();
			// Stops at the first pretext that fails; earlier pretexts and the performed part of
			// the failing one remain applied.
			boolean result = PretextHelpers.doAllChangesInPretext(map,
					currPretext);
			if (!result) {
				if(logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, className, "doAllChangesInPretexts", "Failed to do pretext: " + currPretext + ".");
				}
				succeeded = false;
				break;
			}
		}
		// end iterating over pretexts
		return succeeded;
	}

	/**
	 * Undo all changes in {@link Pretext}s on a {@link PlaceMap}. This
	 * assumes that the changes have previously been performed on the map and
	 * they shall be removed again.
	 * 
	 * @param map
	 *            the {@link PlaceMap} to be modified
	 * @param pretexts
	 *            the {@link Pretext}s to undo
	 * @return <code>true</code> if the {@link Pretext}s were undone
	 *         entirely; <code>false</code> else (one of the changes
	 *         impossible)
	 * @see #doAllChangesInPretexts(PlaceMap, Pretexts)
	 */
	public static boolean undoAllChangesInPretexts(PlaceMap map,
			Pretexts pretexts) {
		boolean succeeded = true;
		Pretext currPretext;
		List<Pretext> orderedPretexts = pretexts.getOrderedPretexts();
		// loop over all the pretexts, IN REVERSE ORDER, and attempt to
		// undo them!
		for (ListIterator<Pretext> pretextIter = orderedPretexts.listIterator(
						orderedPretexts.size()); pretextIter
				.hasPrevious();) {
			currPretext = pretextIter.previous();
			boolean result = PretextHelpers.undoAllChangesInPretext(map,
					currPretext);
			if (!result) {
				if(logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, className, "undoAllChangesInPretexts", "Failed to undo pretext: " + currPretext + ".");
				}
				succeeded = false;
				break;
			}
		}
		// end iterating over pretexts
		return succeeded;
	}
}
