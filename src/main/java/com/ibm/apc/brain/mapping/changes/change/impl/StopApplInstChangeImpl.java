/*
 * Records stopping an application instance, keeping its application name, instance name,
 * containing container instance name and demand so the stop can be reversed. performChangeOnMap
 * upconverts the map, finds the application instance by name, tells the map it is removed and then
 * takes it out of the containing instance's BLCIPacker. undoChangeOnMap rebuilds it: it looks up
 * the application wrapper and the containing container instance, has the wrapper create an
 * instance with the stored name and demand, and adds it to the same packer. Success is reported
 * only through didItWork on the returned ChangeReturn.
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
import com.ibm.apc.placemap.changes.change.StopApplInstChange;
import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.names.creators.IDCreator;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

public class StopApplInstChangeImpl implements StopApplInstChange {
	
	private static final long serialVersionUID = 8960523422054076687L;
	
	//		******************************
	//		*          VARIABLES         *
	//		******************************
	private static final String 	fullClassName		= StopApplInstChangeImpl.class.getName();
	/**
	 * The text after the last dot of the full class name, used as the toString prefix.
	 */
	private static final String 	shortClassName		= fullClassName.substring(fullClassName.lastIndexOf( '.' ) + 1);

	private final PrimName<PrimAppl>		applName;
	private final PrimInstName<PrimAppl>	applInstName;
	/**
	 * Null until setPretextID is called; the only field that changes after construction.
	 */
	private Pretext.PretextID				pretextID	= null;
	private final Change.ChangeID			changeID;
	/**
	 * Stored rather than read from the instance, because after the stop the instance is no longer
	 * in the map for undo to ask.
	 */
	private final PrimInstName<PrimCntr>	containingCntrInstName;

	/**
	 * Used only by undoChangeOnMap, where it is handed to the wrapper so the recreated instance
	 * gets the demand given here.
	 */
	private final float						LDdemand;
	
	//		******************************
	//		*        CONSTRUCTORS        *
	//		******************************
	public StopApplInstChangeImpl( final IDCreator idc, final PrimName<PrimAppl> applName, final PrimInstName<PrimAppl> applInstName, final PrimInstName<PrimCntr> containingCntrInstName, final float demand ) {
		super();
		
		// Each change object draws its own ID from idc once, at construction.
		this.changeID	= new Change.ChangeID ( idc );
		
		// Set immutable elements
		this.applName	= applName;
		this.applInstName	= applInstName;
		this.containingCntrInstName = containingCntrInstName;

		this.LDdemand	= demand;
	}
	
	//		******************************
	//		*           GETTERS          *
	//		******************************
	public PrimInstName<PrimAppl> getInstanceName() {
		return this.applInstName;
	}

	public PrimName<PrimAppl> getOwningName() {
		return this.applName;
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
		return Change.ChangeType.STOP;
	}

	//		******************************
	//		*    CHANGE INTERFACE        *
	//		******************************
	public Change.ChangeReturn<Void> performChangeOnMap( final PlaceMap map ) {
		
		// Upconvert to internal-level map
		final PlaceMapInside pmi = PlaceMapUpconverter.upconvertMap( map );
		
		// Allocate return value
		final Change.ChangeReturn<Void> cr = new Change.ChangeReturn<Void>();
		
		// Lookup the appl instance
		final ApplInstance	appInst	= pmi.getApplInst( this.applInstName );

		// Continue if it existed
		if( null != appInst ) {
			// Get the BLCIPacker for inside cntr
			final BLCIPacker blciPack = pmi.getBLCIPacker( this.containingCntrInstName );

			// Break animosity
			pmi.tellAboutApplInstRemoved( appInst, false );

			// Set once the instance was found; it does not depend on what removeApplInstance does
			// next.
			cr.didItWork	= true;
			
			// Remove
			blciPack.removeApplInstance( pmi, appInst );
		}
				
		// When no instance has this name, nothing else is called and the default result comes
		// back.
		return cr;
	}

	/**
	 * Recreates the instance under its original instance name inside the stored containing
	 * instance, using the stored demand.
	 */
	public Change.ChangeReturn<ApplInstance> undoChangeOnMap( final PlaceMap map ) {
		
		// Upconvert the map
		final PlaceMapInside	pmi		= PlaceMapUpconverter.upconvertMap( map );
		
		// Return value
		final Change.ChangeReturn<ApplInstance> cr = new Change.ChangeReturn<ApplInstance>();
		
		// Lookup Wrapper representing appl primitive
		final ApplWrapper	appWrap	= pmi.getApplWrapper( this.applName );

		// Both this and the wrapper must be non-null; if either lookup fails, no instance is
		// created and didItWork stays unset.
		final CntrInstance	cntInst	= pmi.getCntrInst( this.containingCntrInstName );
		
		// Create instance of it and attach/put into structures in map
		if( null != appWrap && null != cntInst ) {
			
			// Get the BLCIPacker for inside cntr
			final BLCIPacker blciPack = pmi.getBLCIPacker( this.containingCntrInstName );

			// Create it
			final ApplInstance inst	= appWrap.createInstInCntrInst( pmi, this.applInstName, cntInst, this.LDdemand );
			
			// Did it work
			if( null != inst ) {
				
				// Only reached when the wrapper returned an instance; the packer is updated after
				// the result is filled in.
				cr.didItWork 	= true;
				cr.returnVal	= inst;
				
				// Put into BLCI.packer
				blciPack.addApplInstance( pmi, inst );
			}
		}
		
		// Returned in every case; callers must check didItWork before using returnVal.
		return cr;
	}
	
	//		******************************
	//		*      OBJECT OVERRIDES      *
	//		******************************
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();

		// Builds e.g. {StopApplInstChangeImpl id=..., name=..., inst=..., inside=...}, with inside
		// taken from the stored containing name.
		sb.append("{").append(	shortClassName		)
			.append( " id=" ).append(	getChangeID().getID()	 )
			.append( "," )
			.append( " name=" ).append(	getOwningName()			 )
			.append( "," )
			.append( " inst=" ).append( getInstanceName()		 )
			.append( "," )
			.append( " inside=" ).append( this.containingCntrInstName )
			.append("}");

		return sb.toString();
	}

}
