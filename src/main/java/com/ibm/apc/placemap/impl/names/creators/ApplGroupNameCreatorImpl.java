package com.ibm.apc.placemap.impl.names.creators;

import com.ibm.apc.placemap.impl.names.ApplGroupNameImpl;
import com.ibm.apc.placemap.impl.names.creators.internals.IdCache;
import com.ibm.apc.placemap.names.creators.NameCreator;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.text.DecimalFormat;

public class ApplGroupNameCreatorImpl
implements NameCreator< PrimName<PrimGrup> > {

	private static final long serialVersionUID = 34598734597L;
	/**
	 * Namespace key in the IdCache, keeping these ids and names apart from the other creators.
	 */
	private static final String fullClassName = ApplGroupNameCreatorImpl.class.getName();
	
	private final IdCache idCache;

	public ApplGroupNameCreatorImpl( IdCache idCache ) {
		this.idCache = idCache;
	}
	

	/**
	 * Synchronized so the lookup, create and add act as one step; a cached name is re-added
	 * unchanged.
	 */
	public synchronized PrimName<PrimGrup> getName( String name ) {
		PrimName<PrimGrup> rName = null;
		
		// first check to see if this is a null
		if( null == name ) {
			throw new NullPointerException( "Cannot create a null name.");
		}
		else {
			// now grab any existing name
			rName = (PrimName<PrimGrup>) idCache.getName( fullClassName, name );
			// if we don't have it, then create a new one based upon the instance name
			if( null == rName ) {
				rName = new ApplGroupNameImpl( name, idCache, fullClassName );
			} // we now have a name
			
			// now add the name to the cache
			// therefore we must add it back in to the cache.
			idCache.addName( fullClassName, name, rName );
		}
		// and return the name
		return rName;
	}
	
	
	private static final String MIDFIX = "_";
	/**
	 * Pads to at least eight digits, so 42 formats as 00000042.
	 */
	private static final DecimalFormat NUM_FORM = new DecimalFormat("00000000");
	
	public synchronized PrimName<PrimGrup> getNewNameBasedUpon( String name ) {
		// No lookup here: every call builds a new name and draws a new id, and a null argument
		// becomes "null_".
		name = name + MIDFIX;
		return new ApplGroupNameImpl( name, NUM_FORM, idCache, fullClassName);
	}


	/**
	 * The id is marked consumed before the lookup, even if a cached name with another id is
	 * returned.
	 */
	public synchronized PrimName<PrimGrup> getName( String name, int newId ) {
		PrimName<PrimGrup> rName = null;
		
		// first check to see if this is a null
		if( null == name ) {
			throw new NullPointerException( "Cannot create a null name.");
		}
		else {
			// now mark this id as consumed
			idCache.idConsumed( fullClassName, newId );
			
			// now grab any existing name
			rName = (PrimName<PrimGrup>) idCache.getName( fullClassName, name );
			// if we don't have it, then create a new one based upon the instance name
			if( null == rName ) {
				rName = new ApplGroupNameImpl( name, newId);
			} // we now have a name
			
			// now add the name to the cache
			// therefore we must add it back in to the cache.
			idCache.addName( fullClassName, name, rName );
		}
		// and return the name
		return rName;
	}
}
