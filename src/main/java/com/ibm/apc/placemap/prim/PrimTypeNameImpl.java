/*
 * Base class for type names that keeps a type, a display name and an integer ID, and packs them
 * into one int hash at construction. Equality, hashing and ordering all rest on that packed value,
 * so the display name plays no part in them.
 */
package com.ibm.apc.placemap.prim;

import com.ibm.apc.placemap.prim.type.PrimType;

import java.text.DecimalFormat;

public abstract class PrimTypeNameImpl<T extends PrimType> implements PrimTypeName<T>
{
    private static final long serialVersionUID = -2748955533492580575L;
    
    private final T primType;
    private final String name;
    private final int id;
    private int hashCode;

    
    protected PrimTypeNameImpl(T primType, String name, int id)
    {
        this.primType = primType;
        this.name = name;
        this.id = id;
        
        int hashCode = 0;
        // Packing puts the instance flag in the sign bit, the type index in bits 25 and up, and
        // the ID in the low bits; for example, a plain name with index 3 and ID 7 gives 3<<25 | 7
        // = 100663303. The parts stay apart only while the ID is below 2^25 and the index is below
        // 64.
        hashCode |= this.isInstName() ? Integer.MIN_VALUE : 0;
        hashCode |= (primType.getIndex() << 25);
        hashCode |= id;
        
        this.hashCode = hashCode;
    }
    
    /**
     * The display name is the prefix plus the formatted ID; for example, prefix "cntr", pattern
     * "000" and ID 7 give "cntr007".
     */
    protected PrimTypeNameImpl(T primType, String inStart, DecimalFormat formatter, int id)
    {
        this(primType, inStart + formatter.format(id), id);
    }
    
    public String dumpInternals()
    {
        return "" + this.id;
    }
    
    public T getPrimType()
    {
        return this.primType;
    }
    
    public String toString()
    {
        return this.name;
    }
    
    public int hashCode()
    {
        return this.hashCode;
    }
    
    public boolean equals(Object thatO)
    {
        boolean retval;
        
        // Any PrimTypeName with the same hash counts as equal, whatever its display name.
        if (thatO instanceof PrimTypeName)
        {
            retval = this.hashCode() == ((PrimTypeName<?>)thatO).hashCode();
        }
        else
        {
            retval = false;
        }
        
        return retval;
    }

    public int compareTo(PrimTypeName<? extends PrimType> that)
    {
        int retval = 0;
        
        if (that == null)
        {
            throw new NullPointerException("No nulls to compareTo().");
        }
        
        if (this == that)
        {
            retval = 0;
        }
        else
        {
            // Instance names carry a negative hash, so they sort before plain names; other
            // PrimTypeName classes raise ClassCastException.
            if (that instanceof PrimTypeNameImpl<?>)
            {
                retval = Integer.compare(this.hashCode(), that.hashCode());
            }
            else
            {
                throw new ClassCastException("Cannot compare this thing.");
            }
        }
        
        return retval;
    }
}
