/*
 * A demand named "RAM" of load-independent flavour. Callers supply only the opaque object, which
 * is passed on to DemandAbstract.
 */
package com.ibm.apc.placemap.impl.demand;

import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.DemandFlavour;

public class
DemandRAM
    extends DemandAbstract
    implements Demand
{
    private static final long serialVersionUID =
      97347856239423947L;
    
    public
    DemandRAM(Object blindObject)
    {
        super("RAM", DemandFlavour.LOAD_INDEPENDENT, blindObject);
    }
}
