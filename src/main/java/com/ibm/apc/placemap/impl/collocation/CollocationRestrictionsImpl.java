/*
 * Records which prims may not share placement and answers pair and group queries against those
 * rules. A pair is checked in this order: the same name is always allowed, then either name in the
 * ignore set is allowed, then either name in the no-collocation set is forbidden, and otherwise
 * the pair is forbidden if a forbid rule exists in either direction. Group queries repeat the pair
 * check over the collection and stop at the first conflict. Rules can only be added, never
 * removed.
 */
package com.ibm.apc.placemap.impl.collocation;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.collocation.CollocationRestrictions;
import com.ibm.apc.placemap.collocation.CollocationRestrictionsWriter;
import com.ibm.apc.placemap.prim.helpers.PrimConverters;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimType;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class
CollocationRestrictionsImpl
    implements CollocationRestrictions,
               CollocationRestrictionsWriter
{

    private static final long serialVersionUID = 6405117131965898145L;
    
    /**
     * Maps each "from" name to the set of names it was forbidden with. Rules are stored in one
     * direction only, but checkBothWays reads both directions.
     */
    private final Map<PrimName<PrimType>, Collection<PrimName<PrimType>>>
                                       cannotCollocate =
        GenericsHelpers.newLinkedHashMap();
    /**
     * Set semantics mean that repeated calls add nothing. The linked order fixes the order in
     * which toString prints the names.
     */
    private final Collection<PrimName<PrimType>>   noCollocation;
    private final Collection<PrimName<PrimType>>   ignoreCollocation =
        GenericsHelpers.newLinkedHashSet();

    public
    CollocationRestrictionsImpl() {
    	this.noCollocation = GenericsHelpers.newLinkedHashSet();
    }
	
    //------------------------------------------------------------------------
    // Methods required by CollocationRestrictionsWriter.

    /*
     * create a rule to indicate that the named prim
     * should be ignored when looking at collocation restrictions
     */
    public void
    ignoresRestrictions(PrimName<? extends PrimType> primName) {
        // A null name is silently ignored. Down-converting gives every stored key the same
        // PrimName<PrimType> type, so later contains and get lookups match.
        if (null != primName) {
            this.ignoreCollocation.add(
            	PrimConverters.downConvertPrimName(primName));
        }
    }
    
    /*
     * create a rule to declare that the named prim cannot collocate
     * with any other prim
     */
    public void
    noCollocationWithAnything(PrimName<? extends PrimType> primName) {
        if (null != primName) {
            this.noCollocation.add(
            	PrimConverters.downConvertPrimName(primName));
        }
    }

    /*
     * create a rule to declare that fromPrimName cannot collocate with toPrimName
     */
    public void
    forbidCollocation(PrimName<? extends PrimType> fromPrimName,
                      PrimName<? extends PrimType> toPrimName)
    {
        // If either name is null, no rule is recorded.
        if (null != fromPrimName && null != toPrimName) {
        	PrimName<PrimType> from, to;
        	
            from = PrimConverters.downConvertPrimName(fromPrimName);
            to = PrimConverters.downConvertPrimName(toPrimName);

            Collection<PrimName<PrimType>> toList =
                    this.cannotCollocate.get(from);

            // The target set is created the first time a rule names this prim as "from".
            if (null == toList) {
                toList = GenericsHelpers.newHashSet();
                this.cannotCollocate.put(from, toList);
            }

            toList.add(to);
        }
    }

    //-----------------------------------------------------------------------
    // Methods required by CollocationRestrictions.

    /*
     * Can the specified prims collocate with each other?
     */
    public boolean
    canCollocate(PrimName<PrimType> name1, PrimName<PrimType> name2)
    {
        // checkBothWays returns true when the pair is forbidden. For example, after
        // forbidCollocation(A, B), calling canCollocate(B, A) finds checkOneWay(A, B) true and so
        // returns false.
        return (!checkBothWays(name1, name2));
    }

    /*
     * Can the specified prim collocate with all prims in the collection?
     */
    public boolean
    canCollocate(PrimName<PrimType> name1,
                 Collection<PrimName<PrimType>> aCollection) {
        // name1 is passed as the name to exclude, so name1 is never compared with its own entry in
        // the collection.
        return canCollocate(name1, aCollection, name1);
    }
    
    /*
     * Can all the prims in the collection collocate?
     */
    public boolean
    canAllCollocate(Collection<PrimName<PrimType>> aCollection)
    {
        // An empty collection gives true. Every member is checked against every other member, so
        // the cost grows with the square of the size, although it stops at the first conflict.
        boolean retVal = true;
        Iterator<PrimName<PrimType>> iter = aCollection.iterator();
        while (iter.hasNext()) {
            PrimName<PrimType> name = iter.next();
            if (false == canCollocate(name, aCollection)) {
                retVal = false;
                break;
            }
        }

        return retVal;
    }

    /*
     * Return a string dump of the collocation restrictions
     */
    public String
    toString()
    {
        String newline = PlaceConstants.NEWLINE;

        StringBuffer sb = new StringBuffer();

        // When no rules exist at all, the output is just "(none)" with no section headings.
        if (0 == this.cannotCollocate.size() &&
            0 == this.ignoreCollocation.size() &&
            0 == this.noCollocation.size()) {

            sb.append("(none)");
        } else {

            sb.append("Cannot collocate:").append(newline);
            if (0 == this.cannotCollocate.size()) {
                sb.append("(none)").append(newline);
            } else {
                Iterator<Map.Entry<PrimName<PrimType>,
                            Collection<PrimName<PrimType>>>> restrIter;
                Map.Entry<PrimName<PrimType>, Collection<PrimName<PrimType>>> entry;

                restrIter = this.cannotCollocate.entrySet().iterator();
                while (restrIter.hasNext()) {
                    entry = restrIter.next();
                    PrimName<PrimType> fromName = entry.getKey();
                    Collection<PrimName<PrimType>> toList = entry.getValue();

                    // Entries with a null or empty target set print no line.
                    if (null != toList && toList.size() > 0) {
                        // The TreeSet orders targets by their string form. On a tie it falls back
                        // to compareTo, so distinct names that print alike are not dropped as
                        // duplicates.
                        Collection<PrimName<PrimType>> sortedList =
                            GenericsHelpers.newTreeSet(
                                 new Comparator<PrimName<PrimType>>() {
                                     public int compare(PrimName<PrimType> o1, PrimName<PrimType> o2) {
                                         int res =
                                             o1.toString().compareTo(o2.toString());
                                         if (0 == res) {
                                             res = o1.compareTo(o2);
                                         }
                                         return res;
                                     }} );
                        
                        sortedList.addAll(toList);

                        sb.append("  ").append(fromName).append(": ");
                        Iterator <PrimName<PrimType>> listIter = sortedList.iterator();
                        while (listIter.hasNext()) {
                            sb.append(listIter.next());
                            if (listIter.hasNext()) {
                                sb.append(",");
                            }
                        }
                        sb.append(newline);
                }
			}
		}

		sb.append("No collocation:").append(newline);
		if (0 == this.noCollocation.size()) {
			sb.append("(none)").append(newline);
		} else {
			Iterator<PrimName<PrimType>> listIter =
						this.noCollocation.iterator();
			while (listIter.hasNext()) {
				sb.append("  ").append(listIter.next()).append(newline);
			}
		}

		sb.append("Ignores collocation:").append(newline);
		if (0 == this.ignoreCollocation.size()) {
			sb.append("(none)").append(newline);
		} else {
			Iterator<PrimName<PrimType>> listIter =
					this.ignoreCollocation.iterator();
			while (listIter.hasNext()) {
				sb.append("  ").append(listIter.next()).append(newline);
			}
		}
	}

	// Strips every trailing newline, so the dump never ends with a line break.
	while (sb.substring(sb.length()-newline.length(), sb.length()).equals(newline)) {
		sb.setLength(sb.length()-newline.length());
	}

	return sb.toString();
}

	//-----------------------------------------------------------------------
	// Private methods.


	private boolean
	canCollocate(PrimName<PrimType> name,
	             Collection<PrimName<PrimType>> aCollection,
	             PrimName<PrimType> nameToExclude)
	{
	    // A null nameToExclude makes the loop check every element.
	    boolean retVal = true;
	
	    Iterator<PrimName<PrimType>> iter = aCollection.iterator();
	
	    while (iter.hasNext()) {
	        PrimName<PrimType> element = iter.next();
	
	        if (null == nameToExclude||
	            !(element.equals(nameToExclude))) {
	            if (false == canCollocate(name, element)) {
	                retVal = false;
	                break;
				}
			}
		}
	
		return retVal;
	}
	

	/*
	 * Check rules in both directions
	 */
	private boolean
	checkBothWays(PrimName<PrimType> name1, PrimName<PrimType> name2)
	{
	    boolean retVal = false;
	
	    // A name may always collocate with itself, even if it is in the no-collocation set.
	    if (name1.equals(name2)) {
	        retVal = false;
	    } else if (this.ignoreCollocation.contains(name1) ||
	               this.ignoreCollocation.contains(name2)) {
	        retVal = false;
	    } else if (this.noCollocation.contains(name1) ||
	               this.noCollocation.contains(name2)) {
	        retVal = true;
	    } else {
	        retVal =
	            checkOneWay(name1, name2) || checkOneWay(name2, name1);
	    }
	
	    return retVal;
	}
	

	/*
	 * Check a collocation rule (fromName --> toName)
	 */
	private boolean
	checkOneWay(PrimName<PrimType> fromName, PrimName<PrimType> toName)
	{
	    boolean retVal = false;
	    // A name that never appeared as "from" has no rules in this direction.
	    Collection<PrimName<PrimType>> toList =
	        this.cannotCollocate.get(fromName);
	    if (null != toList) {
	        retVal = toList.contains(toName);
	    }
	
	    return retVal;
	}

}
