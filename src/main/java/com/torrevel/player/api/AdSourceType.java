/*
 * Holds the ad source type strings; the field names DIRECT and VAST are shorter than the string
 * values they hold.
 */
package com.torrevel.player.api;

public final class AdSourceType {
    public static final AdSourceType INSTANCE = new AdSourceType();
    public static final String DIRECT = "DIRECT_CAMPAIGN";
    public static final String VAST = "EXTERNAL_VAST";

    private AdSourceType() {
    }
}
