package com.ibm.apc.brain.pinning;

import com.ibm.apc.brain.mapping.PlaceMapInside;

/**
 * This is just a factory for various kinds of pinning, so the client can configure what type of
 * pinning to work on.<br>
 * 
 */
public class PinningFactory {

    /**
     * Pins every instance with demand at or above Float.MIN_VALUE, so only idle instances are left
     * to move.
     */
    public static Pinning createNonIdlePinner(PlaceMapInside map) {
        return new PinningNonIdleWithUtility(map);
    }

    public static Pinning createEverythingPinner(PlaceMapInside map) {
        return new PinningEverything(map);
    }

    /**
     * Uses a Float.MAX_VALUE threshold, so only the instance's own pinned flag keeps it in place.
     */
    public static Pinning createNothingPinner(PlaceMapInside map) {
        return new PinningNothingWithUtility(map);
    }
}
