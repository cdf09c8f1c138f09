package com.ibm.apc.helpers;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A collection that is the concatenation of several parts, in the order they
 * were given or added, duplicates kept. The parts are linked, not copied.
 */
public class CollectionJoiner<E> extends AbstractCollection<E> {

	private final LinkedList<Collection<? extends E>> parts = new LinkedList<Collection<? extends E>>();

	/**
	 * The tail part that {@link #add(Object)} appends to.
	 */
	private Collection<E> ownItems = null;

	public CollectionJoiner(Collection<? extends E>... parts) {
		for (Collection<? extends E> part : parts) {
			addAll(part);
		}
	}

	@Override
	public boolean add(E item) {
		if (null == ownItems) {
			ownItems = new LinkedList<E>();
			parts.add(ownItems);
		}
		return ownItems.add(item);
	}

	/**
	 * Join the given collection on to the end of this one; a <tt>null</tt>
	 * collection is taken to be empty.
	 */
	@Override
	public boolean addAll(Collection<? extends E> part) {
		if (null == part || part.isEmpty()) {
			return false;
		}
		parts.add(part);
		ownItems = null;
		return true;
	}

	@Override
	public Iterator<E> iterator() {
		return new Iterator<E>() {
			private final Iterator<Collection<? extends E>> partIter = parts.iterator();
			private Iterator<? extends E> current = null;

			public boolean hasNext() {
				while ((null == current || !current.hasNext()) && partIter.hasNext()) {
					current = partIter.next().iterator();
				}
				return null != current && current.hasNext();
			}

			public E next() {
				if (!hasNext()) {
					throw new java.util.NoSuchElementException();
				}
				return current.next();
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public int size() {
		int size = 0;
		for (Collection<? extends E> part : parts) {
			size += part.size();
		}
		return size;
	}
}
