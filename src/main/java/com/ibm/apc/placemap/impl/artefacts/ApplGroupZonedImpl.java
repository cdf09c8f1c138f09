/*
 * Defines an application group whose members report the transactional type and are ordered by
 * name; copies are made through the superclass copy constructor.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroupTransactional;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.io.Serializable;
import java.util.Comparator;

public class ApplGroupZonedImpl extends ApplGroupAbstractImpl implements ApplGroupTransactional {
	private static final long serialVersionUID = 923123411291878528L;

	/**
	 * Orders applications by the natural ordering of their names, so two applications with equal
	 * names compare as 0; a null name on the left operand throws NullPointerException.
	 */
	private static class AGTransComparator implements Comparator<Appl>, Serializable {
		private static final long serialVersionUID = 918509756241979086L;

		@Override
		public int compare(Appl a1, Appl a2) {
			return a1.getName().compareTo(a2.getName());
		}
	}
	private static final Comparator<Appl> TCOMP = new AGTransComparator();
	
	public ApplGroupZonedImpl(PrimName<PrimGrup> name) {
		super(name);
	}
	
	private ApplGroupZonedImpl(ApplGroupZonedImpl other) {
		super(other);
	}
	
	@Override
	public ApplGroupZonedImpl dup() {
		return new ApplGroupZonedImpl(this);
	}

	@Override
	public Appl.ApplType getType() {
		return Appl.ApplType.TRANSACTIONAL;
	}

	@Override
	public Comparator<Appl> getComparator() {
		return TCOMP;
	}

}
