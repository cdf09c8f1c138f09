/*
 * Sets up the inherited demand-threshold pinning so that nearly nothing is pinned by load: every
 * application gets the threshold Float.MAX_VALUE, leaving each instance that is not pinned on its
 * own unpinned.
 */
package com.ibm.apc.brain.pinning;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.placemap.basics.PlaceConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements a pin-nothing algorithm: every instance that is not pinned by itself is
 * left unpinned. <br>
 * 
 */
public class PinningNothingWithUtility extends PinningLoadWithUtility {
    // @formatter:off
    private static final String fullClassName = PinningNothingWithUtility.class.getName();
    private static final String className = null;
    // @formatter:on
    private static final Logger logger = Logger.getLogger(fullClassName, PlaceConstants.RESOURCE_BUNDLE_NAME);

    PinningNothingWithUtility(PlaceMapInside initialPlacement) {
        // Any finite demand below Float.MAX_VALUE passes the strict less-than test, e.g. 500.0 <
        // MAX_VALUE, so demand never causes pinning; the parent writes this value into every array
        // slot.
        super(initialPlacement, new float[initialPlacement.getNumAppls()], Float.MAX_VALUE);

        // The guard skips building one log message per application unless FINER is enabled.
        if (logger.isLoggable(Level.FINER)) {
            logger.logp(Level.FINER,
                        className,
                        "PinningNothingWithUtility",
                        "Done computing pinning thresholds, dump follows...");
            for (int i = 0; i < initialPlacement.getNumAppls(); ++i) {
                logger.logp(Level.FINER,
                            className,
                            "PinningNothingWithUtility",
                            "  app=" + i + ", pinning threshold=" + pinningThresholds[i]);
            }
        }
    }
}
