/*
 * Wraps one cntr so it can serve as a cntr itself, while adding instance creation and limit
 * lookups that consult the place map. The creation overloads build or accept a cntr instance and
 * always end in the two-argument form, which reports it to the map before returning it. The
 * effective maximum walks from a cntr instance up through its containing instances, keeping the
 * tightest non-negative limit this cntr sets for each. The effective minimum reads only the named
 * instance's own limit. All other members forward straight to the wrapped cntr.
 */
package com.ibm.apc.brain.mapping.container;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.impl.artefacts.CntrInstanceFactory;
import com.ibm.apc.placemap.names.creators.NameCreators;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

public class CntrWrapperImpl implements CntrWrapper {

    private static final long serialVersionUID = -613966680105364084L;

    /**
     * The wrapped cntr; every delegating method, plus identity and text, reads from it.
     */
    private final Cntr cntr;

    public CntrWrapperImpl(Cntr cntr) {
        this.cntr = cntr;
    }

    @Override
    public Cntr getInside() {
        return cntr;
    }

    /**
     * Builds a new instance of the wrapped cntr from the name creators and the given instance via
     * the factory, then registers it with the map.
     */
    public CntrInstance createInstInCntrInst(NameCreators nameCreators,
                                             PlaceMapInside inside,
                                             CntrInstance thisInst) {
        CntrInstance cntrInstInst = CntrInstanceFactory.createCntrInstance(nameCreators,
                                                                           this.getInside(),
                                                                           thisInst);
        return this.createInstInCntrInst(inside, cntrInstInst);
    }

    /**
     * Same as above, but the factory gets an explicit instance name instead of name creators.
     */
    public CntrInstance createInstInCntrInst(PlaceMapInside inside,
                                             PrimInstName<PrimCntr> thisInstName,
                                             CntrInstance thisCntrInstChild) {
        CntrInstance cntrInstInst = CntrInstanceFactory.createCntrInstance(thisInstName,
                                                                           this.getInside(),
                                                                           thisCntrInstChild);
        return this.createInstInCntrInst(inside, cntrInstInst);
    }

    /**
     * Every creation path ends here: the map is told about the instance, and the very object
     * passed in is returned, so callers keep their reference.
     */
    public CntrInstance createInstInCntrInst(PlaceMapInside inside,
                                             CntrInstance thisCntrInstChild) {
        inside.tellAboutCntrInstCreated(thisCntrInstChild);
        return thisCntrInstChild;
    }

    /**
     * Result is the smallest non-negative limit this cntr sets for instName and for each instance
     * containing it; e.g. limits 8, -1, 3 up the chain give 3, and if none is non-negative the
     * result stays Integer.MAX_VALUE.
     */
    public int getEffectiveMaxInstancesAboveCntrInst(PlaceMapInside entity,
                                                     PrimInstName<PrimCntr> instName) {
        int res;
        CntrInstance currCntrInst = entity.getCntrInst(instName);
        res = Integer.MAX_VALUE;
        while (null != currCntrInst) {
            PrimInstName<PrimCntr> currCntrInstName = currCntrInst.getInstName();
            int maxCntrInstancesAboveCntrInst = getMaxInstancesAboveCntrInst(currCntrInstName);
            // Negative limits count as unset and are skipped.
            if (maxCntrInstancesAboveCntrInst >= 0) {
                if (maxCntrInstancesAboveCntrInst < res) {
                    res = maxCntrInstancesAboveCntrInst;
                    // Zero cannot get smaller, so the walk stops early.
                    if (0 == res)
                        break;
                }
            }
            // Move one level up; the walk ends at an instance with no containing name, or when the
            // map returns null for that name.
            PrimInstName<PrimCntr> containingInstName = currCntrInst.getContainingInstName();
            currCntrInst = null;
            if (null != containingInstName) {
                currCntrInst = entity.getCntrInst(containingInstName);
            }
        }
        return res;
    }

    /**
     * Unlike the maximum, no walk up the containment chain is made, and the map argument is not
     * read.
     */
    public int getEffectiveMinInstancesAboveCntrInst(PlaceMapInside inside,
                                                     PrimInstName<PrimCntr> instName) {
        return getMinInstancesAboveCntrInst(instName);
    }

    @Override
    public String toString() {
        return cntr.toString();
    }

    /**
     * Hash and equality both come from the wrapped cntr, so a wrapper hashes like the cntr it
     * holds.
     */
    @Override
    public int hashCode() {
        return cntr.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return cntr.equals(obj);
    }

    /**
     * From here on each method forwards to the wrapped cntr with no added logic, so changes to
     * limits or demands land on the wrapped cntr itself, visible to anyone else holding it.
     */
    public Object getBlindObject() {
        return cntr.getBlindObject();
    }

    public PrimName<PrimCntr> getName() {
        return cntr.getName();
    }

    public float getDemand(Demand demand) {
        return cntr.getDemand(demand);
    }

    public Demands getDemands() {
        return cntr.getDemands();
    }

    public int getMaxInstancesAboveCntrInst(PrimInstName<PrimCntr> cntrInst) {
        return cntr.getMaxInstancesAboveCntrInst(cntrInst);
    }

    public int getMaxInstsInCntr(PrimName<PrimCntr> subCntr) {
        return cntr.getMaxInstsInCntr(subCntr);
    }

    public int getMinInstancesAboveCntrInst(PrimInstName<PrimCntr> cntrInst) {
        return cntr.getMinInstancesAboveCntrInst(cntrInst);
    }

    public OperationalMode getOperationalMode() {
        return cntr.getOperationalMode();
    }

    public void setBlindObject(Object blindObject) {
        cntr.setBlindObject(blindObject);
    }

    public boolean getIsAdministrative() {
        return cntr.getIsAdministrative();
    }

    public boolean getIsDisposable() {
        return cntr.getIsDisposable();
    }

    public void setDemand(Demand demand, float val) {
        cntr.setDemand(demand, val);
    }

    /**
     * Setting a per-instance limit here changes what getEffectiveMaxInstancesAboveCntrInst and
     * getEffectiveMinInstancesAboveCntrInst later read.
     */
    public void setMaxInstancesAboveCntrInst(PrimInstName<PrimCntr> above,
                                             int maxInstsAboveCntrInst) {
        cntr.setMaxInstancesAboveCntrInst(above, maxInstsAboveCntrInst);
    }

    public void setMaxInstsInCntr(PrimName<PrimCntr> subCntr,
                                  int numPossibleInstsInCntr) {
        cntr.setMaxInstsInCntr(subCntr, numPossibleInstsInCntr);
    }

    public void setMinInstancesAboveCntrInst(PrimInstName<PrimCntr> above,
                                             int minInstsAboveCntrInst) {
        cntr.setMinInstancesAboveCntrInst(above, minInstsAboveCntrInst);
    }

    public Demands getOverheads() {
        return cntr.getOverheads();
    }

    public float getOverhead(Demand demand) {
        return cntr.getOverhead(demand);
    }

    public Demands getUnderheads() {
        return cntr.getUnderheads();
    }

    public float getUnderhead(Demand demand) {
        return cntr.getUnderhead(demand);
    }

    public Demands getCapacityFractions() {
        return cntr.getCapacityFractions();
    }

    public float getCapacityFraction(Demand demand) {
        return cntr.getCapacityFraction(demand);
    }

    public Demands getReservationFractions() {
        return cntr.getReservationFractions();
    }

    public float getReservationFraction(Demand demand) {
        return cntr.getReservationFraction(demand);
    }

    public Demands getThresholdFractions() {
        return cntr.getThresholdFractions();
    }

    public float getThresholdFraction(Demand demand) {
        return cntr.getThresholdFraction(demand);
    }

    /**
     * Defaults are stored on the wrapped cntr, not on this wrapper.
     */
    public void setDefaultMaxInstancesAboveCntrInst(int defaultMaxInstancesAboveCntrInst) {
        cntr.setDefaultMaxInstancesAboveCntrInst(defaultMaxInstancesAboveCntrInst);
    }

    public int getDefaultMaxInstancesAboveCntrInst() {
        return cntr.getDefaultMaxInstancesAboveCntrInst();
    }

    public void setDefaultMinInstancesAboveCntrInst(int defaultMinInstancesAboveCntrInst) {
        cntr.setDefaultMinInstancesAboveCntrInst(defaultMinInstancesAboveCntrInst);
    }

    public int getDefaultMinInstancesAboveCntrInst() {
        return cntr.getDefaultMinInstancesAboveCntrInst();
    }

}
