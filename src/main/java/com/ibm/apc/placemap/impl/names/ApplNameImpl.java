/*
 * Represents application names of type PrimAppl. Each one carries an integer ID that comes from
 * the IdCache sequence for the creator class or from the caller.
 */
package com.ibm.apc.placemap.impl.names;

import com.ibm.apc.placemap.impl.names.creators.internals.IdCache;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.name.PrimNameImpl;
import com.ibm.apc.placemap.prim.type.PrimAppl;

import java.text.DecimalFormat;

public class ApplNameImpl 
extends PrimNameImpl<PrimAppl>
implements PrimName<PrimAppl> {

	private static final long serialVersionUID = -1434221241365415888L;

	public ApplNameImpl( String name, IdCache idCache, String fullClassName ) {
		this( name, idCache.getNextID( fullClassName ));
	}
	
	/**
	 * Both the ID and the cache entry are keyed by fullClassName, so names from different creators
	 * draw separate ID sequences and live in separate lookups.
	 */
	public ApplNameImpl( String name, DecimalFormat numFormat, IdCache idCache, String fullClassName ) {
		super( PrimAppl.getInstance(), name, numFormat, idCache.getNextID( fullClassName ) );
		idCache.addName( fullClassName, this.toString(), this );
	}
	
	public ApplNameImpl( String name, int id ) {
		super( PrimAppl.getInstance(), name, id );
	}
}
