/*
 * Sets up the inherited demand-threshold pinning so that only idle instances stay movable: every
 * application gets the threshold Float.MIN_VALUE, and only instances below it that are not pinned
 * themselves end up unpinned.
 */
package com.ibm.apc.brain.pinning;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.placemap.basics.PlaceConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements an all non-idle instances as pinned algorithm: only instances with no
 * demand are left unpinned. <br>
 * 
 */
public class PinningNonIdleWithUtility extends PinningLoadWithUtility {
    // @formatter:off
    private static final String fullClassName = PinningNonIdleWithUtility.class.getName();
    private static final String className = null;
    // @formatter:on
    private static final Logger logger = Logger.getLogger(fullClassName, PlaceConstants.RESOURCE_BUNDLE_NAME);

    PinningNonIdleWithUtility(PlaceMapInside initialPlacement) {
        // Float.MIN_VALUE is the smallest positive float, so a demand of 0 passes the strict
        // less-than test while any positive demand fails; the parent fills every slot of this
        // array with it.
        super(initialPlacement, new float[initialPlacement.getNumAppls()], Float.MIN_VALUE);

        // The dump is built only when FINER is enabled, so no strings are concatenated otherwise.
        if (logger.isLoggable(Level.FINER)) {
            logger.logp(Level.FINER,
                        className,
                        "PinningNonIdleWithUtility",
                        "Done computing pinning thresholds, dump follows...");
            for (int i = 0; i < initialPlacement.getNumAppls(); ++i) {
                logger.logp(Level.FINER,
                            className,
                            "PinningNonIdleWithUtility",
                            "  app=" + i + ", pinning threshold=" + pinningThresholds[i]);
            }
        }
    }
}
