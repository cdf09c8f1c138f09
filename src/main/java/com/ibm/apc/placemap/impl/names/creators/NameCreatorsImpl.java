/*
 * Acts as a plain holder for one ID creator and five typed name creators, covering container and
 * application names, their instance forms, and application groups. Every field starts null, and
 * each getter returns whatever its setter last stored, so a creator must be set before it is
 * fetched. Nothing here builds, validates or synchronizes the creators; whoever fills this object
 * decides which implementations and shared caches they use.
 */
package com.ibm.apc.placemap.impl.names.creators;

import com.ibm.apc.placemap.names.creators.IDCreator;
import com.ibm.apc.placemap.names.creators.NameCreator;
import com.ibm.apc.placemap.names.creators.NameCreators;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimGrup;

public class NameCreatorsImpl implements NameCreators {

	private static final long serialVersionUID = 1584698457692374L;

	/**
	 * This is kept apart from the name creators, and its type is the counter interface that
	 * IDCreatorImpl implements.
	 */
	private IDCreator changeIDCreator;
	/**
	 * The Cntr, Appl and Grup creators yield PrimName and the two Inst creators yield
	 * PrimInstName. The generic types stop a setter from taking a creator of the wrong kind.
	 */
	private NameCreator<PrimName<PrimCntr>> cntrNameCreator;
	private NameCreator<PrimName<PrimAppl>> applNameCreator;
	private NameCreator<PrimName<PrimGrup>> applGroupNameCreator;
	private NameCreator<PrimInstName<PrimCntr>> cntrInstNameCreator;
	private NameCreator<PrimInstName<PrimAppl>> applInstNameCreator;
    
	/* (non-Javadoc)
	 * @see com.ibm.apc.placemap.names.creators.NameCreators#getChangeIDCreator()
	 */
	public IDCreator getChangeIDCreator() {
		// This returns null until setChangeIDCreator has been called.
		return changeIDCreator;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.apc.placemap.names.creators.NameCreators#setChangeIDCreator(com.ibm.apc.placemap.names.creators.IDCreator)
	 */
	public void setChangeIDCreator( IDCreator changeIDCreator ) {
		// Any earlier creator is replaced, and passing null makes the getter return null again.
		this.changeIDCreator = changeIDCreator;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.apc.placemap.names.creators.NameCreators#getCntrNameCreator()
	 */
	public NameCreator<PrimName<PrimCntr>> getCntrNameCreator() {
		// No default is built if this was never set, so callers get null.
		return cntrNameCreator;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.apc.placemap.names.creators.NameCreators#setCntrNameCreator(com.ibm.apc.placemap.names.creators.NameCreator)
	 */
	public void setCntrNameCreator( NameCreator<PrimName<PrimCntr>> cntrNameCreator) {
		// The reference is stored as is; the creator's own cache and locking remain shared with
		// anyone else holding it.
		this.cntrNameCreator = cntrNameCreator;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.apc.placemap.names.creators.NameCreators#getApplNameCreator()
	 */
	public NameCreator<PrimName<PrimAppl>> getApplNameCreator() {
		return applNameCreator;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.apc.placemap.names.creators.NameCreators#setApplNameCreator(com.ibm.apc.placemap.names.creators.NameCreator)
	 */
	public void setApplNameCreator( NameCreator<PrimName<PrimAppl>> applNameCreator) {
		// Plain and instance application names use separate fields, so each can have its own
		// creator.
		this.applNameCreator = applNameCreator;
	}

	/* (non-Javadoc)
	 * @see com.ibm.apc.placemap.names.creators.NameCreators#getApplGroupNameCreator()
	 */
	public NameCreator<PrimName<PrimGrup>> getApplGroupNameCreator() {
		return applGroupNameCreator;
	}

	/* (non-Javadoc)
	 * @see com.ibm.apc.placemap.names.creators.NameCreators#setApplGroupNameCreator(com.ibm.apc.placemap.names.creators.NameCreator)
	 */
	public void setApplGroupNameCreator( NameCreator<PrimName<PrimGrup>> applGroupNameCreator) {
		// Group names use the PrimGrup type, so an application name creator cannot be passed here.
		this.applGroupNameCreator = applGroupNameCreator;
	}

	/* (non-Javadoc)
	 * @see com.ibm.apc.placemap.names.creators.NameCreators#getCntrInstNameCreator()
	 */
	public NameCreator<PrimInstName<PrimCntr>> getCntrInstNameCreator() {
		return cntrInstNameCreator;
	}

	/* (non-Javadoc)
	 * @see com.ibm.apc.placemap.names.creators.NameCreators#setCntrInstNameCreator(com.ibm.apc.placemap.names.creators.NameCreator)
	 */
	public void setCntrInstNameCreator( NameCreator<PrimInstName<PrimCntr>> cntrInstNameCreator) {
		// This is independent of the plain container name creator set through setCntrNameCreator.
		this.cntrInstNameCreator = cntrInstNameCreator;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.apc.placemap.names.creators.NameCreators#getApplInstNameCreator()
	 */
	public NameCreator<PrimInstName<PrimAppl>> getApplInstNameCreator() {
		return applInstNameCreator;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.apc.placemap.names.creators.NameCreators#setApplInstNameCreator(com.ibm.apc.placemap.names.creators.NameCreator)
	 */
	public void setApplInstNameCreator( NameCreator<PrimInstName<PrimAppl>> applInstNameCreator) {
		// The last write wins; the field is not volatile and setters are unsynchronized, so
		// concurrent set and get need outside ordering.
		this.applInstNameCreator = applInstNameCreator;
	}
}
