package com.ibm.apc.helpers;

import java.util.Collection;

import com.ibm.apc.placemap.basics.PlaceConstants;

/**
 * Static helpers for the dumps and <tt>toString()</tt>s of the placement code.
 */
public final class PrintUtils {

	// No-one should have a reference to one of these!
	private PrintUtils() {
		// static methods only
	}

	/**
	 * @return the newline to use in output meant for people and machines.
	 */
	public static String getNewline() {
		return PlaceConstants.NEWLINE;
	}

	/**
	 * @return <tt>name=[v0, v1, ...]</tt>
	 */
	public static String print(String name, float[] values) {
		return name + "=" + java.util.Arrays.toString(values);
	}

	/**
	 * Append the title, then each item's <tt>toString()</tt> on a line of its
	 * own; every line of an item is prefixed by the indent, <tt>depth</tt>
	 * times.
	 */
	public static StringBuffer print(StringBuffer buf, Collection<?> items, String title, String indent, int depth) {
		StringBuffer prefix = new StringBuffer(getNewline());
		for (int i = 0; i < depth; i++) {
			prefix.append(indent);
		}
		buf.append(title);
		for (Object item : items) {
			buf.append(prefix).append(String.valueOf(item).replace(getNewline(), prefix));
		}
		return buf.append(getNewline());
	}
}
