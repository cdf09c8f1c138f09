/*
 * Wraps an application instance in a sortable object whose equality and hash code come from the
 * wrapped instance. Subclasses supply the sort order through compareTo.
 */
package com.ibm.apc.brain.pinning.helpers;

import com.ibm.apc.placemap.artefacts.ApplInstance;

public abstract class CompareMeAbstract implements Comparable<CompareMeAbstract> {
	
	public final ApplInstance inst;
	
	public CompareMeAbstract(ApplInstance inst) {
		this.inst = inst;
	}
	
	@Override
	public int hashCode() {
		return inst.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		boolean areEq = false;
		if (null == obj || !(obj instanceof CompareMeAbstract)) return areEq;
		if (obj == this) {
			areEq = true;
		} else {
			CompareMeAbstract rhs = (CompareMeAbstract)obj;
			final ApplInstance targetInst = rhs.inst;
			if (this.inst.equals(targetInst)) areEq = true;
		}	
		return areEq;
	}

	@Override
	public String toString() {
		// Prints a placeholder when no instance is wrapped.
		return (null != inst) ? inst.toString() : "<null>";
	}
}
