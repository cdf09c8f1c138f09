/*
 * Abstract base for primitive names that report themselves as non-instance names: isInstName
 * always returns false. Both constructors end in the three-argument super constructor.
 */
package com.ibm.apc.placemap.prim.name;

import com.ibm.apc.placemap.prim.PrimTypeNameImpl;
import com.ibm.apc.placemap.prim.type.PrimType;

import java.text.DecimalFormat;

public abstract class PrimNameImpl<T extends PrimType> extends PrimTypeNameImpl<T> implements PrimName<T> {

	private static final long serialVersionUID = 2135327628336545942L;

	protected PrimNameImpl(final T primType, final String string, final int sequence) {
		super(primType, string, sequence);
	}

	/**
	 * With a pattern of "000", base "x" and sequence 7, the passed string becomes "x007", and the
	 * raw sequence is passed on as well.
	 */
	protected PrimNameImpl(final T primType, final String string, final DecimalFormat decimalFormat, final int sequence) {
		this(primType, string + decimalFormat.format(sequence), sequence);
	}

	@Override
	public boolean isInstName() {
	    return false;
	}

}
