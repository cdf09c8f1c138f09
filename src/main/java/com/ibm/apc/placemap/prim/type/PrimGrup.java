/*
 * Serializable singleton type tag with index 2. The private constructor and readResolve keep it to
 * one instance, even after deserialization.
 */
package com.ibm.apc.placemap.prim.type;

public class PrimGrup implements PrimType {

	private static final long serialVersionUID = -6521768154975133030L;

	private PrimGrup() {
		// enforce singleton
	}

	private static final PrimGrup THING = new PrimGrup();

	public static PrimGrup getInstance() {
		return THING;
	}

	@Override
	public int getIndex() {
		return 2;
	}

	/**
	 * Returns the shared instance so deserialized copies still compare equal with ==.
	 */
	private Object readResolve() {
		return THING;
	}

    @Override
    public String toString() {
        return "PrimGrup";
    }
	
}
