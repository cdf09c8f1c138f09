/*
 * Marker interface for primitive names that are not instance names.
 */
package com.ibm.apc.placemap.prim.name;

import com.ibm.apc.placemap.prim.PrimTypeName;
import com.ibm.apc.placemap.prim.type.PrimType;

public interface PrimName<T extends PrimType> extends PrimTypeName<T> {

}
