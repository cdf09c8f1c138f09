/*
 * Records one change to one demand value of a named application instance, with its old and new
 * values, so the change can be applied to a PlaceMap and undone. Perform writes the new value
 * through the map's internal setter. Undo writes the old value the same way. After either write,
 * the stored value is read back. Only if it matches is the packer of the instance's containing
 * container instance given the signed difference, and only then is the change reported as having
 * worked. A missing instance or a value that does not read back leaves didItWork unset.
 */
package com.ibm.apc.brain.mapping.changes.change.impl;

import com.ibm.apc.brain.mapping.BLCIPacker;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.PlaceMapUpconverter;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.changes.change.ApplInstDemandChange;
import com.ibm.apc.placemap.changes.change.Change;
import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.names.creators.IDCreator;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;

public class ApplInstDemandChangeImpl 
implements ApplInstDemandChange {

	private static final long serialVersionUID = 2353884364802873116L;

	private static final String fullClassName  =	ApplInstDemandChangeImpl.class.getName();
	/**
	 * Text after the last dot, used by toString; with no dot, lastIndexOf gives -1 and the whole
	 * name is kept.
	 */
	private static final String shortClassName = fullClassName.substring(1 + fullClassName.lastIndexOf('.'));

	private final Demand demand;
	private final float newDemandVal;
	private final float oldDemandVal;
	
	private final PrimName<PrimAppl> applName;
	private final PrimInstName<PrimAppl> applInstName;
	
	/**
	 * Null until setPretextID is called; nothing else in this class assigns it.
	 */
	private Pretext.PretextID pretextID = null;
	
	private final Change.ChangeID changeID; 
	
	public ApplInstDemandChangeImpl(IDCreator idCreator,
									PrimName<PrimAppl> applPrimName,
									PrimInstName<PrimAppl> instName,
									Demand dmd, float newVal, float oldVal) {
		
		changeID = new Change.ChangeID(idCreator);

		applName     = applPrimName;
		applInstName = instName;
		
		demand = dmd;
		newDemandVal = newVal;
		oldDemandVal = oldVal;
	}

	public PrimInstName<PrimAppl> getInstanceName() {
	
		return applInstName;
	}

	public PrimName<PrimAppl> getOwningName() {
		
		return applName;
	}

	
	
	public Change.ChangeID getChangeID() {

		return changeID;
	}

	public Pretext.PretextID getPretextID() {
	
		return pretextID;
	}

	public void setPretextID(Pretext.PretextID id) {
		
		pretextID = id;
	}

	public ChangeType getChangeType() {

		return Change.ChangeType.DEMAND_CHANGE;
	}
	
	
	public Demand getDemand() {
	
		return demand;
	}

	
	public float getAfterDemandVal() {

		return newDemandVal;
	}

	public float getBeforeDemandVal() {

		return oldDemandVal;
	}

	public ChangeReturn<Void> performChangeOnMap(PlaceMap pmap) {

		PlaceMapInside pmi = PlaceMapUpconverter.upconvertMap(pmap);

		ChangeReturn<Void> retval = new ChangeReturn<Void>();
			
		// The instance is found by name in the given map at call time, not held by this change.
		ApplInstance applInst = pmi.getApplInst(applInstName);
		
		if (null != applInst) {
			// The packer is chosen from the instance's current containing container instance.
			BLCIPacker packer = pmi.getBLCIPacker(applInst.getContainingInstName());
			pmi.setDemandInternal(applInst, demand, newDemandVal, true);
			
			// The packer runs only if the stored value now equals the target, e.g. old 3 and new 5
			// pack with +2.
			if (applInst.getDemand(demand) == newDemandVal) {
				packer.pack(pmi, applInst, newDemandVal - oldDemandVal);
				retval.didItWork = true;
			}
		}
		
		return retval;
	}
	
	/**
	 * Mirror of performChangeOnMap: it writes oldDemandVal and packs with the opposite delta, e.g.
	 * old 3 and new 5 pack with -2.
	 */
	public ChangeReturn<Void> undoChangeOnMap(PlaceMap pmap) {
		
		PlaceMapInside pmi = PlaceMapUpconverter.upconvertMap(pmap);

		ChangeReturn<Void> retval = new ChangeReturn<Void>();
		
		ApplInstance applInst = pmi.getApplInst(applInstName);
		
		if (null != applInst) {
			BLCIPacker packer = pmi.getBLCIPacker(applInst.getContainingInstName());
			pmi.setDemandInternal(applInst, demand, oldDemandVal, true);
			
			// If the stored value does not read back as oldDemandVal, no packing happens and
			// didItWork stays unset.
			if (applInst.getDemand(demand) == oldDemandVal) {
				packer.pack(pmi, applInst, oldDemandVal - newDemandVal);
				retval.didItWork = true;
			}
		}
			
		return retval;
	}
	
	/**
	 * Produces e.g. {ApplInstDemandChangeImpl id=…, name=…, inst=…, demand=…, newVal=5.0,
	 * oldVal=3.0}.
	 */
	@Override
	public String toString() {
			
		StringBuilder sb = new StringBuilder();
		
		sb.append("{").append(shortClassName).append(" ");
		
		sb.append("id=").append(getChangeID().getID()).append(",").append(" ");

		sb.append("name=").append(getOwningName()).append(",").append(" ");

		sb.append("inst=").append(getInstanceName()).append(",").append(" ").
		
			append("demand=").append(demand).append(",").append(" ");
		   
			sb.append("newVal=").append(newDemandVal).append(",").append(" ");
			sb.append("oldVal=").append(oldDemandVal);
			
		sb.append("}");
		
		return sb.toString();
	}
}
