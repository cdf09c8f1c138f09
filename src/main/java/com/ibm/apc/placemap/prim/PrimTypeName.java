/*
 * Serializable, comparable name bound to a primitive type that reports whether it names an
 * instance and can dump its internals as text.
 */
package com.ibm.apc.placemap.prim;

import com.ibm.apc.placemap.prim.type.PrimType;

import java.io.Serializable;

public interface PrimTypeName<T extends PrimType> extends Serializable, Comparable<PrimTypeName<? extends PrimType>>
{
    public T getPrimType();
    public boolean isInstName();
    public String dumpInternals();
}
