/*
 * Hands out consecutive int IDs from a chosen start, which is 0 by default.
 */
package com.ibm.apc.placemap.impl.names.creators;

import com.ibm.apc.placemap.names.creators.IDCreator;

public class IDCreatorImpl implements IDCreator {
	
	private static final long serialVersionUID = 239487239487294L;

	private int nextID;
	
	public IDCreatorImpl() {
		this(0);
	}
	
	public IDCreatorImpl( int initialID ) {
		nextID = initialID;
	}
	
	public synchronized int getNextID() {
		// This returns the current value and then advances, so IDCreatorImpl(5) yields 5, 6, 7.
		// Synchronization keeps callers on one instance from sharing an ID.
		int id = nextID;
		nextID++;
		return id;
	}
}
