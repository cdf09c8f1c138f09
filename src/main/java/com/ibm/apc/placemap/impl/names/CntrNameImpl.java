/*
 * Represents container names of type PrimCntr. Each is paired with an integer ID obtained from the
 * IdCache for the creator class or supplied by the caller.
 */
package com.ibm.apc.placemap.impl.names;

import com.ibm.apc.placemap.impl.names.creators.internals.IdCache;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.name.PrimNameImpl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.text.DecimalFormat;

public class CntrNameImpl 
extends PrimNameImpl<PrimCntr>
implements PrimName<PrimCntr> {

	private static final long serialVersionUID = -1434221241365415888L;

	public CntrNameImpl( String name, IdCache idCache, String fullClassName ) {
		this( name, idCache.getNextID( fullClassName ));
	}
	
	/**
	 * This is the only constructor here that writes to the cache. The entry is keyed by
	 * toString(), not by the name argument.
	 */
	public CntrNameImpl( String name, DecimalFormat numFormat, IdCache idCache, String fullClassName ) {
		super( PrimCntr.getInstance(), name, numFormat, idCache.getNextID( fullClassName ) );
		idCache.addName( fullClassName, this.toString(), this );
	}
	
	public CntrNameImpl( String name, int id ) {
		super( PrimCntr.getInstance(), name, id );
	}
}
