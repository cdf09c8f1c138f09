/*
 * Records stopping a container instance, keeping its container name, instance name and containing
 * container instance name so the stop can be reversed. performChangeOnMap upconverts the map,
 * finds the container instance by name, tells the map it is removed, which breaks its connections,
 * and then takes it out of the containing instance's BLCIPacker. undoChangeOnMap looks up the
 * container wrapper and the containing instance, has the wrapper recreate the instance under the
 * stored name, and adds it back to that packer. Both report success only through didItWork on the
 * returned ChangeReturn.
 */
package com.ibm.apc.brain.mapping.changes.change.impl;

import com.ibm.apc.brain.mapping.BLCIPacker;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.mapping.PlaceMapUpconverter;
import com.ibm.apc.brain.mapping.container.CntrWrapper;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.changes.change.Change;
import com.ibm.apc.placemap.changes.change.StopCntrInstChange;
import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.names.creators.IDCreator;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimCntr;

public class StopCntrInstChangeImpl implements StopCntrInstChange {
	
	private static final long serialVersionUID = -139592772833382843L;
	
	//		******************************
	//		*          VARIABLES         *
	//		******************************
	private static final String 	fullClassName		= StopCntrInstChangeImpl.class.getName();
	/**
	 * The text after the last dot of the full class name, used as the toString prefix.
	 */
	private static final String 	shortClassName		= fullClassName.substring(fullClassName.lastIndexOf( '.' ) + 1);

	private final PrimName<PrimCntr>		cntrName;
	private final PrimInstName<PrimCntr>	cntrInstName;
	/**
	 * Null until setPretextID is called; the only field that changes after construction.
	 */
	private Pretext.PretextID				pretextID	= null;
	private final Change.ChangeID			changeID;
	/**
	 * Kept so that undo can find the containing instance and packer after the stopped instance has
	 * left the map.
	 */
	private final PrimInstName<PrimCntr>	containingCntrInstName;
	
	//		******************************
	//		*        CONSTRUCTORS        *
	//		******************************
	public StopCntrInstChangeImpl( final IDCreator idc, final PrimName<PrimCntr> cntrName, final PrimInstName<PrimCntr> cntrInstName, final PrimInstName<PrimCntr> containingCntrInstName ) {
		super();
		
		// Each change object draws its own ID from idc once, at construction.
		this.changeID	= new Change.ChangeID ( idc );
		
		// Set immutable elements
		this.cntrName	= cntrName;
		this.cntrInstName	= cntrInstName;
		this.containingCntrInstName = containingCntrInstName;

	}
	
	//		******************************
	//		*           GETTERS          *
	//		******************************
	public PrimInstName<PrimCntr> getInstanceName() {
		return this.cntrInstName;
	}

	public PrimName<PrimCntr> getOwningName() {
		return this.cntrName;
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
		
		// Lookup the cntr instance
		final CntrInstance	cntInst		= pmi.getCntrInst( this.cntrInstName );


		// Continue if it existed
		if( null != cntInst ) {
			// Get the BLCIPacker for inside cntr
			final BLCIPacker blciPack = pmi.getBLCIPacker( this.containingCntrInstName );

			// Break all cntr/appl connections that enter and exit cntr
			pmi.tellAboutCntrInstRemoved( cntInst, false );

			// Set once the instance was found, before and regardless of what removeCntrInstance
			// then does.
			cr.didItWork	= true;
			
			// Remove
			blciPack.removeCntrInstance( pmi, cntInst );
		}
				
		// If no instance has this name, nothing else is called and the default result is returned.
		return cr;
	}

	/**
	 * Rebuilds the instance under cntrInstName inside the stored containing instance; unlike the
	 * pre-created start change, the wrapper is given names and creates a new object.
	 */
	public Change.ChangeReturn<CntrInstance> undoChangeOnMap( final PlaceMap map ) {
		
		// Upconvert the map
		final PlaceMapInside pmi = PlaceMapUpconverter.upconvertMap( map );
		
		// Return value
		final Change.ChangeReturn<CntrInstance> cr = new Change.ChangeReturn<CntrInstance>();
		
		// Lookup Wrapper representing cntr primitive
		final CntrWrapper	cntWrap	= pmi.getCntrWrapper( this.cntrName );
		// Both this and the wrapper must be found, otherwise nothing is created and didItWork
		// stays unset.
		final CntrInstance 	cntInst	= pmi.getCntrInst( this.containingCntrInstName );
		
		// Create instance of it and attach/put into structures in map
		if( null != cntWrap && null != cntInst ) {
			
			// BLCIPacker of insider cntr
			final BLCIPacker blciPack = pmi.getBLCIPacker( this.containingCntrInstName );

			// Create instance of it
			final CntrInstance inst	= cntWrap.createInstInCntrInst( pmi, this.cntrInstName, cntInst );
			
			// Was instance created
			if( null != inst ) {
				// Reached only when the wrapper returned an instance; the packer is updated after
				// the result is filled in.
				cr.didItWork	= true;
				cr.returnVal	= inst;
				
				// Add ourselfs to BLCIPacker
				blciPack.addCntrInstance( pmi, inst );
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

		// Builds e.g. {StopCntrInstChangeImpl id=..., name=..., inst=..., inside=...} from the
		// stored names.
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
