/*
 * Serializable source of integer IDs, one per call to getNextID.
 */
package com.ibm.apc.placemap.names.creators;

import java.io.Serializable;

public interface IDCreator extends Serializable
{
    public int getNextID();
}
