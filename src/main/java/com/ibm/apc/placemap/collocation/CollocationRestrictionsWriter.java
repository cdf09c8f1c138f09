/*
 * Write-side interface for collocation rules: an entity can be marked as ignoring restrictions,
 * barred from collocating with anything, or barred from collocating with one other entity.
 */
package com.ibm.apc.placemap.collocation;

import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimType;

public interface CollocationRestrictionsWriter {

    public void ignoresRestrictions( final PrimName<? extends PrimType> entityName );

    public void noCollocationWithAnything( final PrimName<? extends PrimType> entityName );

    public void forbidCollocation( final PrimName<? extends PrimType> entityName1,
                                   final PrimName<? extends PrimType> entityName2 );
    
}
