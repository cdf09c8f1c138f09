/*
 * Records the start of a container instance whose CntrInstance object already exists and is handed
 * to the constructor. performChangeOnMap upconverts the given PlaceMap to a PlaceMapInside, looks
 * up the wrapper for the container's primitive name and the container instance it should sit
 * inside, has the wrapper create it there, and on success adds it to that containing instance's
 * BLCIPacker. undoChangeOnMap finds the instance by its own name, tells the map it is removed and
 * takes it out of its containing instance's packer. Each method reports success only through
 * didItWork on the ChangeReturn it returns.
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

public class StartCntrInstPreCreatedChangeImpl implements StartCntrInstChange {

	private static final long serialVersionUID = 408126530245161225L;
	
	//		******************************
	//		*          VARIABLES         *
	//		******************************
	private static final String 	fullClassName		= StartCntrInstPreCreatedChangeImpl.class.getName();
	/**
	 * The text after the last dot of the full name, e.g. "StartCntrInstPreCreatedChangeImpl"; with
	 * no dot, lastIndexOf gives -1 and substring(0) keeps the whole name.
	 */
	private static final String 	shortClassName		= fullClassName.substring(fullClassName.lastIndexOf( '.' ) + 1);

	/**
	 * The pre-built instance supplies every name this change uses and is itself passed to the
	 * wrapper when the change is performed.
	 */
	private final CntrInstance				cntrInst;
	/**
	 * Stays null until setPretextID is called; it is the only field that can change after
	 * construction.
	 */
	private Pretext.PretextID				pretextID	= null;
	private final Change.ChangeID			changeID;

	//		******************************
	//		*        CONSTRUCTORS        *
	//		******************************
	public StartCntrInstPreCreatedChangeImpl( final IDCreator idc, final CntrInstance cntrInst ) {
		super();
		
		// A fresh ID is drawn from idc for each change object and is fixed for its life.
		this.changeID	= new Change.ChangeID ( idc );
		this.cntrInst	= cntrInst;
	}
	
	//		******************************
	//		*           GETTERS          *
	//		******************************
	public PrimInstName<PrimCntr> getInstanceName() {
		return this.cntrInst.getInstName();
	}

	public PrimName<PrimCntr> getOwningName() {
		return this.cntrInst.getPrimName();
	}
	
	public Change.ChangeID getChangeID() {
		return this.changeID;
	}

	public Pretext.PretextID getPretextID() {
		return this.pretextID;
	}
	
	@Override
	public void setPretextID(final Pretext.PretextID pretextID) {
		this.pretextID = pretextID;
	}

	public Change.ChangeType getChangeType() {
		return Change.ChangeType.START;
	}

	/**
	 * The instance this container is placed inside; perform uses it to find both the containing
	 * instance and the packer.
	 */
	public PrimInstName<PrimCntr> getContainingCntrInstName() {
		return this.cntrInst.getContainingInstName();
	}
	
	//		******************************
	//		*     CHANGE INTERFACE       *
	//		******************************
	public Change.ChangeReturn<CntrInstance> performChangeOnMap( final PlaceMap map ) {
		
		// Upconvert to internal-level map
		final PlaceMapInside pmi = PlaceMapUpconverter.upconvertMap( map );
		
		// Allocate return value
		final Change.ChangeReturn<CntrInstance> cr = new Change.ChangeReturn<CntrInstance>();
		
		// Lookup Wrapper representing cntr primitive
		final CntrWrapper	cw				= pmi.getCntrWrapper( this.cntrInst.getPrimName() );

		// Lookup the inside container
		final CntrInstance	insideCntrInst	= pmi.getCntrInst( this.cntrInst.getContainingInstName() );
		
		// Create instance of it and attach/put into structures in map
		if( null != cw && null != insideCntrInst ) {
			
			// Get the BLCIPacker for inside cntr
			final BLCIPacker blciPack = pmi.getBLCIPacker( this.cntrInst.getContainingInstName() );
			
			// Create an instance
			final CntrInstance inst	= cw.createInstInCntrInst( pmi, this.cntrInst );
			
			// Did it work?
			if( null != inst ) {
				// Success is marked only when both lookups were non-null and the wrapper returned
				// an instance; otherwise the result keeps its defaults.
				cr.didItWork	= true;
				cr.returnVal	= inst;
				
				// The instance is added to the packer only after creation succeeded;
				// undoChangeOnMap removes it from the packer of its containing instance.
				blciPack.addCntrInstance( pmi, inst );
			}
		}
				
		// Returned in every case, so callers must check didItWork rather than rely on returnVal.
		return cr;
	}

	/**
	 * Only acts if an instance with this name is currently in the map. The packer is chosen from
	 * the found instance's containing name, not from the stored instance.
	 */
	public Change.ChangeReturn<Void> undoChangeOnMap( final PlaceMap map ) {
		
		// Upconvert the map 
		final PlaceMapInside pmi = PlaceMapUpconverter.upconvertMap( map );
		
		// Return value
		final Change.ChangeReturn<Void> cr = new Change.ChangeReturn<Void>();
		
		// Lookup the cntr instance
		final CntrInstance	inst	= pmi.getCntrInst( this.cntrInst.getInstName() );
		
		// Continue if it existed
		if( null != inst ) {
			// Need the inside packer
			final BLCIPacker pack = pmi.getBLCIPacker( inst.getContainingInstName() );
			
			// Break animosity
			pmi.tellAboutCntrInstRemoved( inst, false );

			// Set return value
			cr.didItWork	= true;
			
			// Remove from packer
			pack.removeCntrInstance( pmi, inst );
		}
		
		// didItWork is true exactly when the instance was found; the Void result carries no value.
		return cr;
	}
	
	//		******************************
	//		*      OBJECT OVERRIDES      *
	//		******************************
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();

		// Builds e.g. {StartCntrInstPreCreatedChangeImpl id=..., name=..., inst=..., inside=...},
		// each value shown through its own toString.
		sb.append("{").append(	shortClassName		)
			.append( " id=" ).append(	getChangeID().getID()	 )
			.append( "," )
			.append( " name=" ).append(	getOwningName()			 )
			.append( "," )
			.append( " inst=" ).append( getInstanceName()		 )
			.append( "," )
			.append( " inside=" ).append( this.cntrInst.getContainingInstName() )
			.append("}");

		return sb.toString();
	}
	
}
