/*
 * Holds the ad event type strings IMPRESSION and REMOTE_OK_CLICK as constants; the private
 * constructor leaves INSTANCE as the only instance.
 */
package com.torrevel.player.api;

public final class AdEventType {
    public static final AdEventType INSTANCE = new AdEventType();
    public static final String IMPRESSION = "IMPRESSION";
    public static final String REMOTE_OK_CLICK = "REMOTE_OK_CLICK";

    private AdEventType() {
    }
}
