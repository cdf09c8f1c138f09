package com.ibm.apc.placemap.names.creators;

import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.io.Serializable;

/**
 * Serializable bundle that supplies one ID creator for changes and one name creator per kind of
 * name: plain names for containers, applications and application groups, and instance names for
 * containers and applications.
 */
public interface NameCreators extends Serializable
{
    public IDCreator getChangeIDCreator();
    
    public NameCreator<PrimName<PrimCntr>> getCntrNameCreator();
    public NameCreator<PrimName<PrimAppl>> getApplNameCreator();
    public NameCreator<PrimName<PrimGrup>> getApplGroupNameCreator();
    
    public NameCreator<PrimInstName<PrimCntr>> getCntrInstNameCreator();
    public NameCreator<PrimInstName<PrimAppl>> getApplInstNameCreator();
}
