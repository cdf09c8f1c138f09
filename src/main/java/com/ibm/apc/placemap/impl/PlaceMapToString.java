/*
 * Produces a multi-line text dump of a PlaceMap. The dump opens with header lines for the map
 * time, config and extant demands, then has sections for containers, container instances,
 * application groups, applications, collocation restrictions and current placements. go copies
 * each of the map's lists into a set ordered by the item's name string, wrapping each item with
 * its index in the source list. It passes these sets to per-section builders, each of which
 * returns its own string. Those strings are joined in a fixed order, with trailing newlines
 * trimmed. Container instances are placed so that, where possible, each appears after the instance
 * that contains it.
 */
package com.ibm.apc.placemap.impl;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.ApplGroupLongRunning;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.ApplLongRunning;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.collocation.CollocationRestrictions;
import com.ibm.apc.placemap.impl.artefacts.ApplGroupBlackBoxImpl;
import com.ibm.apc.placemap.impl.artefacts.ApplGroupZonedImpl;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimType;
import com.ibm.ws.xd.placement.bizgrid.JobProfile;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class 
PlaceMapToString 
{	
 	/////////////////////////////////////////////////
    // PUBLIC APIs
    /////////////////////////////////////////////////
    
	static public String
	go(PlaceMap placeMap)
	{
		// pre-sort all the collections
		
		StringBuffer sb = new StringBuffer();
		final String NL = PlaceConstants.NEWLINE;

		// The time is written twice: formatted for reading, and as raw epoch milliseconds in
		// brackets so the exact value survives the dump.
		sb.append("Map time: " + PlaceConstants.DATE_FORMAT_FOR_DUMPS.format(placeMap.getCurrentTime()) + " [" + placeMap.getCurrentTime().getTime() + "]" + NL);
		sb.append("Cfg: " + placeMap.getConfig().toString() + NL);
		sb.append("ExtantDemands: " + placeMap.getExtantDemands().toString() + NL);
		
		// seq numbers each item by its position in the list the map returned, counting from 0. It
		// is reset before every list, so each section's "s=" values start at 0 independently of
		// the name-sorted print order.
		int seq = 0;
		// Ordering is by the name's toString only. Two items whose names render to the same string
		// compare as equal, so the sorted set keeps just the first one added.
		Set<ThingAndSeqNum<Cntr>> 	  sortedCntrs = GenericsHelpers.newTreeSet(new Comparator<ThingAndSeqNum<Cntr>>()
				{
					@Override
					public int compare(ThingAndSeqNum<Cntr> cntr1, ThingAndSeqNum<Cntr> cntr2) 
					{
						return cntr1.thing.getName().toString().compareTo(cntr2.thing.getName().toString());
					}
				});
		for(Cntr cntr : placeMap.getCntrList())
		{
			sortedCntrs.add(new ThingAndSeqNum<Cntr>(cntr, seq++));
		}
		
		seq = 0;
		// Filled from the map's bottom container-instance list. It seeds the parent-before-child
		// ordering in toStringCntrInsts and supplies the instances whose thickness limits
		// toStringAppls reports.
		Set<ThingAndSeqNum<CntrInstance>> sortedCntrInstsBotom = GenericsHelpers.newTreeSet(new Comparator<ThingAndSeqNum<CntrInstance>>()
				{
					@Override
					public int compare(ThingAndSeqNum<CntrInstance> cntr1, ThingAndSeqNum<CntrInstance> cntr2) 
					{
						return cntr1.thing.getInstName().toString().compareTo(cntr2.thing.getInstName().toString());
					}
				});
		for(CntrInstance cntrInst : placeMap.getCntrInstBottomList())
		{
			sortedCntrInstsBotom.add(new ThingAndSeqNum<CntrInstance>(cntrInst, seq++));
		}
		
		seq = 0;
		// Holds every container instance. toStringCntrInsts uses its size to decide when all of
		// them have been written.
		Set<ThingAndSeqNum<CntrInstance>> sortedCntrInsts = GenericsHelpers.newTreeSet(new Comparator<ThingAndSeqNum<CntrInstance>>()
				{
					@Override
					public int compare(ThingAndSeqNum<CntrInstance> cntr1, ThingAndSeqNum<CntrInstance> cntr2) 
					{
						return cntr1.thing.getInstName().toString().compareTo(cntr2.thing.getInstName().toString());
					}
				});
		for(CntrInstance cntrInst : placeMap.getCntrInstList())
		{
			sortedCntrInsts.add(new ThingAndSeqNum<CntrInstance>(cntrInst, seq++));
		}

		seq = 0;
		Set<ThingAndSeqNum<Appl>> sortedAppls = GenericsHelpers.newTreeSet(new Comparator<ThingAndSeqNum<Appl>>()
				{
					@Override
					public int compare(ThingAndSeqNum<Appl> appl1, ThingAndSeqNum<Appl> appl2) 
					{
						return appl1.thing.getName().toString().compareTo(appl2.thing.getName().toString());
					}
				});
		for(Appl appl : placeMap.getApplList())
		{
			sortedAppls.add(new ThingAndSeqNum<Appl>(appl, seq++));
		}
		
		seq = 0;
		Set<ThingAndSeqNum<ApplGroup>> sortedApplGroups = GenericsHelpers.newTreeSet(new Comparator<ThingAndSeqNum<ApplGroup>>()
				{
					@Override
					public int compare(ThingAndSeqNum<ApplGroup> appl1, ThingAndSeqNum<ApplGroup> appl2) 
					{
						return appl1.thing.getName().toString().compareTo(appl2.thing.getName().toString());
					}
				});
		for(ApplGroup applG : placeMap.getApplGroupList())
		{
			sortedApplGroups.add(new ThingAndSeqNum<ApplGroup>(applG, seq++));
		}
		
		seq = 0;
		Set<ThingAndSeqNum<ApplInstance>> sortedApplInsts = GenericsHelpers.newTreeSet(new Comparator<ThingAndSeqNum<ApplInstance>>()
				{
					@Override
					public int compare(ThingAndSeqNum<ApplInstance> appl1, ThingAndSeqNum<ApplInstance> appl2) 
					{
						return appl1.thing.getInstName().toString().compareTo(appl2.thing.getInstName().toString());
					}
				});
		for(ApplInstance applInst : placeMap.getApplInstList())
		{
			sortedApplInsts.add(new ThingAndSeqNum<ApplInstance>(applInst, seq++));
		}

		// Arrange things in a good order for the replayer.
		sb.append(toStringCntrs		(placeMap, sortedCntrs, sortedCntrInsts));
		// Container instances are written after containers, and groups before applications, so
		// that each entry follows the entries it refers to.
		sb.append(toStringCntrInsts	(placeMap, sortedCntrs, sortedCntrInsts, sortedCntrInstsBotom));
		sb.append(toStringApplGroups(placeMap, sortedApplGroups));
		sb.append(toStringAppls		(placeMap, sortedAppls, sortedCntrs, sortedCntrInstsBotom)); // appls need cntrs for the maxInstsInCntr fields and cntrInsts for the thickness limits
		// Collocation restrictions are written after applications and before placements.
		sb.append(toStringCollos	(placeMap));
		sb.append(toStringApplInsts (placeMap, sortedApplInsts, sortedAppls));
		
		// Every section ends with NL, so the buffer always ends with at least one. This loop
		// strips all trailing copies; a buffer ending "...x\n\n" becomes "...x". The header lines
		// guarantee the buffer is longer than NL, so substring stays in range.
		while(sb.substring(sb.length()-NL.length(), sb.length()).equals(NL))
		{
			sb.setLength(sb.length()-NL.length());
		}
		String ret = sb.toString();
		return ret;
	}
    
	
	/////////////////////////////////////////////////
	// Internal stuff
	/////////////////////////////////////////////////

	static private String
	toStringCntrs(
			PlaceMap 				placeMap,
			Collection<ThingAndSeqNum<Cntr>> 		sortedCntrs, 
			Collection<ThingAndSeqNum<CntrInstance>> sortedCntrInsts)
	{
		// Writes one line per container, followed by an indented line for each container instance
		// that has a positive max-instances-above limit on that container. An empty set prints
		// "(none)".
		StringBuffer sb = new StringBuffer();
		final String NL = PlaceConstants.NEWLINE;		
		
		sb.append("Container data:" + NL);
		if (0 == sortedCntrs.size())
		{
			sb.append("  (none)" + NL);
		}
		else			
		{
			for (ThingAndSeqNum<Cntr> cntrAndSeq : sortedCntrs)
			{				
				Cntr cntr = cntrAndSeq.thing;						
				// Collects "name=limit" pairs for every container name, the current container's
				// own name included, that this container limits to a positive count.
				String maxInstsInSelf = ""; 
				
				for (Iterator<ThingAndSeqNum<Cntr>> iter = sortedCntrs.iterator(); iter.hasNext();)
				{					
					Cntr subCntr = iter.next().thing;
					PrimName name = subCntr.getName();					
					int subCntrMax = cntr.getMaxInstsInCntr(name);
					
					if (subCntrMax > 0)
					{
						String thisPair = name + "=" + subCntrMax;							
						maxInstsInSelf = maxInstsInSelf + thisPair;
						// The comma depends on whether more containers follow, not on whether
						// another pair will be written. With limits A=2 and a last container B at
						// 0, the text is "A=2,", which the check after the loop trims back to
						// "A=2".
						if(iter.hasNext())
						{
							maxInstsInSelf = maxInstsInSelf + ",";															
						}
					}
				}
				
				// Only one trailing comma can be left over, because the last iteration never
				// appends one. Removing a single character is therefore enough.
				if(maxInstsInSelf.endsWith(","))
				{
					int pos = maxInstsInSelf.length()-1;
					maxInstsInSelf = maxInstsInSelf.substring(0, pos);
				}
				
				sb.append("  " + cntr.toString() + ": "  			+
						"id=" 			             + cntr.getName().dumpInternals()                   + ", " +
						"s="                         + cntrAndSeq.seq                                   + ", " +
	                    "defMinAbove="               + cntr.getDefaultMinInstancesAboveCntrInst()       + ", " +
	                    "defMaxAbove="               + cntr.getDefaultMaxInstancesAboveCntrInst()       + ", " +
	                    "mode="                      + cntr.getOperationalMode()                        + ", " +
	                    "isAdmin="                   + cntr.getIsAdministrative()                       + ", " +
	                    "isDisposable="              + cntr.getIsDisposable()                           + ", " +
						"demands="                   + cntr.getDemands()                                + ", " +
						"overheads="                 + cntr.getOverheads()                              + ", " + 
	                    "underheads="                + cntr.getUnderheads()                             + ", " + 
						"capFracs="                  + cntr.getCapacityFractions()                      + ", " +
						"resFracs="                  + cntr.getReservationFractions()                   + ", " +
						"threshFracs="               + cntr.getThresholdFractions()                     + ", " +
						"maxInstsInCntr="            + "["                                              + 
						                 			   maxInstsInSelf                                   + "]" + NL);
				

				// Every container instance is checked against this container. A limit of 0 or less
				// is taken as no entry and skipped, so the nested lines list only instances with
				// an explicit positive maximum.
				for (ThingAndSeqNum<CntrInstance> sortedCntrInstAndSeq : sortedCntrInsts)
				{
					CntrInstance cntrInst = sortedCntrInstAndSeq.thing;
					PrimInstName cntrInstName = cntrInst.getInstName();
					int maxInstances = cntr.getMaxInstancesAboveCntrInst(cntrInstName);
					
					if (maxInstances > 0)
					{
						sb.append("    " + cntrInst.toString() + ": " +
								"minInstancesAboveCntrInst=" + cntr.getMinInstancesAboveCntrInst(cntrInstName) + ", " +
					            "maxInstancesAboveCntrInst=" + maxInstances                              + NL);
					}
				}
			}
		}		
		return sb.toString();
	}
	
	
	static private String
	toStringCntrInsts(
			PlaceMap 				placeMap,
			Collection<ThingAndSeqNum<Cntr>> 		sortedCntrs, 
			Collection<ThingAndSeqNum<CntrInstance>> sortedCntrInsts,
			Collection<ThingAndSeqNum<CntrInstance>> cntrInstsDepthFirst)
	{
		// Writes container instances so that each one normally follows its containing instance.
		// The bottom list is written first and recorded by instance name in mapDumped. Later
		// passes add only instances whose containing instance is already recorded.
		StringBuffer sb = new StringBuffer();
		final String NL = PlaceConstants.NEWLINE;				

		sb.append("Container instance data:" + NL);
		if (0 == sortedCntrInsts.size())
		{
			sb.append("  (none)" + NL);			
		}
		else			
		{
			Map<PrimInstName, CntrInstance> mapDumped = GenericsHelpers.newHashMap();
			for (ThingAndSeqNum<CntrInstance> c : cntrInstsDepthFirst)
			{
				addCntrInstDetailsToString(placeMap, c, sb);
				mapDumped.put(c.thing.getInstName(), c.thing);
			}

			boolean orphanMismatch = false;
		
			// Each pass runs over all instances in name order. An instance added during a pass
			// counts at once, so a child later in name order can follow it in the same pass.
			// Example: A is in the bottom list, B is in A and C is in B. The first pass writes B,
			// then C. Passes repeat until the count reaches the total or a pass adds nothing.
			for ( ; ; )
			{
				// The exit test compares counts, not membership: the loop stops once as many names
				// are recorded as there are instances in the full set.
				if (mapDumped.size() >= sortedCntrInsts.size())
				{
					break;
				}
				
				boolean normalMismatch = false;
				for (ThingAndSeqNum<CntrInstance> possible : sortedCntrInsts)
				{
					CntrInstance pc = possible.thing;
					if (!mapDumped.containsKey(pc.getInstName()))
					{						
						if (mapDumped.containsKey(pc.getContainingInstName()))
						{
							// its container instance is already dumped, so it can go now
							addCntrInstDetailsToString(placeMap, possible, sb);
							mapDumped.put(pc.getInstName(), pc);
							normalMismatch = true;
						}
					}
				}

				// The flag only becomes true when a pass makes no progress while instances remain.
				// If the loop exits through the count test, it stays false.
				orphanMismatch = !normalMismatch;
				if (!normalMismatch)
				{					
					break;
				}
			}

			// This covers instances whose containing instance never gets written, for example a
			// chain that never reaches the bottom list. They are appended in plain name order,
			// after a warning that the replayer may reject this order.
			if(orphanMismatch)
			{
				sb.append("WARNING: FAILED TO DUMP ALL CONTAINER INSTANCES IN A GOOD ORDER." + NL);				
				sb.append("WARNING: DUMPING REST IN FIRST-COME FIRST-SERVED ORDER.  THIS MIGHT BREAK THE REPLAYER." + NL);
				for (ThingAndSeqNum<CntrInstance> c : sortedCntrInsts)
				{
					if (!mapDumped.containsKey(c.thing.getInstName()))
					{
						addCntrInstDetailsToString(placeMap, c, sb);
						mapDumped.put(c.thing.getInstName(), c.thing);
					}
				}
			}
		}		
		return sb.toString();
	}

	static private String
	toStringApplGroups(
			PlaceMap 		 		   placeMap,
			Collection<ThingAndSeqNum<ApplGroup>> sortedApplGroups)
	{
		// Writes one line per application group with its name, id, seq and a type label.
		// Long-running and black-box groups get extra indented lines with their own settings.
		StringBuffer sb = new StringBuffer();
		final String NL = PlaceConstants.NEWLINE;						

		sb.append("Application group data:" + NL);
		if (0 == sortedApplGroups.size())
		{
			sb.append("  (none)" + NL);
		}
		else			
		{
			for (ThingAndSeqNum<ApplGroup> applGroupAndSeq : sortedApplGroups)
			{
				ApplGroup applGroup = applGroupAndSeq.thing;
				Appl.ApplType applType = applGroup.getType();					
				String t = "";
				
				// The label comes from the implementation class first: zoned and black-box
				// implementations print ZONED or BLACKBOX. Every other group prints its ApplType.
				if(applGroup instanceof ApplGroupZonedImpl)					
					t = "ZONED";
				else if (applGroup instanceof ApplGroupBlackBoxImpl)
					t = "BLACKBOX";
				else						
					t = applType.toString();
				
				sb.append("  " + applGroup.getName() + ": "  			+
						"id=" +            applGroup.getName().dumpInternals()                + ", " + 
						"s=" +             applGroupAndSeq.seq                                + ", " +
						"type=" +          t                                                  + NL);
				
				// This branch is chosen by declared type, not by class, and casts to
				// ApplGroupLongRunning. A group reporting LONG_RUNNING must implement that
				// interface, or the cast throws ClassCastException. Because this test comes first,
				// a black-box group reporting LONG_RUNNING never reaches the suggested-delta line.
				if(applGroup.getType() == Appl.ApplType.LONG_RUNNING)
				{
					sb.append("    controlCycleLength=" + ((ApplGroupLongRunning) applGroup).getControlCycleLength() + NL);
					sb.append("    jfpComparator=" + ((ApplGroupLongRunning) applGroup).getJFPComparator() + NL);
				}
				else if (applGroup instanceof ApplGroupBlackBoxImpl)
				{
					sb.append("    suggDelta=" + ((ApplGroupBlackBoxImpl) applGroup).getSuggestedDelta() + NL);
				}
			}
		}		
		
		return sb.toString();
	}
	
	static private String
	toStringAppls(
			PlaceMap 		 		   placeMap,
			Collection<ThingAndSeqNum<Appl>> sortedAppls,
			Collection<ThingAndSeqNum<Cntr>> sortedCntrs, 
			Collection<ThingAndSeqNum<CntrInstance>> sortedCntrInsts)
	{
		// Writes one line per application with its attributes and a per-container maxInstsInCntr
		// list. Extra lines follow for transactional utility functions and long-running job
		// timings. The last lines give thickness limits on the container instances passed in,
		// which go supplies from the bottom list.
		StringBuffer sb = new StringBuffer();
		final String NL = PlaceConstants.NEWLINE;						

		sb.append("Application data:" + NL);
		if (0 == sortedAppls.size())
		{
			sb.append("  (none)" + NL);
		}
		else			
		{
			for (ThingAndSeqNum<Appl> applAndSeq : sortedAppls)
			{
				Appl appl = applAndSeq.thing;						
				
				String maxInstsInSelf = ""; 
				
				// Built the same way as the container list in toStringCntrs: only positive limits
				// are kept, and a trailing comma left by skipped last entries is trimmed below.
				for (Iterator<ThingAndSeqNum<Cntr>> iter = sortedCntrs.iterator(); iter.hasNext();)
				{					
					Cntr subCntr = iter.next().thing;
					PrimName name = subCntr.getName();					
					int subCntrMax = appl.getMaxInstsInCntr(name);
					
					if (subCntrMax > 0)
					{
						String thisPair = name + "=" + subCntrMax;							
						maxInstsInSelf = maxInstsInSelf + thisPair;
						if(iter.hasNext())
						{
							maxInstsInSelf = maxInstsInSelf + ",";							
						}
					}
				}
				
				if(maxInstsInSelf.endsWith(","))
				{
					int pos = maxInstsInSelf.length()-1;
					maxInstsInSelf = maxInstsInSelf.substring(0, pos);
				}
				
				sb.append("  " + appl.toString() + ": "  			+
						"id=" 			          + appl.getName().dumpInternals()                   + ", " + 
						"s="                      + applAndSeq.seq                                   + ", " +
						"type=" 			      + appl.getType()                                   + ", " +
						"mode=" 		          + appl.getOperationalMode()                        + ", " + 
						"group="                  + appl.getApplGroupName()                          + ", " +
						"demands="                + appl.getDemands()                                + ", " +
						"minOverall="             + appl.getMinInstancesOverall()                    + ", " +
						"maxOverall="             + appl.getMaxInstancesOverall()                    + ", " +
						"minNodes="               + appl.getMinNodes()                               + ", " +
						"maxNodes="               + appl.getMaxNodes()                               + ", " +
	                    "isAdmin="                + appl.getIsAdministrative()                       + ", " +
	                    "isDisposable="           + appl.getIsDisposable()                           + ", " +
						"maxInstsInCntr="         + "["                                              + 
						                 			maxInstsInSelf                                       + "]" + NL);
				
				if(appl.getType() == Appl.ApplType.TRANSACTIONAL)
				{
					sb.append("   UtilityFunction: " + appl.getUtilityFunction().verboseToString() + NL);
				}
				
				// This branch is chosen by class, independently of the TRANSACTIONAL check above,
				// so an application matching both writes both blocks.
				if(appl instanceof ApplLongRunning)
				{
					ApplLongRunning ljob = (ApplLongRunning) appl;
					
					sb.append("   Job: " + ljob.getJFP().toString() + NL);					
					sb.append("     # Current time        : " + PlaceConstants.DATE_FORMAT_FOR_DUMPS.format(ljob.getUtilityFunctionLR().getCurrentTime()) + "[" + ljob.getUtilityFunctionLR().getCurrentTime().getTime() + "]" + NL);
					sb.append("     # First allowed time  : " + PlaceConstants.DATE_FORMAT_FOR_DUMPS.format(ljob.getFirstAllowedStartTime())                      + "[" + ljob.getFirstAllowedStartTime().getTime()                      + "]" + NL);
					sb.append("     # Completion goal time: " + PlaceConstants.DATE_FORMAT_FOR_DUMPS.format(ljob.getCompletionTimeGoal())                        + "[" + ljob.getCompletionTimeGoal().getTime()                         + "]" + NL);
					
					// The completion estimate is written only for single-stage jobs. Jobs with
					// zero or several stages print only the job and time lines.
					if (1 == ljob.getJobProfile().getJobStages().size())
					{
						// Remaining work is the stage's total work minus the CPU time consumed so
						// far. Dividing by the stage's maximum speed gives the shortest remaining
						// duration. Example: work 600, consumed 200 and speed 4 give rw=400 and
						// ms_rw_t=100. This is float division, so a zero speed yields Infinity
						// rather than an exception.
						float rw = ((JobProfile.Stage) ljob.getJobProfile().getJobStages().get(0)).getWork() - ljob.getUtilityFunctionLR().getCpuTimeConsumedThusFar();
						float ms_rw_t = rw / ((JobProfile.Stage) ljob.getJobProfile().getJobStages().get(0)).getMaximumSpeed();
						
						sb.append("     # Remaining work: " + rw + NL);
						sb.append("     # Maximum speed: " + ((JobProfile.Stage) ljob.getJobProfile().getJobStages().get(0)).getMaximumSpeed() + NL);
						// The duration is multiplied by 1000 and added to the millisecond clock,
						// so it is treated as seconds. With ms_rw_t=100, the estimate is the
						// current time plus 100000 ms. The bracketed value is the same sum printed
						// as a float.
						sb.append("     # Minimum expected completion time: " + PlaceConstants.DATE_FORMAT_FOR_DUMPS.format(new Date((long) (ljob.getUtilityFunctionLR().getCurrentTime().getTime() + (ms_rw_t * 1000.0F)))) + "[" + (ljob.getUtilityFunctionLR().getCurrentTime().getTime() + (ms_rw_t * 1000.0F)) + "]" + NL);
					}
				}		

				if (0 != sortedCntrInsts.size())
				{
					for (ThingAndSeqNum<CntrInstance> sortedCntrInstAndSeq : sortedCntrInsts)
					{
						CntrInstance cntrInst = sortedCntrInstAndSeq.thing;
						PrimInstName cntrInstName = cntrInst.getInstName();
						// Only container instances on which this application has an allocation
						// restriction are listed, each with its thickness limit.
						if (appl.getAllocationRestriction(cntrInstName))
						{
							sb.append("    " + cntrInst.toString() + ": " +
									"thickLimitOnCntrInst=" + appl.getThicknessLimit(cntrInstName) + NL);
						}
					}
				}				
			}
		}		
		
		return sb.toString();
	}
	
	
	static private String
	toStringCollos(
			PlaceMap 		 		   placeMap)
	{
		// A null restriction set prints "(none)", unindented unlike the other sections. Otherwise
		// the set's own toString is written as a single block.
		StringBuffer sb = new StringBuffer();
		final String NL = PlaceConstants.NEWLINE;						
		
		sb.append("Collocation restrictions:" + NL);
		CollocationRestrictions colloset = placeMap.getCollocationRestrictions();
		if (null == colloset)
		{
			sb.append("(none)" + NL);
		}
		else
		{
			sb.append(colloset.toString() + NL);
		}
		return sb.toString();
	}
	
	
	static private String
	toStringApplInsts(
			PlaceMap 		 		   placeMap,
			Collection<ThingAndSeqNum<ApplInstance>> sortedApplInsts,
			Collection<ThingAndSeqNum<Appl>>         sortedAppls)
	{
		// Groups placements by application, following application name order. For each
		// application, all instances are scanned and those whose prim name equals the
		// application's name are collected into a fresh set sorted by instance name. The work is
		// applications times instances. An instance whose application is not in the list is never
		// written.
		StringBuffer sb = new StringBuffer();
		final String NL = PlaceConstants.NEWLINE;						
		
		sb.append("Current placements:" + NL);
		if (0 == sortedApplInsts.size())
		{
			sb.append("  (none)" + NL);
		}
		else			
		{
			for (ThingAndSeqNum<Appl> applAndSeq : sortedAppls)
			{
				Appl appl = applAndSeq.thing;					

				Set<ThingAndSeqNum<ApplInstance>> sortedApplInstsOfThisAppl = GenericsHelpers.newTreeSet(new Comparator<ThingAndSeqNum<ApplInstance>>()
						{
							@Override
							public int compare(
									ThingAndSeqNum<ApplInstance> appl1,
									ThingAndSeqNum<ApplInstance> appl2) 
							{
								return appl1.thing.getInstName().toString().compareTo(appl2.thing.getInstName().toString());
							}
						});
				
				for(ThingAndSeqNum<ApplInstance> applInst : sortedApplInsts)
				{
					if(applInst.thing.getPrimName().equals(appl.getName()))
					{
						sortedApplInstsOfThisAppl.add(applInst);
					}						
				}				
				
				for(ThingAndSeqNum<ApplInstance> applInst : sortedApplInstsOfThisAppl)
				{					
					ApplInstance ai = applInst.thing;
					PrimInstName cntrInstName = ai.getContainingInstName();
					// A null containing instance or null pin is written as "(none)", so an
					// unplaced or unpinned instance still produces a full line.
					String cntrInstName_toString  = null == cntrInstName ?
							                       "(none)" : 
							                       cntrInstName.toString();
	                PrimInstName pinned = ai.pinnedToWhat();
	                
	                String pinned_toString = null == pinned ? "(none)" : pinned.toString();
					sb.append("  " + ai.toString() + ": " +
							"s="             + applInst.seq                        + ", " +							
							"id="            + ai.getInstName().dumpInternals()    + ", " +
							"appl="          + ai.getPrimName()                    + ", " + 
	                        "pinned="        + pinned_toString                     + ", " +
	                        "superCntrInst=" + cntrInstName_toString               + ", " +
	                        "wasInInput="    + ai.wasInInputMap()                  + ", " +
	                        "demands="       + ai.getDemands()                     + ", " +
							"thick="         + ai.getThicknessLimit() 		  	   + NL);

	                // Each placement line is followed by the chain of container instances that the
	                // map reports for that instance.
	                addCntrInstStackToString(placeMap, ai.getInstName(), sb);					
				}
			}
		}
		return sb.toString();
	}

	static private void
	addCntrInstDetailsToString(
			PlaceMap 				   placeMap,
			ThingAndSeqNum<CntrInstance> containerInstAndSeq,
			StringBuffer			   sb)
	{
		// Appends one line describing a container instance. seq is the instance's index in the map
		// list it was taken from, which is not always the full list.
		CntrInstance cntrInst = containerInstAndSeq.thing;
		PrimInstName cntrInstName = cntrInst.getContainingInstName();
        String cntrInstName_toString = null == cntrInstName ? "(none)" : cntrInstName.toString();
        
        PrimInstName pinned = cntrInst.pinnedToWhat();
        
        String pinned_toString = null == pinned ? "(none)" : pinned.toString();								
		
		sb.append("  " + cntrInst.toString() + ": "     +
				"id="            + cntrInst.getInstName().dumpInternals()    + ", " +
				"s="             + containerInstAndSeq.seq                   + ", " +				
				"demands="       + cntrInst.getDemands()                     + ", " + 
				"overheads="     + cntrInst.getOverheads()                   + ", " +
				"underheads="    + cntrInst.getUnderheads()                  + ", " +
				"capFracs="      + cntrInst.getCapacityFractions()           + ", " +
				"resFracs="      + cntrInst.getReservationFractions()        + ", " +
				"threshFracs="   + cntrInst.getThresholdFractions()          + ", " +
				"cntr="          + cntrInst.getPrimName()                    + ", " +				
                "pinned="        + pinned_toString                           + ", " +                
                "superCntrInst=" + cntrInstName_toString                     + ", " +
				"wasInInput="    + cntrInst.wasInInputMap()             	 + ", " +
				"maintenance="   + cntrInst.isInMaintenanceMode()            + ", " +
				"isIgnored="     + cntrInst.isIgnored()                 	 + PlaceConstants.NEWLINE); 

        // Top-level instances, those with no containing instance, skip the stack line. Nested ones
        // get the chain the map returns for them.
        if (null != cntrInst.getContainingInstName())
        {
        	addCntrInstStackToString(placeMap, cntrInst.getInstName(), sb);
        }
	}

	static private void 
	addCntrInstStackToString(PlaceMap placeMap, PrimInstName<? extends PrimType> cntrInstName, StringBuffer sb)
	{
		// Looks up the container-instance chain for the given name in the map and passes it to the
		// overload below, which formats it.
		Collection<PrimInstName<PrimCntr>> stack = placeMap.getStackOfCntrInsts(cntrInstName);
		addCntrInstStackToString(placeMap, stack, sb);
	}
	
	static private void 
	addCntrInstStackToString(PlaceMap placeMap, Collection<PrimInstName<PrimCntr>> stack, StringBuffer sb)
	{
		// Entries are joined with " -> " in the order the map returns them. An empty chain leaves
		// only the label followed by a newline.
		sb.append("      # Container instance stack: ");
		for (Iterator<PrimInstName<PrimCntr>> iter = stack.iterator(); iter.hasNext(); )
		{
			PrimInstName<PrimCntr> thisPin = iter.next();
			sb.append(thisPin);
			if (iter.hasNext())
			{
				sb.append(" -> ");
			}					
		}
		sb.append(PlaceConstants.NEWLINE);
	}
	
	
	
	
	
	
	/////////////////////////////////////////////////
	// Internal helpers
	/////////////////////////////////////////////////	
	
	// just used to sort things before dumping
	static private class
	ThingAndSeqNum<T>
	{
		/**
		 * thing is the item being sorted and printed. seq is its index in the PlaceMap list it
		 * came from, written out as "s=". Both are final, so a pair never changes after it is
		 * added to a sorted set.
		 */
		public final T   thing;
		public final int seq;
		
		public
		ThingAndSeqNum(T thing, int seq)
		{
			this.thing = thing;
			this.seq   = seq;
		}
	}
}

// eof
