/*
 * Holds the ad slot type strings BANNER and VIDEO_POD as constants in a holder with a single
 * instance.
 */
package com.torrevel.player.api;

public final class AdSlotType {
    public static final AdSlotType INSTANCE = new AdSlotType();
    public static final String BANNER = "BANNER";
    public static final String VIDEO_POD = "VIDEO_POD";

    private AdSlotType() {
    }
}
