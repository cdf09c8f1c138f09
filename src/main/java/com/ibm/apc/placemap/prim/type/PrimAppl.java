/*
 * Serializable singleton type tag with index 0. The private constructor and readResolve keep it to
 * one instance, even after deserialization.
 */
package com.ibm.apc.placemap.prim.type;

public class PrimAppl implements PrimType {

	private static final long serialVersionUID = 418918893793558019L;

	private PrimAppl() {
		// enforce singleton
	}

	private static final PrimAppl THING = new PrimAppl();

	public static PrimAppl getInstance() {
		return THING;
	}

	@Override
	public int getIndex() {
		return 0;
	}

	/**
	 * Returns the shared instance so deserialized copies still compare equal with ==.
	 */
	private Object readResolve() {
		return THING;
	}
	
	@Override
	public String toString() {
	    return "PrimAppl";
	}

}
