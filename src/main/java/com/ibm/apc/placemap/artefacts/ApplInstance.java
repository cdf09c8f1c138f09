package com.ibm.apc.placemap.artefacts;

import com.ibm.apc.placemap.prim.type.PrimAppl;

import java.io.Serializable;

/**
 * An ApplicationInstance contains the primary stuff inside any old Prim.
 * <p>
 * It also contains these dynamic properties:
 * 
 * <pre>
 * {@code
 * 	           thicknessLimit
 *             containingInstName
 *             pinnedToWhat
 *             
 * }
 * </pre>
 * </p>
 */
public interface ApplInstance extends PrimInstance<PrimAppl>, Serializable {
	/**
	 * Narrows PrimInstance.dup, so callers get an ApplInstance without a cast.
	 */
	public abstract ApplInstance dup();

	/**
	 * Instance-level value; Appl also has a per-container-instance getThicknessLimit.
	 */
	public abstract float getThicknessLimit();

	public abstract void setThicknessLimit(float thicknessLimit);

}
