/*
 * Implements the ID and name cache with four hash maps keyed by the same string key, all guarded
 * by the instance lock through synchronized methods. idConsumed records IDs taken outside this
 * cache and the highest such ID. getNextID then steps past those IDs and forgets them once the
 * counter has passed the highest. Name lookups use a separate two-level map from key to unique
 * name to type name.
 */
package com.ibm.apc.placemap.impl.names.creators.internals;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.prim.PrimTypeName;

import java.util.Collection;
import java.util.Map;

public class IdCacheImpl implements IdCache
{
    private static final long serialVersionUID = 349587398573957L;
    /**
     * Last ID handed out per key; an absent key means the next ID is 0.
     */
    private final Map<String, Integer> actualIdCache;
    /**
     * IDs reported through idConsumed that getNextID must skip; cleared for a key once the counter
     * passes the key's entry in maxForbiddenIds.
     */
    private final Map<String, Collection<Integer>> forbiddenIds;
    /**
     * Highest consumed ID per key, kept so getNextID knows when the forbidden set can no longer
     * matter.
     */
    private final Map<String, Integer> maxForbiddenIds;
    private final Map<String, Map<String, PrimTypeName<?>>> actualNameCache;
    
    public IdCacheImpl()
    {
        this.actualIdCache = GenericsHelpers.newHashMap();
        this.forbiddenIds = GenericsHelpers.newHashMap();
        this.maxForbiddenIds = GenericsHelpers.newHashMap();
        this.actualNameCache = GenericsHelpers.newHashMap();
    }
    
    public synchronized int getNextID(String key)
    {
        Integer startId = actualIdCache.get(key);
        int lastId;
        
        if (null == startId)
        {
            lastId = 0;
        }
        else
        {
            lastId = startId + 1;
        }
        
        // Example: last ID 2, consumed {3,4}, max 4: lastId starts at 3, the loop steps to 5, 5
        // exceeds 4, so both forbidden entries for the key are dropped and 5 is returned.
        Integer maxForbiddenId = maxForbiddenIds.get(key);
        if (null != maxForbiddenId)
        {
            int maxId = maxForbiddenId;
            boolean reachedMax = false;
            
            if (lastId > maxId)
            {
                reachedMax = true;
            }
            else
            {
                // Non-null here because idConsumed fills both maps together for a key, and this
                // method removes both together.
                Collection<Integer> curForbiddens = forbiddenIds.get(key);
                
                // skip ids that were already consumed elsewhere
                for (int i = lastId; curForbiddens.contains(i); i++, lastId++)
                {}
                
                if (lastId > maxId)
                {
                    reachedMax = true;
                }
            }
            
            if (reachedMax)
            {
                // Every consumed ID is now below the counter, so later calls for this key skip the
                // check entirely.
                maxForbiddenIds.remove(key);
                forbiddenIds.remove(key);
            }
        }
        
        // Recorded so the next call starts one past this ID.
        actualIdCache.put(key, lastId);
        
        return lastId;
    }
    
    public synchronized PrimTypeName<?> getName(String key, String uniqueName)
    {
        PrimTypeName<?> retval = null;
        
        Map<String, PrimTypeName<?>> namesInKey = actualNameCache.get(key);
        if (null != namesInKey)
        {
            retval = namesInKey.get(uniqueName);
        }
        
        return retval;
    }
    
    /**
     * Creates the inner map on first use of a key; a repeated unique name replaces the earlier
     * entry.
     */
    public synchronized void addName(String key, String uniqueName, PrimTypeName<?> name)
    {
        Map<String, PrimTypeName<?>> namesInKey = actualNameCache.get(key);
        
        if (null == namesInKey)
        {
            namesInKey = GenericsHelpers.newHashMap();
            actualNameCache.put(key, namesInKey);
        }
        
        namesInKey.put(uniqueName, name);
    }
    
    public synchronized void idConsumed(String key, int newId)
    {
        Collection<Integer> consumedIds = forbiddenIds.get(key);
        
        if (null == consumedIds)
        {
            consumedIds = GenericsHelpers.newHashSet();
            forbiddenIds.put(key, consumedIds);
        }
        
        consumedIds.add(newId);
        
        Integer maxForbiddenId = maxForbiddenIds.get(key);
        // Only raises the stored max, so IDs reported out of order still leave the highest one in
        // place.
        if (null == maxForbiddenId || newId > maxForbiddenId)
        {
            maxForbiddenIds.put(key, newId);
        }
    }
    
}
