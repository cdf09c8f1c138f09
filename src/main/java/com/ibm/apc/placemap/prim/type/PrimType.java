/*
 * Serializable primitive type whose implementations each report a fixed integer index.
 */
package com.ibm.apc.placemap.prim.type;

import java.io.Serializable;

public interface PrimType extends Serializable {

	public int getIndex();
}
