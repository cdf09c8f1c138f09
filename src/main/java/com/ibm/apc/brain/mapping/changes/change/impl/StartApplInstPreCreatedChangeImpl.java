/*
 * Records the start of an application instance that already exists as an object, with its own
 * name, prim name and containing container instance, and undoes that start. Each name is read from
 * the held instance when asked, not copied at construction. Perform resolves the application
 * wrapper and container instance from the held instance and asks the wrapper to create from it. If
 * a result comes back, it is returned and added to the container's packer. Undo removes whichever
 * instance the map holds under that name.
 */
package com.ibm.apc.brain.mapping.changes.change.impl;

import com.ibm.apc.brain.mapping.BLCIPacker;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.PlaceMapUpconverter;
import com.ibm.apc.brain.mapping.application.ApplWrapper;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.changes.change.Change;
import com.ibm.apc.placemap.changes.change.StartApplInstChange;
import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.names.creators.IDCreator;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

public class StartApplInstPreCreatedChangeImpl 
implements StartApplInstChange {

	private static final long serialVersionUID = -4189908329586712882L;

	private static final String fullClassName  =	StartApplInstPreCreatedChangeImpl.class.getName();
	private static final String shortClassName = fullClassName.substring(1 + fullClassName.lastIndexOf('.'));

	/**
	 * The held instance supplies every name this change reports, so the getters reflect its state
	 * when they are called.
	 */
	private final ApplInstance applInst;
	
	private Pretext.PretextID pretextID = null;
	
	private final Change.ChangeID changeID; 
	
	public StartApplInstPreCreatedChangeImpl(IDCreator idCreator,
										     ApplInstance toStart) {
		
		changeID = new Change.ChangeID(idCreator);

		applInst     = toStart;
	}

	public PrimInstName<PrimAppl> getInstanceName() {
	
		return applInst.getInstName();
	}

	public PrimName<PrimAppl> getOwningName() {
		
		return applInst.getPrimName();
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

	public Change.ChangeType getChangeType() {

		return Change.ChangeType.START;
	}
	
	public PrimInstName<PrimCntr> getContainingCntrInstName() {
		
		return applInst.getContainingInstName();
	}
	
	public Change.ChangeReturn<ApplInstance> performChangeOnMap(PlaceMap pmap) {

		PlaceMapInside pmi = PlaceMapUpconverter.upconvertMap(pmap);

		Change.ChangeReturn<ApplInstance> retval = new Change.ChangeReturn<ApplInstance>();
			
		// Both lookups use names read from the held instance; if either is missing from the map,
		// nothing is created.
		ApplWrapper appl = pmi.getApplWrapper(applInst.getPrimName());
		CntrInstance inside = pmi.getCntrInst(applInst.getContainingInstName());
		
		if ((null != appl) && 
			(null != inside)) {
			BLCIPacker packer = pmi.getBLCIPacker(applInst.getContainingInstName());
			// The held instance is passed whole; the instance returned here, not necessarily the
			// held one, is recorded and given to the packer.
			ApplInstance startedInst = appl.createInstInCntrInst(pmi, applInst);

			if (null != startedInst) {
				retval.didItWork = true;
				retval.returnVal = startedInst;

				packer.addApplInstance(pmi, startedInst);
			}
		}
		
		return retval;
	}
	
	public ChangeReturn<Void> undoChangeOnMap(PlaceMap pmap) {

		PlaceMapInside pmi = PlaceMapUpconverter.upconvertMap(pmap);

		Change.ChangeReturn<Void> retval = new Change.ChangeReturn<Void>();
		
		// This local shadows the field: it is the instance the map currently holds under that
		// name.
		ApplInstance applInst = pmi.getApplInst(this.applInst.getInstName());
		if (null != applInst) {
			// The packer is chosen from the found instance's containing name, not from the held
			// instance's.
			BLCIPacker packer = pmi.getBLCIPacker(applInst.getContainingInstName());
			// TODO let the packer tell so when it removes the instance
			pmi.tellAboutApplInstRemoved(applInst, false);
			// didItWork is set as soon as the instance is found; an absent instance leaves it
			// unset.
			retval.didItWork = true;
			
			packer.removeApplInstance(pmi, applInst);
		}
			
		return retval;
	}
	
	/**
	 * Produces e.g. {StartApplInstPreCreatedChangeImpl id=…, name=…, inst=…, inside=…}, with every
	 * value read from the held instance.
	 */
	@Override
	public String toString() {
			
		StringBuilder sb = new StringBuilder();
		
		sb.append("{").append(shortClassName).append(" ");
		
		sb.append("id=").append(getChangeID().getID()).append(",").append(" ");

		sb.append("name=").append(getOwningName()).append(",").append(" ");

		sb.append("inst=").append(getInstanceName()).append(",").append(" ").
		
		   append("inside=").append(applInst.getContainingInstName());
			
		sb.append("}");
		
		return sb.toString();
	}
}
