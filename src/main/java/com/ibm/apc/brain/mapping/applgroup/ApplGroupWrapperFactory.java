/*
 * Builds the concrete wrapper for a group, choosing by the group's declared type and then by its
 * runtime class.
 */
package com.ibm.apc.brain.mapping.applgroup;

import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.ApplGroupLongRunning;
import com.ibm.apc.placemap.artefacts.ApplGroupTransactional;
import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.impl.artefacts.ApplGroupBlackBoxImpl;
import com.ibm.apc.placemap.impl.artefacts.ApplGroupZonedImpl;

public class ApplGroupWrapperFactory {

    public static ApplGroupWrapper createApplWrapper(ApplGroup applGroup) throws PlaceMapException {
        ApplGroupWrapperImpl wrapper = null;

        Appl.ApplType type = applGroup.getType();
        // A null type makes the switch throw NullPointerException before any case is tried.
        switch (type) {
            case TRANSACTIONAL:
                // The zoned class is tested first, then black-box. Any other transactional group
                // is cast to ApplGroupTransactional, which throws ClassCastException if the group
                // does not implement it.
                if (applGroup instanceof ApplGroupZonedImpl)
                    wrapper = new ApplGroupWrapperTransactionalImpl((ApplGroupZonedImpl) applGroup);
                else if ( applGroup instanceof ApplGroupBlackBoxImpl)
                    wrapper = new ApplGroupWrapperBlackBoxImpl((ApplGroupBlackBoxImpl)applGroup);
                else //unhappy design...ugh 
                    wrapper = new ApplGroupWrapperTransactionalImpl((ApplGroupTransactional) applGroup);
                break;
            case LONG_RUNNING:
                wrapper = new ApplGroupWrapperLongRunningImpl((ApplGroupLongRunning) applGroup);
                break;
            // Types other than TRANSACTIONAL and LONG_RUNNING fail here, so the method never
            // returns null.
            default:
                throw new PlaceMapException("Unknown application group type.");
        }

        return wrapper;
    }
}
