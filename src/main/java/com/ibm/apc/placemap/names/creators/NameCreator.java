/*
 * Serializable factory for type names, either from a given name or as a new name derived from a
 * prefix.
 */
package com.ibm.apc.placemap.names.creators;

import com.ibm.apc.placemap.prim.PrimTypeName;

import java.io.Serializable;

public interface NameCreator <Q extends PrimTypeName<?>> extends Serializable
{
    public Q getName(String suppliedName);
    public Q getNewNameBasedUpon(String prephrase);
}
