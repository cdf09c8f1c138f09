package com.ibm.apc.helpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Static factories for the generic collections used throughout the placement
 * code, so that callers need not repeat the type arguments on the right-hand
 * side of an assignment. Each factory returns the concrete class it creates.
 */
public final class GenericsHelpers {

	// No-one should have a reference to one of these!
	private GenericsHelpers() {
		// static methods only
	}

	public static <E> ArrayList<E> newArrayList() {
		return new ArrayList<E>();
	}

	public static <E> ArrayList<E> newArrayList(int initialCapacity) {
		return new ArrayList<E>(initialCapacity);
	}

	/**
	 * @return a new list holding a copy of the given collection, in its order.
	 */
	public static <E> ArrayList<E> newArrayList(Collection<? extends E> c) {
		return new ArrayList<E>(c);
	}

	/**
	 * @return a new list holding the given elements, in order.
	 */
	public static <E> ArrayList<E> newArrayList(E... elems) {
		return new ArrayList<E>(Arrays.asList(elems));
	}

	public static <K, V> HashMap<K, V> newHashMap() {
		return new HashMap<K, V>();
	}

	/**
	 * @return a copy of the given map; an empty map for <tt>null</tt>.
	 */
	public static <K, V> HashMap<K, V> newHashMap(Map<? extends K, ? extends V> m) {
		return (null == m) ? new HashMap<K, V>() : new HashMap<K, V>(m);
	}

	public static <E> HashSet<E> newHashSet() {
		return new HashSet<E>();
	}

	public static <E> HashSet<E> newHashSet(Collection<? extends E> c) {
		return new HashSet<E>(c);
	}

	public static <E> HashSet<E> newHashSet(E... elems) {
		return new HashSet<E>(Arrays.asList(elems));
	}

	public static <K, V> LinkedHashMap<K, V> newLinkedHashMap() {
		return new LinkedHashMap<K, V>();
	}

	public static <K, V> LinkedHashMap<K, V> newLinkedHashMap(Map<? extends K, ? extends V> m) {
		return new LinkedHashMap<K, V>(m);
	}

	public static <E> LinkedHashSet<E> newLinkedHashSet() {
		return new LinkedHashSet<E>();
	}

	public static <E> LinkedHashSet<E> newLinkedHashSet(Collection<? extends E> c) {
		return new LinkedHashSet<E>(c);
	}

	public static <E> LinkedList<E> newLinkedList() {
		return new LinkedList<E>();
	}

	public static <E> Stack<E> newStack() {
		return new Stack<E>();
	}

	public static <K, V> TreeMap<K, V> newTreeMap() {
		return new TreeMap<K, V>();
	}

	public static <K, V> TreeMap<K, V> newTreeMap(Comparator<? super K> comparator) {
		return new TreeMap<K, V>(comparator);
	}

	public static <K, V> TreeMap<K, V> newTreeMap(Map<? extends K, ? extends V> m) {
		return new TreeMap<K, V>(m);
	}

	public static <E> TreeSet<E> newTreeSet() {
		return new TreeSet<E>();
	}

	public static <E> TreeSet<E> newTreeSet(Comparator<? super E> comparator) {
		return new TreeSet<E>(comparator);
	}

	public static <E> Vector<E> newVector(Collection<? extends E> c) {
		return new Vector<E>(c);
	}

	/**
	 * @return a collection that is the concatenation of the given parts, in
	 *         order; more parts may be added to it.
	 */
	public static <E> CollectionJoiner<E> newCollectionJoiner(Collection<? extends E>... parts) {
		return new CollectionJoiner<E>(parts);
	}

	/**
	 * @return a collection holding <tt>m.mungeOneItem(x)</tt> for each x of
	 *         <tt>from</tt>, in the source's order.
	 */
	public static <TO, FROM> CollectionMunger<TO, FROM> newCollectionMunger(
			Collection<? extends FROM> from, CollectionMunger.CollectionMunge<TO, FROM> m) {
		return new CollectionMunger<TO, FROM>(from, m);
	}
}
