package com.ibm.apc.placemap.collocation;

import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimType;

import java.io.Serializable;
import java.util.Collection;

/**
 * A set of collocation restrictions - what entities (applications or containers) are forbidden to be
 * collocated with which other entities.
 */
public interface CollocationRestrictions extends Serializable  {

	/**
	 * Whether the two entities may be collocated under these restrictions.
	 */
	public boolean canCollocate(final PrimName<PrimType> entity1,
                                final PrimName<PrimType> entity2);

    /**
     * Whether theEntity may be collocated with all of others.
     */
    public boolean canCollocate(final PrimName<PrimType> theEntity,
                                final Collection<PrimName<PrimType>> others);

    /**
     * Whether all of entities may be collocated together.
     */
    public boolean canAllCollocate(final Collection<PrimName<PrimType>> entities);

}
