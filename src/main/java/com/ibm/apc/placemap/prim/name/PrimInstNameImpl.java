/*
 * Abstract base for primitive names that report themselves as instance names: isInstName always
 * returns true. Both constructors end in the three-argument super constructor.
 */
package com.ibm.apc.placemap.prim.name;

import com.ibm.apc.placemap.prim.PrimTypeNameImpl;
import com.ibm.apc.placemap.prim.type.PrimType;

import java.text.DecimalFormat;

public abstract class PrimInstNameImpl<T extends PrimType> extends PrimTypeNameImpl<T> implements PrimInstName<T> {

	private static final long serialVersionUID = -3035917981500538508L;

	protected PrimInstNameImpl(final T primType, final String string, final int sequence) {
		super(primType, string, sequence);
	}

	/**
	 * The sequence is appended to the string through the given DecimalFormat; with a pattern of
	 * "000", base "x" and sequence 7, the name becomes "x007".
	 */
	protected PrimInstNameImpl(final T primType, final String string, final DecimalFormat decimalFormat, final int sequence) {
		this(primType, string + decimalFormat.format(sequence), sequence);
	}

	@Override
	public boolean isInstName() {
	    return true;
	}
    
}
