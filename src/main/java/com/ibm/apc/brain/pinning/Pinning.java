package com.ibm.apc.brain.pinning;

import com.ibm.apc.brain.utility.GroupUtility;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;

import java.util.List;

/**
 * The public API for the idle instance pinning algorithm. See the documentation of the object
 * returned by the PinningFactory for more detail on pinning itself, and the documentation of the
 * various classes' methods for the details of the protocol between the consolidation algorithms and
 * the pinning algorithms. <br>
 * 
 */
public interface Pinning {

    /**
     * Called by the client to let the pinning algorithm know what node this is for.
     * 
     * @param cntrInst the node whose instances are to be considered
     */
    public void thisIsYourNode(CntrInstance cntrInst);

    /**
     * Returns the unpinned application instances for that node, in the order they are to be
     * considered for moving. This method can only be called after a call to the thisIsYourNode
     * method.
     * 
     * @return the unpinned instances of the current node
     */
    public List<ApplInstance> getUnpinnedInstancesList();

    /**
     * Returns the utility of removing a certain (unpinned) instance out of its application group.
     * Implementations based on getUnpinnedInstancesList return null for instances they did not
     * collect for the current node.
     * 
     * @param applInstance the instance to be stopped
     * @return the group utility after stopping the instance
     */
    public GroupUtility getUtilityOfStopping(ApplInstance applInstance);
}
