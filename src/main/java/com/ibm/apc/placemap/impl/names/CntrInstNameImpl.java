/*
 * Represents container instance names (PrimCntr, instance form). Each holds an integer ID taken
 * from the IdCache counter for the creator class or given explicitly.
 */
package com.ibm.apc.placemap.impl.names;

import com.ibm.apc.placemap.impl.names.creators.internals.IdCache;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimInstNameImpl;
import com.ibm.apc.placemap.prim.type.PrimCntr;

import java.text.DecimalFormat;

public class CntrInstNameImpl 
extends PrimInstNameImpl<PrimCntr>
implements PrimInstName<PrimCntr> {

	private static final long serialVersionUID = -1434221241365415888L;

	public CntrInstNameImpl( String name, IdCache idCache, String fullClassName ) {
		this( name, idCache.getNextID( fullClassName ));
	}
	
	/**
	 * Called with the creator's 8-digit zero-padded DecimalFormat. The name registers itself under
	 * its own toString() text, so any later lookup must use that text.
	 */
	public CntrInstNameImpl( String name, DecimalFormat numFormat, IdCache idCache, String fullClassName ) {
		super( PrimCntr.getInstance(), name, numFormat, idCache.getNextID( fullClassName ) );
		idCache.addName( fullClassName, this.toString(), this );
	}
	
	/**
	 * This constructor leaves the cache untouched, so the caller is responsible for consuming the
	 * ID and adding the name.
	 */
	public CntrInstNameImpl( String name, int id ) {
		super( PrimCntr.getInstance(), name, id );
	}
}
