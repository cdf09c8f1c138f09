/*
 * Per-key store that hands out rising integer IDs, skips IDs reported as consumed, and caches type
 * names by key and unique name.
 */
package com.ibm.apc.placemap.impl.names.creators.internals;

import com.ibm.apc.placemap.prim.PrimTypeName;

import java.io.Serializable;

public interface IdCache extends Serializable
{
    public int getNextID(String key);
    public PrimTypeName<?> getName(String key, String uniqueName);
    public void addName(String key, String uniqueName, PrimTypeName<?> name);
    public void idConsumed(String key, int newId);
}
