/*
 * Represents application instance names (PrimAppl, instance form) with an integer ID. The ID is
 * drawn from the IdCache counter for the creator's class name or passed in by the caller.
 */
package com.ibm.apc.placemap.impl.names;

import com.ibm.apc.placemap.impl.names.creators.internals.IdCache;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimInstNameImpl;
import com.ibm.apc.placemap.prim.type.PrimAppl;

import java.text.DecimalFormat;

public class ApplInstNameImpl 
extends PrimInstNameImpl<PrimAppl>
implements PrimInstName<PrimAppl> {

	private static final long serialVersionUID = -1434221241365415888L;

	/**
	 * Takes the next ID for fullClassName but does not register the name. The creator's getName
	 * adds it to the cache under the raw name afterwards.
	 */
	public ApplInstNameImpl( String name, IdCache idCache, String fullClassName ) {
		this( name, idCache.getNextID( fullClassName ));
	}
	
	public ApplInstNameImpl( String name, DecimalFormat numFormat, IdCache idCache, String fullClassName ) {
		super( PrimAppl.getInstance(), name, numFormat, idCache.getNextID( fullClassName ) );
		idCache.addName( fullClassName, this.toString(), this );
	}
	
	/**
	 * The ID is used as given. The creators first report it to idConsumed so the cache's counter
	 * knows it is taken.
	 */
	public ApplInstNameImpl( String name, int id ) {
		super( PrimAppl.getInstance(), name, id );
	}
}
