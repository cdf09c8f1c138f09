/*
 * Keeps the appls that still need more instances in a TreeSet ordered by need ratio, the number
 * needed divided by the desired count, highest first. Both numbers come from an
 * ApplGetDesiredCount shim; the needed count is captured when an appl is inserted, while the
 * desired count is asked for again on every comparison. setMap fills the set from every appl in
 * the map, appl instance callbacks remove the affected appl before a change and re-add it
 * afterwards if it still needs any, and cntr instance callbacks do nothing. A HashMap index from
 * Appl to its entry serves removal and howManyNeeded lookups.
 */
package com.ibm.apc.brain.subscriber.impls;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.subscriber.ApplSubscriberDyn;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.HowManyHelper;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * ApplsSortedByUnsatSatRatio
 * 
 * Maintain a set of applications which might need additional nodes,
 * sorted by number unsatisfied divided by the desired count.
 * 
 * The shim supplies the desired count and the number needed for each appl.
 * 
 *  It also makes method howManyNeeded(...) available for free.
 */
public class ApplsSortedByUnsatSatRatio
implements
ApplSubscriberDyn
{

    protected final String name;
    protected PlaceMapInside map;
    /**
     * Supplies both the desired count and the number needed, so swapping the shim changes what
     * this set tracks.
     */
    protected final ApplGetDesiredCount shim;
    private final TreeSet<UnsatSatHelper> applsInOrderOfExamination = GenericsHelpers.newTreeSet();
    /**
     * Holds the exact helper object inserted into the set, so applBeforeHelper removes that same
     * object; an appl is in the index exactly when it is in the set.
     */
    private final Map<Appl, UnsatSatHelper> applsIndex = GenericsHelpers.newHashMap();
    
    public static interface ApplGetDesiredCount {
        /** The desired count of an appl. */
        public int getDesired(PlaceMapInside map, Appl appl);

        /** The number needed to achieve the desired count of an appl. */
        public HowManyHelper howManyNeeded(PlaceMapInside map, Appl appl);

        /** Used in generating a string description of this object */
        public String getDesiredNameForLogging();
    }
    
    /**
     * Snapshot of one appl's need at insertion time; equality and hash use the appl alone.
     */
    private static class UnsatSatHelper
    implements 
    Comparable<UnsatSatHelper> {
        public final Appl appl;
        public final int numNeeded;
        public final ApplGetDesiredCount shim;
        public final PlaceMapInside map;
        public UnsatSatHelper(PlaceMapInside map, Appl appl, int numNeeded, ApplGetDesiredCount shim) {
            this.appl = appl;
            this.numNeeded = numNeeded;
            this.shim = shim;
            this.map = map;
        }

        public String toString() {
            return appl + "[numNeeded=" + numNeeded + "]";
        }
        
        public int hashCode() {return appl.hashCode();}
        public boolean equals(Object obj) {
            boolean ret = false;
            if (null != obj && obj instanceof UnsatSatHelper) {
                Appl maybeEqualAppl = ((UnsatSatHelper)obj).appl;
                ret = null != maybeEqualAppl && appl.equals(maybeEqualAppl);
            } else
                ret = false;
            return ret;
        }
        
        /**
         * Sort such that more unsatisfied appls with relatively fewer
         * members come first.
         */
        public int compareTo(UnsatSatHelper other) {
            // Example: A needs 2 of desired 4, ratio 0.5; B needs 1 of desired 5, ratio 0.2; diff
            // is 0.3, so ret is -1 and A sorts first.
            float diff;
            if (equals(other)) {
                diff = 0;
            } else {
                diff = ((float)numNeeded / shim.getDesired(map, appl))
                - ((float)other.numNeeded / other.shim.getDesired(map, other.appl)); 
            
                // The name tie-break also passes through the sign flip below, so appls with equal
                // ratios sort by descending name.
                if (0 == diff)
                    // this serves to make different appls never compare equal, despite similar contents
                    diff = appl.getName().compareTo(other.appl.getName());
            }
            // flip the result so that the more unsatisfied with fewer items 
            // are the ones that come first in the sorted set
            int ret;
            if (diff < 0) 
                ret = 1;
            else if (diff > 0)
                ret = -1;
            else
                ret = 0;
            return ret;
        }
    }
    

    public ApplsSortedByUnsatSatRatio(PlaceMapInside map, String name, ApplGetDesiredCount shim) {
        this.name = name;
        this.shim = shim;
        setMap(map);
    }

    public String toString() {
        String ret = "[";
        for (Iterator<UnsatSatHelper> iter = applsInOrderOfExamination.iterator(); iter.hasNext();) {
            UnsatSatHelper unsatHelp = iter.next();
            Appl appl = unsatHelp.appl;
            ret +=  appl.toString() 
                + " (need " + unsatHelp.numNeeded 
                + " more to get " + shim.getDesired(map, appl) + ")";
            if ( iter.hasNext() )
                ret+=", ";
        }
        
        return ret + "]";
    }
    
    /**
     * Only a different map object triggers the rebuild; the same map leaves the set as it is.
     */
    public void setMap(PlaceMapInside map) {
        if(map != this.map) {
            this.map = map;
            applsInOrderOfExamination.clear();
            applsIndex.clear();
            for (Appl appl : map.getApplList())
                applAfterHelper(appl);
        }
    }
    
    private void applBeforeHelper(Appl appl) {
        UnsatSatHelper applHelp = applsIndex.remove(appl);
        if (null != applHelp)
            applsInOrderOfExamination.remove(applHelp);
    }
    
    /**
     * Appls needing zero or a negative count are left out, so the set only holds appls short of
     * their desired count.
     */
    private void applAfterHelper(Appl appl) {
        HowManyHelper howMany = shim.howManyNeeded(map, appl);
        if (howMany.howManyNeeded() > 0) {
            UnsatSatHelper applHelp;
            applHelp = new UnsatSatHelper(map, appl, howMany.howManyNeeded(), shim);
            applsInOrderOfExamination.add(applHelp);
            applsIndex.put(appl, applHelp);
        }
    }
    /**
     * Takes the appl out before its instance changes, while its stored entry can still be found.
     */
    public void instPropertiesAboutToChange(ApplInstance applInst) {
        applBeforeHelper(map.getAppl(applInst.getPrimName()));
    }

    /**
     * Re-inserts the appl with a fresh needed count if it still needs more instances.
     */
    public void instPropertiesHaveChanged(ApplInstance applInst) {
        applAfterHelper(map.getAppl(applInst.getPrimName()));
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
    
    // Subscriber implementation
    public String getSubsName() { return name; }
    // CntrSubscriber implementation
    public void instAboutToBeCreated(CntrInstance cntrInst) {}
    /**
     * Cntr instance events leave the set unchanged; these and the create callback above are empty.
     */
    public void instAboutToBeRemoved(CntrInstance cntrInst) {}
    public void instHasBeenCreated(CntrInstance cntrInst) {}
    public void instHasBeenRemoved(CntrInstance cntrInst) {}
    public void instPropertiesAboutToChange(CntrInstance cntrInst) {}
    public void instPropertiesHaveChanged(CntrInstance cntrInst) {}

    /**
     * Returns a new list in examination order, so later changes to the set do not affect it.
     */
    public Collection<Appl> getApplList() {
        Collection<Appl> ret = GenericsHelpers.newArrayList(applsInOrderOfExamination.size());
        for (UnsatSatHelper unsatHelp : applsInOrderOfExamination)
            ret.add(unsatHelp.appl);
        return ret;
    }
    
    // method available for free
    public int howManyNeeded(Appl applToLookUp) {
        // Appls not in the set, whether satisfied or unknown, report 0.
        UnsatSatHelper unsatHelp = applsIndex.get(applToLookUp);
        return null != unsatHelp ? unsatHelp.numNeeded : 0; 
    }

    public boolean anyAppls() {
        return !applsInOrderOfExamination.isEmpty();
    }

}
