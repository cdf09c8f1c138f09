/*
 * Transactional wrapper for black-box groups; its utility delta is the group's suggested delta, or
 * 0.006 when the suggestion is negative.
 */
package com.ibm.apc.brain.mapping.applgroup;

import com.ibm.apc.placemap.impl.artefacts.ApplGroupBlackBoxImpl;

public class ApplGroupWrapperBlackBoxImpl extends ApplGroupWrapperTransactionalImpl {
    private static final long serialVersionUID = 6912410484136806660L;
    private static final float UTILITY_DELTA = 0.006f;



    public ApplGroupWrapperBlackBoxImpl(ApplGroupBlackBoxImpl applGroup){
        super( applGroup );
        float delta = applGroup.getSuggestedDelta();
        // For example, a suggested delta of -1 becomes 0.006, while 0 is kept as 0.
        if ( delta < 0 )
            delta = UTILITY_DELTA; 
        setUtilityDelta(delta );

    }
}
