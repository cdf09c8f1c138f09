/*
 * Serializable singleton type tag with index 1. The private constructor and readResolve keep it to
 * one instance, even after deserialization.
 */
package com.ibm.apc.placemap.prim.type;

public class PrimCntr implements PrimType {

	private static final long serialVersionUID = 657430778317428755L;

	private PrimCntr() {
		// enforce singleton
	}

	private static final PrimCntr THING = new PrimCntr();

	public static PrimCntr getInstance() {
		return THING;
	}

	@Override
	public int getIndex() {
		return 1;
	}

	/**
	 * Returns the shared instance so deserialized copies still compare equal with ==.
	 */
	private Object readResolve() {
		return THING;
	}

	@Override
    public String toString() {
        return "PrimCntr";
    }
	    
}
