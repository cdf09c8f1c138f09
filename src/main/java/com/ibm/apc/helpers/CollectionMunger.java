package com.ibm.apc.helpers;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A collection holding one munged item for each item of a source collection,
 * in the source's order. Each item is munged once, when the munger is made,
 * so later changes to whatever the munge reads do not show through.
 */
public class CollectionMunger<TO, FROM> extends AbstractCollection<TO> {

	/**
	 * Turns one item of the source collection into one of ours.
	 */
	public interface CollectionMunge<TO, FROM> {
		TO mungeOneItem(FROM item);
	}

	private final ArrayList<TO> items;

	public CollectionMunger(Collection<? extends FROM> from, CollectionMunge<TO, FROM> munge) {
		items = new ArrayList<TO>(from.size());
		for (FROM item : from) {
			items.add(munge.mungeOneItem(item));
		}
	}

	@Override
	public Iterator<TO> iterator() {
		return java.util.Collections.unmodifiableList(items).iterator();
	}

	@Override
	public int size() {
		return items.size();
	}
}
