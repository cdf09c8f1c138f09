/*
 * Holds one prim instance: its instance name, prim name, containing container instance name and
 * demand values, plus mutable pin state, an opaque attached object and an input-map flag.
 * getDemand and setDemand forward to the Demands object handed to the constructor, so anyone else
 * holding that object sees the same values. Two instances are equal when their prim types are the
 * same object and their prim names and instance names are equal. hashCode and toString use only
 * the instance name.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.placemap.artefacts.PrimInstance;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimType;

public abstract class
PrimInstanceAbstractImpl<T extends PrimType>
    implements PrimInstance<T>
{
    private static final long serialVersionUID =
      -6073097479653723490L;
    
    /**
     * Opaque value that callers attach. This class only stores and returns it.
     */
    private Object blindObject = null;
    
    private final PrimInstName<T>       primInstName;
    private final PrimName<T>           primName;
    private final PrimInstName<PrimCntr> cntrInstName;
    private final Demands			    demands;    
    /**
     * A null value means "not pinned". isPinned tests exactly this, so pin(null) has the same
     * effect as unPin.
     */
    private PrimInstName<PrimCntr>       pinnedToCntrInst = null;
    /**
     * Only stored and returned here. Nothing in this class reads it.
     */
    private boolean					wasInInputMap = false;


    public
    PrimInstanceAbstractImpl(final PrimInstName<T>  primInstName,
                             final PrimName<T>      primName,
                             final PrimInstName<PrimCntr> cntrInstName,
                             final Demands          demands)
    {
        this.primInstName =  primInstName;
        this.primName =  primName;
        this.cntrInstName = cntrInstName;
        this.demands =       demands;
    }
    
    public Object getBlindObject() {
    	return this.blindObject;
    }
    
    public void setBlindObject(Object o) {
    	this.blindObject = o;
    }

    public PrimInstName<T> getInstName() { return this.primInstName; }
    public PrimName<T>     getPrimName() { return this.primName;     }
    
    public PrimInstName<PrimCntr>
    getContainingInstName() { return this.cntrInstName; }

    public Demands          getDemands() { return this.demands; }
    public float   getDemand(Demand demand) {
                        // Forwards to the shared Demands. A null demands argument in the
                        // constructor would make this throw a NullPointerException.
                        return this.demands.getDemand(demand); }

    public void    setDemand(Demand demand,
                             float  value) {
                        this.demands.setDemand(demand, value); }

    public boolean
    isPinned()
    {
        return (null != this.pinnedToCntrInst);
    }

    public PrimInstName<PrimCntr>
    pinnedToWhat() { return this.pinnedToCntrInst; }

    public void  pin(PrimInstName<PrimCntr> cntrName) {
        this.pinnedToCntrInst = cntrName; }

    public void   unPin() { this.pinnedToCntrInst = null; }
  
	public boolean wasInInputMap() { return this.wasInInputMap; }
  
	public void setWasInInputMap(boolean b) { this.wasInInputMap = b; }
  
    //-----------------------------------------------------------------------
    // Object methods.

    @SuppressWarnings({ 
    	"unchecked" // cast of PrimInstanceAbstractImpl<PrimType>
    })
    public boolean
    equals(Object obj)
    {
        boolean isEqual = false;

        if (null != obj) {
            if (obj == this) {
                isEqual = true;
            } else if (obj instanceof PrimInstanceAbstractImpl){
                // The type parameter is erased at run time, so the instanceof test accepts any
                // subclass whatever its T. The cast is only used to reach getPrimName and
                // getInstName.
                PrimInstanceAbstractImpl<PrimType> candidate =
                    (PrimInstanceAbstractImpl<PrimType>) obj;
                
                PrimType myPrimType = this.getPrimName().getPrimType();
                PrimType cdPrimType = candidate.getPrimName().getPrimType();
                
                // Reference comparison, so two prim type objects that are equal but distinct make
                // the instances unequal.
                boolean primEquality = (myPrimType == cdPrimType);
                primEquality &= this.getPrimName().equals(candidate.getPrimName());
                
                boolean nameEquality = this.getInstName().equals(
                					candidate.getInstName());

                isEqual = primEquality && nameEquality;
            }
        }

        return isEqual;
    }

    public int
    hashCode()
    {
        // Hashing only the instance name stays consistent with equals, because any two equal
        // instances have equal instance names.
        return this.getInstName().hashCode();
    }

    public String
    toString()
    {
        return this.getInstName().toString();
    }
}
