/*
 * Represents application-group (PrimGrup) names, each bound to an integer ID that either comes
 * from an IdCache counter kept per creator class name or is supplied directly by the caller.
 */
package com.ibm.apc.placemap.impl.names;

import com.ibm.apc.placemap.impl.names.creators.internals.IdCache;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.name.PrimNameImpl;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.text.DecimalFormat;

public class ApplGroupNameImpl 
extends PrimNameImpl<PrimGrup>
implements PrimName<PrimGrup> {

	private static final long serialVersionUID = -1434221241365415888L;

	public ApplGroupNameImpl( String name, IdCache idCache, String fullClassName ) {
		this( name, idCache.getNextID( fullClassName ));
	}
	
	/**
	 * This constructor is the only one that registers itself in the cache. It is keyed by
	 * toString() rather than by the raw name, which here ends in the creator's "_" suffix.
	 */
	public ApplGroupNameImpl( String name, DecimalFormat numFormat, IdCache idCache, String fullClassName ) {
		super( PrimGrup.getInstance(), name, numFormat, idCache.getNextID( fullClassName ) );
		idCache.addName( fullClassName, this.toString(), this );
	}
	
	public ApplGroupNameImpl( String name, int id ) {
		super( PrimGrup.getInstance(), name, id );
	}
}
