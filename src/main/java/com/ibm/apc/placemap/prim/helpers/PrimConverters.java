/*
 * Static casts between generic views of name collections, maps and single names: up from PrimType
 * to a specific type T, across from T to U, and down from T to PrimType. Each method casts through
 * a wildcard type so the compiler accepts it, and returns the same object it was given. No element
 * is checked, so a wrong type shows up only later, as a ClassCastException where an element is
 * used as the new type.
 */
package com.ibm.apc.placemap.prim.helpers;

import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimType;

import java.util.Collection;
import java.util.Map;

/**
 * By suppressing unchecked casts, we can have convenience methods which perform
 * type coercion. These are horrible things, but they work.
 */
@SuppressWarnings("unchecked")
public class PrimConverters
{
    /**
     * Private so the class is used only through its static methods.
     */
    private PrimConverters()
    {
        // just stub.
    }
    
    // Convenience methods for converting collections and elements of <PrimType>
    // names and instnames.
    
    public static <T extends PrimType> Map<PrimName<T>,Collection<PrimInstName<T>>>
            upConvertInstNameMap(Map<PrimName<PrimType>,Collection<PrimInstName<PrimType>>> coll)
    {
        // Goes through Map<?,?> because a direct cast between the two parameterized map types does
        // not compile.
        return (Map<PrimName<T>,Collection<PrimInstName<T>>>)(Map<?,?>)coll;
    }
    
    public static <T extends PrimType> Collection<PrimName<T>> upConvertPrimNameCollection(Collection<PrimName<PrimType>> coll)
    {
        // Up-cast: a collection of PrimType names viewed as names of T.
        return (Collection<PrimName<T>>)(Collection<? extends PrimName<?>>)coll;
    }
    
    public static <T extends PrimType, U extends PrimType> Collection<PrimName<U>> crossConvertPrimNameCollection(Collection<PrimName<T>> coll)
    {
        // Cross-cast from names of T to names of U; no relation between T and U is required.
        return (Collection<PrimName<U>>)(Collection<? extends PrimName<?>>)coll;
    }
    
    public static <T extends PrimType> Collection<PrimName<PrimType>> downConvertPrimNameCollection(Collection<PrimName<T>> coll)
    {
        // Down-cast to names of PrimType, for code that takes the general form.
        return (Collection<PrimName<PrimType>>)(Collection<? extends PrimName<?>>)coll;
    }
    
    public static <T extends PrimType> Collection<PrimInstName<T>> upConvertPrimInstNameCollection(Collection<PrimInstName<PrimType>> coll)
    {
        // The same three casts as above, applied to instance-name collections.
        return (Collection<PrimInstName<T>>)(Collection<? extends PrimInstName<?>>)coll;
    }
    
    public static <T extends PrimType, U extends PrimType> Collection<PrimInstName<U>> crossConvertPrimInstNameCollection(Collection<PrimInstName<T>> coll)
    {
        return (Collection<PrimInstName<U>>)(Collection<? extends PrimInstName<?>>)coll;
    }
    
    public static <T extends PrimType> Collection<PrimInstName<PrimType>> downConvertPrimInstNameCollection(Collection<PrimInstName<T>> coll)
    {
        return (Collection<PrimInstName<PrimType>>)(Collection<? extends PrimInstName<?>>)coll;
    }
    
    
    public static <T extends PrimType> PrimName<T> upConvertPrimName(PrimName<PrimType> coll)
    {
        // Single-name forms of the same casts; a null argument comes back as null.
        return (PrimName<T>)(PrimName<? extends PrimType>)coll;
    }
    
    public static <T extends PrimType, U extends PrimType> PrimName<U> crossConvertPrimName(PrimName<T> coll)
    {
        return (PrimName<U>)(PrimName<? extends PrimType>)coll;
    }
    
    public static <T extends PrimType> PrimName<PrimType> downConvertPrimName(PrimName<T> coll)
    {
        return (PrimName<PrimType>)(PrimName<? extends PrimType>)coll;
    }
    
    public static <T extends PrimType> PrimInstName<T> upConvertPrimInstName(PrimInstName<PrimType> coll)
    {
        // Single instance-name forms, again returning the argument unchanged.
        return (PrimInstName<T>)(PrimInstName<? extends PrimType>)coll;
    }
    
    public static <T extends PrimType, U extends PrimType> PrimInstName<U> crossConvertPrimInstName(PrimInstName<T> coll)
    {
        return (PrimInstName<U>)(PrimInstName<? extends PrimType>)coll;
    }
    
    public static <T extends PrimType> PrimInstName<PrimType> downConvertPrimInstName(PrimInstName<T> coll)
    {
        return (PrimInstName<PrimType>)(PrimInstName<? extends PrimType>)coll;
    }
    
}
