/*
 * Holds one utility value per application and ranks two such sets by comparing their values sorted
 * from lowest to highest, so the set whose worst-off applications fare better wins. Writes go
 * through setApplUtility, which keeps a running sum and clears the sort cache. Ranking and
 * printing call getUtility, which rebuilds the sorted copy through reorder only when that cache is
 * cleared. Subclasses fill the map from a placement map and then call initializeFromMap to clear
 * the cache.
 */
package com.ibm.apc.brain.utility;

import com.ibm.apc.algorithms.HeapSort;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;

import java.util.Map;

public class AggregateUtility implements Comparable<AggregateUtility>
{
    /**
     * Keyed by application name; the map's iteration order decides toString output and the order
     * values are handed to the sort.
     */
    final Map<PrimName<PrimAppl>, Float> utilities = GenericsHelpers.newLinkedHashMap();
    /**
     * Cache flag for orderedUtilities; every write to utilities must reset it, or getUtility
     * returns a stale sorted copy.
     */
    boolean isOrdered = false;
    float[] orderedUtilities = null;
    /**
     * Holds the running sum of stored utilities, not a mean; getAverageUtility divides it by the
     * entry count.
     */
    float averageUtility = 0;
    /**
     * How many LR apps are about to finish
     */
    long completedJobs = 0;
    
    public AggregateUtility()
    {
    }
    
    public void initializeFromMap()
    {
        // Only clears the sort cache, so the next getUtility re-sorts whatever has been written
        // into utilities.
        isOrdered = false;
        // to be implemented by subclasses
    }
    
    public void setApplUtility(PrimName<PrimAppl> applName, float utility)
    {
        Float previous = utilities.put(applName, utility);
        isOrdered = false;
        // Keeps the sum right when a value is replaced: replacing 0.4 with 0.7 adds 0.3, not 0.7.
        averageUtility += (previous == null) ? utility : utility - previous.floatValue();
    }
    
    /**
     * @param applName get the utility for this application
     */
    public float getApplUtility(PrimName<PrimAppl> applName)
    {
        // Throws NullPointerException when applName has no entry, because Map.get returns null and
        // unboxing it fails.
        return utilities.get(applName).floatValue();
    }
    
    public boolean isBetterThan(AggregateUtility otherUtility)
    {
        return compareTo(otherUtility) > 0;
    }
    
    public boolean isEqualTo(AggregateUtility otherUtility)
    {
        return compareTo(otherUtility) == 0;
    }
    
    /**
     * @return the list of utilities, sorted in non-decreasing order
     */
    public float[] getUtility()
    {
        reorder();
        // Returns the cached array itself, so a caller that writes into it changes later
        // comparisons until the next write forces a re-sort.
        return orderedUtilities;
    }
    
    /**
     * Sort the "utilities" array in ascending order so it is easier for comparison
     */
    private void reorder()
    {
        if (!isOrdered) {
            float[] notOrderedUtilities = new float[utilities.size()];
            int count = 0;
            for (float f : utilities.values()) {
                notOrderedUtilities[count++] = f;
            }
            // The sort yields indexes in value order rather than sorted values, and the loop
            // gathers values through them: values {0.7, 0.2, 0.5} with indexes {1, 2, 0} give
            // {0.2, 0.5, 0.7}.
            int[] index = HeapSort.sortNonDecreasing(notOrderedUtilities);
            orderedUtilities = new float[notOrderedUtilities.length];
            for (int i = 0; i < index.length; i++) {
                orderedUtilities[i] = notOrderedUtilities[index[i]];
            }
            isOrdered = true;
        }
    }
    
    public int hashCode()
    {
        int hash = 0;
        for (Map.Entry<PrimName<PrimAppl>, Float> entry : utilities.entrySet()) {
            // XOR of every key and value hash does not depend on iteration order, so equal maps
            // hash alike whatever order entries were added in.
            hash ^= (entry.getKey().hashCode()) ^ (entry.getValue().hashCode());
        }
        return hash;
    }
    
    public boolean equals(Object object)
    {
        boolean isEqual = false;
        if(null != object && object instanceof AggregateUtility)
        {
            AggregateUtility aggregateUtility = (AggregateUtility)object;
            // Equality follows compareTo over sorted values only, so two sets holding the same
            // values under different application names are equal.
            isEqual = (0 == this.compareTo(aggregateUtility));
        }
        return isEqual;
    }
    
    /**
     * @param otherUtility
     * @return -1 if this is lower than otherUtility, 1 if higher and 0 if equal
     */
    public int compareTo(AggregateUtility otherUtility)
    {
        float[] thisSorted = this.getUtility();
        float[] otherSorted = otherUtility.getUtility();
        // Compares lowest values first and stops at the first difference: {0.2, 0.9} loses to
        // {0.3, 0.4} because 0.2 < 0.3. Only the common length is checked, so {0.2} and {0.2, 0.5}
        // compare as 0.
        for (int i = 0; i < thisSorted.length && i < otherSorted.length; i++)
        {
            float d1 = thisSorted[i];
            float d2 = otherSorted[i];
            if (d1 < d2)
            {
                return -1;
            }
            
            if (d1 > d2)
            {
                return 1;
            }
        }
        return 0;
    }
    
    public float getAverageUtility()
    {
        // With no entries this is 0f / 0, which gives NaN rather than an exception.
        return averageUtility / utilities.size();
    }
    
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer(1024);
        for (PrimName<PrimAppl> pa : utilities.keySet())
        {
            sb.append("(" + pa + ":" + utilities.get(pa) + ") ");
        }
        return sb.toString();
    }
    
    public Map<PrimName<PrimAppl>, Float> getSortedUtilitiesForPrinting()
    {
        // Parallel arrays of names and values let each sorted index map back to its application.
        float[] unsortedUtil = new float[utilities.size()];
        @SuppressWarnings("unchecked")
        PrimName<PrimAppl>[] apps = new PrimName[utilities.size()];
        int j = 0;
        for (PrimName<PrimAppl> pa : utilities.keySet())
        {
            apps[j] = pa;
            unsortedUtil[j] = utilities.get(pa).floatValue();
            j++;
        }
        int[] heapSortRes = HeapSort.sortNonDecreasing(unsortedUtil);
        Map<PrimName<PrimAppl>, Float> sortedUtil = GenericsHelpers.newLinkedHashMap();
        for (int i = 0; i < heapSortRes.length; i++) {
            // Entries are inserted from lowest to highest utility, so the returned map lists them
            // in ascending order as long as it keeps insertion order.
            sortedUtil.put(apps[heapSortRes[i]], unsortedUtil[heapSortRes[i]]);
        }
        return sortedUtil;
    }
    
    public String toStringShort()
    {
        // Prints only the sorted values, without application names.
        float[] util = getUtility();
        StringBuffer sb = new StringBuffer(1024);
        sb.append("(");
        for (int i = 0; i < util.length; i++) {
            sb.append(util[i] + " ");
        }
        sb.append(")");
        return sb.toString();
    }
}
