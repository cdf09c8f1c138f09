/*
 * A demand named "CPU" of load-dependent flavour. Callers supply only the opaque object, which is
 * passed on to DemandAbstract.
 */
package com.ibm.apc.placemap.impl.demand;

import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.DemandFlavour;

public class
DemandCPU
    extends DemandAbstract
    implements Demand
{
    private static final long serialVersionUID =
      234987235123487623L;
    
    public
    DemandCPU(Object blindObject)
    {
        super("CPU", DemandFlavour.LOAD_DEPENDENT, blindObject);
    }
}
