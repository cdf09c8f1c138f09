/*
 * Keeps, for the minmax slewing check, how many instances each appl needs to start (positive
 * count) or stop (negative count), both against minmax BLCIs and overall, and the same per cntr
 * for each cntr instance above it; only nonzero counts are stored. setMap rebuilds every table
 * from the map. After that, the about-to callbacks drop the affected appl's or cntr's entries and
 * the has-been callbacks recompute them through the map's howManyNeeded queries. Boolean summary
 * flags and the returned appl and cntr lists are caches where null means stale, and the public
 * queries rebuild them on demand. Nothing is recorded unless the map's SLEW config value is true.
 */
package com.ibm.apc.brain.subscriber.impls;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.subscriber.ApplSubscriber;
import com.ibm.apc.brain.subscriber.CntrSubscriber;
import com.ibm.apc.brain.subscriber.Subscriber;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Track the target for appls and cntrs and whether they need slewing or not for minmax 
 */
public class ApplsAndCntrsForSlewing
implements
Subscriber,
ApplSubscriber,
CntrSubscriber {

    /**
     * Returned unchanged by getSubsName.
     */
    protected final String name;
    /**
     * Source of every count; replaced only through setMap, which rebuilds all tables when a
     * different map object is passed.
     */
    protected PlaceMapInside map;
    
    // minmax and minmax above
    private final Map<PrimName<PrimAppl>, Integer> slewForMinMaxBLCIs = GenericsHelpers.newLinkedHashMap();
    /**
     * Outer key is the cntr, inner key the cntr instance, value the count needed above that
     * instance; an inner map can stay behind empty after cntrBeforeHelper clears it.
     */
    private final Map<PrimName<PrimCntr>,Map<PrimInstName<PrimCntr>, Integer>> slewForMinMaxAboveCntrInst = 
        GenericsHelpers.newLinkedHashMap();
    
    /**
     * Per-appl count from howManyNeededForMinMaxOverall; like slewForMinMaxBLCIs it holds only
     * nonzero values.
     */
    private final Map<PrimName<PrimAppl>, Integer> slewForMinMaxOverall = GenericsHelpers.newLinkedHashMap();
    
    /**
     * Names of appls with a nonzero count in either per-appl map; the appl list for return is
     * built from this set, not from the maps.
     */
    private final Set<PrimName<PrimAppl>> applRepresented = GenericsHelpers.newLinkedHashSet();
    /**
     * Names of cntrs with at least one nonzero per-instance count, the source for
     * cntrListForReturn.
     */
    private final Set<PrimName<PrimCntr>> cntrRepresented = GenericsHelpers.newLinkedHashSet();
    /**
     * Lazy caches: set to null whenever a matching before or after helper runs and rebuilt by the
     * getters on next use.
     */
    private List<Cntr> cntrListForReturn = null;
    private List<Appl> applListForReturn = null;
    /**
     * Filled only by reconstructApplListForReturn, alongside applListForReturn.
     */
    private Appl smallestLIDapplInList = null;

    /**
     * Tri-state caches: null means stale. The appl pair is refreshed by populateApplHelpers and
     * the cntr pair by populateCntrHelpers, and each pair is invalidated separately.
     */
    private Boolean anyApplStopsForMax;
    private Boolean anyApplStartsForMin;
    private Boolean anyCntrStops;
    private Boolean anyCntrStarts;
    
    /**
     * Because this.map starts null, the map != this.map test in setMap passes and the full build
     * runs here.
     */
    public ApplsAndCntrsForSlewing(PlaceMapInside map, String name) {
        this.name = name;
        setMap(map);
    }

    /**
     * Each stale pair is refreshed before the return, since unboxing a null Boolean in the
     * expression would throw.
     */
    public boolean anyStopsForMax() {
        if (null == anyApplStopsForMax)
            populateApplHelpers();
        if (null == anyCntrStops)
            populateCntrHelpers();
        return anyApplStopsForMax || anyCntrStops;
    }
    
    public boolean anyStartsForMin() {
        if (null == anyApplStartsForMin)
            populateApplHelpers();
        if (null == anyCntrStarts)
            populateCntrHelpers();
        return anyApplStartsForMin || anyCntrStarts;
    }
    
    public boolean anySlewsForMinMax() {
        return anyStartsForMin() || anyStopsForMax();
    }

    @Override
    public String toString() {
        // Prints only the two per-appl maps; the per-cntr-instance counts are not included.
        String ret = "";
        
        ret += "slewForMinMaxBLCIs:"+PlaceConstants.NEWLINE;
        if(null == slewForMinMaxBLCIs || 0 == slewForMinMaxBLCIs.size())
            ret += "  (none)"+PlaceConstants.NEWLINE;
        else {
            for(PrimName pn : slewForMinMaxBLCIs.keySet()) 
                ret += "  " + pn + ": " + slewForMinMaxBLCIs.get(pn) + PlaceConstants.NEWLINE;
        }
        
        ret += "slewForMinMaxOverall:"+PlaceConstants.NEWLINE;
        if(null == slewForMinMaxOverall || 0 == slewForMinMaxOverall.size())
            ret += "  (none)"+PlaceConstants.NEWLINE;
        else {
            for(PrimName pn : slewForMinMaxOverall.keySet()) 
                ret += "  " + pn + ": " + slewForMinMaxOverall.get(pn) + PlaceConstants.NEWLINE;
        }
        
        return ret;
    }
    
    public Collection<Appl> getApplList() {
        if (null == applListForReturn)
            reconstructApplListForReturn();
        return applListForReturn;
    }

    public Collection<Cntr> getCntrList() {
        if (null == cntrListForReturn)
            reconstructCntrListForReturn();
        return cntrListForReturn;
    }
    
    public int howManyAppls() {
        return getApplList().size();
    }
    
    /**
     * Needs at least one represented appl: with none, smallestLIDapplInList stays null and getName
     * is called on null.
     */
    public PrimName<PrimAppl> getLIDsmallestApplInList() {
        if (null == applListForReturn)
            reconstructApplListForReturn();
        return smallestLIDapplInList.getName();
    }

    /**
     * Rebuilds the list and picks the appl with the lowest demand for the map's driving LID
     * demand. Strict less-than keeps the first of equal demands: for demands 3.0, 1.5, 1.5 the
     * second appl is chosen.
     */
    private void reconstructApplListForReturn() {
        applListForReturn = GenericsHelpers.newArrayList();
        smallestLIDapplInList = null;
        float smallestDemand = Float.MAX_VALUE;
        for (PrimName applPN : applRepresented) {
            Appl appl = map.getAppl(applPN);
            applListForReturn.add(appl);
            float applDemand = appl.getDemand(map.getExtantDemands().getDrivingLIDdemand());
            if (applDemand < smallestDemand) {
                smallestDemand = applDemand;
                smallestLIDapplInList = appl;
            } 
        }
    }
    
    /**
     * Resolves each represented cntr name through the map; no ordering beyond the set's iteration.
     */
    private void reconstructCntrListForReturn() {
        cntrListForReturn = GenericsHelpers.newArrayList();
        for (PrimName cntrPN : cntrRepresented) {
            Cntr cntr = map.getCntr(cntrPN);
            cntrListForReturn.add(cntr);
        }
    }
    
    // minmax and minmax above
    public boolean anyStopsForMinMaxBLCIs() {
        // The combined flag also covers cntr and overall counts, so it only gates the scan; a true
        // flag still needs a negative BLCI value to confirm a BLCI stop.
        boolean ret = false;
        if (anyStopsForMax()) {
            for (int i : slewForMinMaxBLCIs.values())
                if (i < 0) {
                    ret = true;
                    break;
                }
        }
        return ret;
    }

    public boolean anyStartsForMinMaxBLCIs() {
        boolean ret = false;
        if (anyStartsForMin()) {
            for (int i : slewForMinMaxBLCIs.values())
                if (i > 0) {
                    ret = true;
                    break;
                }
        }
        return ret;
    }
    
    /**
     * Absent names mean zero, since zero counts are removed rather than stored.
     */
    public int getSlewForMinMaxBLCIs(Appl appl) {
            Integer slewCount = slewForMinMaxBLCIs.get(appl.getName());
            return null == slewCount ? 0 : slewCount;
    }
    
    public boolean anyStopsForMinMaxAboveCntrInst() {
        boolean ret = false;
        // Same gating as the BLCI check, then a nested scan over every cntr's instance map; the
        // outer break fires once any inner entry is negative.
        if (anyStopsForMax()) {
            for (PrimName cntrPN : slewForMinMaxAboveCntrInst.keySet()) {
                Map<PrimInstName<PrimCntr>, Integer> cntrInstMap = slewForMinMaxAboveCntrInst.get(cntrPN);
                if (null != cntrInstMap) {
                    for (Map.Entry<PrimInstName<PrimCntr>, Integer> entry : cntrInstMap.entrySet()) {
                        if (null != entry.getValue() && entry.getValue() < 0) {
                            ret = true;
                            break;
                        }
                    }
                    if (ret)
                        break;
                }
            }
        }
        return ret;
    }
    
    public boolean anyStartsForMinMaxAboveCntrInst() {
        boolean ret = false;
        if (anyStartsForMin()) {
            for (PrimName cntrPN : slewForMinMaxAboveCntrInst.keySet()) {
                Map<PrimInstName<PrimCntr>, Integer> cntrInstMap = slewForMinMaxAboveCntrInst.get(cntrPN);
                if (null != cntrInstMap) {
                    for (Map.Entry<PrimInstName<PrimCntr>, Integer> entry : cntrInstMap.entrySet()) {
                        if (null != entry.getValue() && entry.getValue() > 0) {
                            ret = true;
                            break;
                        }
                    }
                    if (ret)
                        break;
                }
            }
        }
        return ret;
    }
    
    public int getSlewForMinMaxAboveCntrInst(Cntr cntr, CntrInstance cntrInst) {
        return getSlewForMinMaxAboveCntrInst(cntr.getName(), cntrInst.getInstName());
    }

    /**
     * Returns 0 when either the cntr or the instance has no entry, matching the rule that zero
     * counts are never stored.
     */
    public int getSlewForMinMaxAboveCntrInst(PrimName<PrimCntr> cntrPN, PrimInstName<PrimCntr> cntrInstPIN) {
        int ret = 0;
        Map<PrimInstName<PrimCntr>, Integer> cntrInstMap = slewForMinMaxAboveCntrInst.get(cntrPN);
        if (null != cntrInstMap) {
            Integer value = cntrInstMap.get(cntrInstPIN);
            if (null != value)
                ret = value;
        }
        return ret;
    }
    
    /**
     * The collection returned is sorted by the size of each cntr inst's stack,
     * largest first, then by name.
     */
    public Collection<PrimInstName<PrimCntr>> getCntrInstsForWhichCntrNeedsSlewingForMinMaxAbove(Cntr cntr) {
        // Only instances with a stored nonzero count are returned; a cntr never recorded gives an
        // empty set.
        PrimName<PrimCntr> cntrPN = cntr.getName();
        Map<PrimInstName<PrimCntr>, Integer> cntrInstMap = slewForMinMaxAboveCntrInst.get(cntrPN);
        if (null != cntrInstMap) {
            Collection<PrimInstName<PrimCntr>> sorted = 
                GenericsHelpers.newTreeSet(new Comparator<PrimInstName<PrimCntr>>(){
                    public int compare(PrimInstName<PrimCntr> one,
                        PrimInstName<PrimCntr> two) {
                        // Subtracting one from two sorts by descending stack size, so sizes 5 and
                        // 3 put the size-5 instance first. The name tie-break stops the TreeSet
                        // from treating distinct instances with equal stacks as duplicates and
                        // dropping them.
                        int ret = map.getPlaceMap().getStackOfCntrInsts(two).size()
                                - map.getPlaceMap().getStackOfCntrInsts(one).size();
                        if (0 == ret)
                            ret = one.compareTo(two);
                        return ret;
                    }});
            sorted.addAll(cntrInstMap.keySet());
            // The caller gets a read-only view and cannot change the sorted set.
            return Collections.unmodifiableCollection(sorted);
        } else
            return Collections.emptySet();
    }
    
    public boolean anyStopsForMinMaxOverall() {
        boolean ret = false;
        if (anyStopsForMax()) {
            for (int i : slewForMinMaxOverall.values())
                if (i < 0) {
                    ret = true;
                    break;
                }
        }
        return ret;
    }

    public boolean anyStartsForMinMaxOverall() {
        boolean ret = false;
        if (anyStartsForMin()) {
            for (int i : slewForMinMaxOverall.values())
                if (i > 0) {
                    ret = true;
                    break;
                }
        }
        return ret;
    }
    
    public int getSlewForMinMaxOverall(Appl appl) {
        Integer slewCount = slewForMinMaxOverall.get(appl.getName());
        return null == slewCount ? 0 : slewCount;
    }

    
    // Subscriber    
    public String getSubsName() {
        return name;
    }
    
    // Helpers.    
    public void instPropertiesAboutToChange(ApplInstance applInst) {
        // The Appl is looked up first; applInstBeforeHelper does nothing, so all the work is in
        // applBeforeHelper.
        Appl appl = map.getAppl(applInst.getPrimName());
        applInstBeforeHelper(applInst);
        applBeforeHelper(appl);
    }
    /**
     * Removes the appl's counts and its representation so the later after step can recompute them
     * from scratch; the cached list is dropped because membership may change.
     */
    private void applBeforeHelper(Appl appl) {
        boolean needZeroOut = false;

        applListForReturn = null;

        if (0 != getSlewForMinMaxBLCIs(appl)) {
            slewForMinMaxBLCIs.remove(appl.getName());
            needZeroOut = true;
        }
        if (0 != getSlewForMinMaxOverall(appl)) {
            slewForMinMaxOverall.remove(appl.getName());
            needZeroOut = true;
        }
        
        applRepresented.remove(appl.getName());
        
        // Flags are invalidated only when a nonzero count went away, since removing nothing cannot
        // change them.
        if (needZeroOut) {
            anyApplStartsForMin = null;
            anyApplStopsForMax = null;
        }
    }
    private void applInstBeforeHelper(ApplInstance applInst) {
        // nothing required
    }

    private void cntrBeforeHelper(Cntr cntr) {
        boolean needZeroOut = false;
        
        cntrListForReturn = null;

        // Clears the cntr's inner map through the iterator while noting whether any nonzero count
        // is removed; the emptied inner map remains in the outer map.
        Map<PrimInstName<PrimCntr>, Integer> cntrInstMap = slewForMinMaxAboveCntrInst.get(cntr.getName());
        if (null != cntrInstMap)
            for (Iterator<Map.Entry<PrimInstName<PrimCntr>, Integer>> it = cntrInstMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<PrimInstName<PrimCntr>, Integer> entry = it.next();
                if (null != entry.getValue() && 0 != entry.getValue())
                    needZeroOut = true;
                it.remove();
            }
        
        cntrRepresented.remove(cntr.getName());
        
        if (needZeroOut) {
            anyCntrStarts = null;
            anyCntrStops = null;
        }
    }
    
    /**
     * Mirror of instPropertiesAboutToChange: recomputes the appl's counts once the instance change
     * is in the map.
     */
    public void instPropertiesHaveChanged(ApplInstance applInst) {
        Appl appl = map.getAppl(applInst.getPrimName());
        applInstAfterHelper(applInst);
        applAfterHelper(appl);
    }
    /**
     * populateForAppl both refreshes the maps and re-adds the appl to applRepresented if any count
     * is nonzero.
     */
    private void applAfterHelper(Appl appl) {
        applListForReturn = null;
        populateForAppl(appl);
    }
    private void applInstAfterHelper(ApplInstance applInst) {
        populateApplInstHelpers();
    }

    private void cntrAfterHelper(Cntr cntr) {
        cntrListForReturn = null;
        populateForCntr(cntr);
    }

    public void instAboutToBeCreated(ApplInstance applInst) {
        instPropertiesAboutToChange(applInst);
    }
    public void instHasBeenCreated(ApplInstance applInst) {
        instPropertiesHaveChanged(applInst);
    }
    public void instAboutToBeRemoved(ApplInstance applInst) {
        instPropertiesAboutToChange(applInst);
    }
    public void instHasBeenRemoved(ApplInstance applInst) {
        instPropertiesHaveChanged(applInst);
    }
    /**
     * Passing the same map object does nothing. Otherwise every table and cache is reset and
     * rebuilt, appls first, then cntrs. During the rebuild populateForAppl and populateForCntr see
     * partly filled tables, and their flag checks recompute the cached flags whenever a finding
     * disagrees.
     */
    public void setMap(PlaceMapInside map) {
        if(map != this.map) {
            this.map = map;
            slewForMinMaxBLCIs.clear();
            slewForMinMaxOverall.clear();
            slewForMinMaxAboveCntrInst.clear();
            applRepresented.clear();
            cntrRepresented.clear();
            anyApplStartsForMin = null;
            anyApplStopsForMax = null;
            anyCntrStarts = null;
            anyCntrStops = null;
            applListForReturn = null;
            cntrListForReturn = null;
            for (Appl appl : map.getApplList())
                applAfterHelper(appl);
            for (Cntr cntr : map.getCntrList())
                cntrAfterHelper(cntr);
            for (ApplInstance applInst : map.getApplInstList())
                applInstAfterHelper(applInst);                
        }
    }
    /**
     * Computes both per-appl counts, stores them if nonzero or removes them if zero, and records
     * whether any is a start or a stop.
     */
    private void populateForAppl(Appl appl) {        
        PrimName applPN = appl.getName();
        boolean thereAreStarts = false;
        boolean thereAreStops = false;

        // With SLEW off nothing is stored, so the appl ends up unrepresented and contributes no
        // starts or stops.
        if (map.getConfig().SLEW().getValue()) {
        
            // A positive result counts as a start and a negative one as a stop; for example -2 is
            // stored as -2 and sets thereAreStops.
            int howManyNeeded = map.howManyNeededForMinMaxNodes(appl).howManyNeeded();
            if (0 != howManyNeeded) {
                slewForMinMaxBLCIs.put(applPN, howManyNeeded);
                if (howManyNeeded > 0)
                    thereAreStarts = true;
                else if (howManyNeeded < 0)
                    thereAreStops = true;
            } else
                slewForMinMaxBLCIs.remove(applPN);
    
            howManyNeeded = map.howManyNeededForMinMaxOverall(appl).howManyNeeded();
            if (0 != howManyNeeded) {
                slewForMinMaxOverall.put(applPN, howManyNeeded);
                if (howManyNeeded > 0)
                    thereAreStarts = true;
                else if (howManyNeeded < 0)
                    thereAreStops = true;
            } else
                slewForMinMaxOverall.remove(applPN);
        }

        // The appl flags are recomputed when either is unset or when this appl's findings differ
        // from the combined appl-and-cntr answers; anyStartsForMin and anyStopsForMax may
        // themselves refresh stale pairs first.
        if (null == anyApplStartsForMin 
         || null == anyApplStopsForMax 
         || thereAreStarts != anyStartsForMin() 
         || thereAreStops != anyStopsForMax())
            populateApplHelpers();

        // Only appls with some nonzero count appear in getApplList.
        if ((thereAreStarts || thereAreStops))
            applRepresented.add(applPN);
    }

    /**
     * Checks every cntr instance in the map and stores each nonzero count under this cntr; zero
     * results are simply skipped, relying on cntrBeforeHelper having cleared the old entries.
     */
    private void populateForCntr(Cntr cntr) {
        PrimName<PrimCntr> cntrPN = cntr.getName();
        boolean thereAreStarts = false;
        boolean thereAreStops = false;

        if (map.getConfig().SLEW().getValue()) {
            for (CntrInstance cntrInst : map.getCntrInstList()) {
                int howManyNeeded = map.howManyNeededForMinMaxAboveCntrInst(cntr, cntrInst).howManyNeeded();
                if (0 != howManyNeeded) {
                    // The inner map is created on the first nonzero count for this cntr.
                    Map<PrimInstName<PrimCntr>, Integer> cntrInstMap = slewForMinMaxAboveCntrInst.get(cntrPN);
                    if (null == cntrInstMap) {
                        cntrInstMap = GenericsHelpers.newHashMap();
                        slewForMinMaxAboveCntrInst.put(cntrPN, cntrInstMap);
                    }
                    cntrInstMap.put(cntrInst.getInstName(), howManyNeeded);
                    if (howManyNeeded > 0)
                        thereAreStarts = true;
                    else if (howManyNeeded < 0)
                        thereAreStops = true;
                }
            }
        }

        // Same recompute rule as for appls, applied to the cntr flag pair.
        if (null == anyCntrStarts 
         || null == anyCntrStops 
         || thereAreStarts != anyStartsForMin() 
         || thereAreStops != anyStopsForMax())
            populateCntrHelpers();

        if ((thereAreStarts || thereAreStops))
            cntrRepresented.add(cntrPN);
    }

    /**
     * Full scan of every cntr against every cntr instance with no early exit; counts absent from
     * the tables read as zero.
     */
    private void populateCntrHelpers() {
        boolean thereAreStops = false;
        boolean thereAreStarts = false;
        for (Cntr cntr : map.getCntrList()) {
            for (CntrInstance cntrInst : map.getCntrInstList()) {
                int slews = getSlewForMinMaxAboveCntrInst(cntr, cntrInst);
                if (slews < 0)
                    thereAreStops = true;
                else if (slews > 0)
                    thereAreStarts = true;
            }
        }
        anyCntrStops = thereAreStops;
        anyCntrStarts = thereAreStarts;            
    }
    
    /**
     * Scans both per-appl counts for every appl and stops early once both a stop and a start are
     * found, since neither flag can change after that.
     */
    private void populateApplHelpers() {
        boolean thereAreStops = false;
        boolean thereAreStarts = false;
        for (Appl appl : map.getApplList()) {
            // first sniff is minmax
            int slewCount = getSlewForMinMaxBLCIs(appl);
            if (slewCount < 0)
                thereAreStops = true;
            else if (slewCount > 0)
                thereAreStarts = true;
            // second sniff is minmax overall
            slewCount = getSlewForMinMaxOverall(appl);
            if (slewCount < 0)
                thereAreStops = true;
            else if (slewCount > 0)
                thereAreStarts = true;
            if (thereAreStops && thereAreStarts)
                break;
        }
        anyApplStopsForMax = thereAreStops;
        anyApplStartsForMin = thereAreStarts;
    }
    private void populateApplInstHelpers() {
        // nothing required
    }

    // CntrSubscriber
    public void instAboutToBeCreated(CntrInstance cntrInst) {
        instPropertiesAboutToChange(cntrInst);
    }
    public void instHasBeenCreated(CntrInstance cntrInst) {
        instPropertiesHaveChanged(cntrInst);
    }
    public void instAboutToBeRemoved(CntrInstance cntrInst) {
        instPropertiesAboutToChange(cntrInst);
    }
    public void instHasBeenRemoved(CntrInstance cntrInst) {
        instPropertiesHaveChanged(cntrInst);
    }
    /**
     * Cntr instance events are handled at cntr level: the cntr owning the instance has all its
     * per-instance counts dropped here and recomputed in instPropertiesHaveChanged.
     */
    public void instPropertiesAboutToChange(CntrInstance cntrInst) {
        cntrBeforeHelper(map.getCntr(cntrInst.getPrimName()));
    }

    public void instPropertiesHaveChanged(CntrInstance cntrInst) {
        cntrAfterHelper(map.getCntr(cntrInst.getPrimName()));
    }
}
