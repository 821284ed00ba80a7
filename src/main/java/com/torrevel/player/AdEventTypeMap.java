/*
 * Builds a table once, when the class loads, that maps each IMA AdEventType ordinal to a switch
 * index from 1 to 5 for five event types; every other type keeps 0.
 */
package com.torrevel.player;

import com.google.ads.interactivemedia.v3.api.AdEvent;

// Switch indices for the IMA ad event types handled by the player.
public abstract class AdEventTypeMap {
    public static final int[] $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType;

    static {
        // The table is sized to the enum's length, so every ordinal is a valid index, and
        // unassigned slots stay 0.
        int[] map = new int[AdEvent.AdEventType.values().length];
        // Each assignment has its own try, so a constant missing from the linked IMA library
        // (NoSuchFieldError) leaves only that slot at 0 and does not break class initialisation.
        try {
            map[AdEvent.AdEventType.STARTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[AdEvent.AdEventType.COMPLETED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[AdEvent.AdEventType.SKIPPED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[AdEvent.AdEventType.ALL_ADS_COMPLETED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[AdEvent.AdEventType.CONTENT_RESUME_REQUESTED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType = map;
    }
}
