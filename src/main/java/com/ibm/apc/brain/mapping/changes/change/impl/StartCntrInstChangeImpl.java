/*
 * Records the start of a named container instance inside another container instance, and undoes
 * that start. Perform resolves the container wrapper by name and the outer container instance from
 * the map. If both exist, it creates the new instance and adds it to the outer instance's packer.
 * The created instance is returned only if creation gave one back. Undo finds the instance by
 * name, tells the map it was removed, and then has the outer instance's packer remove it.
 */
package com.ibm.apc.brain.mapping.changes.change.impl;

import com.ibm.apc.brain.mapping.BLCIPacker;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.PlaceMapUpconverter;
import com.ibm.apc.brain.mapping.container.CntrWrapper;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.changes.change.Change;
import com.ibm.apc.placemap.changes.change.StartCntrInstChange;
import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.names.creators.IDCreator;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

public class StartCntrInstChangeImpl 
implements StartCntrInstChange {
	
	private static final long serialVersionUID = 7133432461715014694L;

	private static final String fullClassName  =	StartCntrInstChangeImpl.class.getName();
	private static final String shortClassName = fullClassName.substring(1 + fullClassName.lastIndexOf('.'));

	private final PrimName<PrimCntr> cntrName;
	private final PrimInstName<PrimCntr> cntrInstName;
	
	/**
	 * Outer container instance that will hold the new one; its packer is the one told about adds
	 * and removals.
	 */
	private final PrimInstName<PrimCntr> containingCntrInstName;
	
	/**
	 * Null until setPretextID is called; nothing else in this class assigns it.
	 */
	private Pretext.PretextID pretextID = null;
	
	private final Change.ChangeID changeID; 
	
	public StartCntrInstChangeImpl(IDCreator idCreator,
								   PrimName<PrimCntr> cntrName,
								   PrimInstName<PrimCntr> instName,
								   PrimInstName<PrimCntr> insideCntrInstName) {
		
		this.changeID = new ChangeID(idCreator);

		this.cntrName     = cntrName;
		this.cntrInstName = instName;
		
		
		this.containingCntrInstName = insideCntrInstName;
	}

	
	public PrimInstName<PrimCntr> getInstanceName() {
	
		return cntrInstName;
	}

	public PrimName<PrimCntr> getOwningName() {
		
		return cntrName;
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
		
		return containingCntrInstName;
	}
	
	public Change.ChangeReturn<CntrInstance> performChangeOnMap(PlaceMap pmap) {
		PlaceMapInside pmi = PlaceMapUpconverter.upconvertMap(pmap);

		Change.ChangeReturn<CntrInstance> retval = new Change.ChangeReturn<CntrInstance>();
			
		// Both the container definition and the outer instance must be found; otherwise nothing is
		// created and didItWork stays unset.
		CntrWrapper cntr = pmi.getCntrWrapper(cntrName);
		CntrInstance inside = pmi.getCntrInst(containingCntrInstName);
		
		if ((null != cntr) && 
			(null != inside)) {
			// The packer belongs to the outer instance, not to the instance being created.
			BLCIPacker packer = pmi.getBLCIPacker(containingCntrInstName);
			CntrInstance startedInst = cntr.createInstInCntrInst(pmi, cntrInstName, inside);

			// A null result means creation failed; the packer is then not told.
			if (null != startedInst) {
				retval.didItWork = true;
				retval.returnVal = startedInst;

				packer.addCntrInstance(pmi, startedInst);
			}
		}
		
		return retval;
	}
	
	public ChangeReturn<Void> undoChangeOnMap(PlaceMap pmap) {
		PlaceMapInside pmi = PlaceMapUpconverter.upconvertMap(pmap);

		
		Change.ChangeReturn<Void> retval = new Change.ChangeReturn<Void>();
		
		// If no instance of that name is in the map, undo does nothing and reports no success.
		CntrInstance cntr = pmi.getCntrInst(cntrInstName);
		if (null != cntr) {
			// The packer comes from the outer container name stored at construction.
			BLCIPacker packer = pmi.getBLCIPacker(containingCntrInstName);
			
			// TODO let the packer tell so when it removes the instance
			pmi.tellAboutCntrInstRemoved(cntr, false);
			// didItWork is set once the instance is found, before the packer removes it.
			retval.didItWork = true;
			
			packer.removeCntrInstance(pmi, cntr);
		}
			
		return retval;
	}
	
	/**
	 * Produces e.g. {StartCntrInstChangeImpl id=…, name=…, inst=…, inside=…}.
	 */
	@Override
	public String toString() {
			
		StringBuilder sb = new StringBuilder();
		
		sb.append("{").append(shortClassName).append(" ");
		
		sb.append("id=").append(getChangeID().getID()).append(",").append(" ");

		sb.append("name=").append(getOwningName()).append(",").append(" ");

		sb.append("inst=").append(getInstanceName()).append(",").append(" ").
		
			append("inside=").append(containingCntrInstName);
		  
		sb.append("}");
		
		return sb.toString();
	}
}
