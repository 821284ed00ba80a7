/*
 * Declares three action values, NONE, OPEN_BROWSER and SEND_TO_TELEGRAM, and exposes them as a
 * cached entries list.
 */
package com.torrevel.player.api;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum VastOkAction {
    NONE,
    OPEN_BROWSER,
    SEND_TO_TELEGRAM;

    /**
     * Built once from values(), so getEntries() returns the same list in declaration order on
     * every call.
     */
    private static final EnumEntries<VastOkAction> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<VastOkAction> getEntries() {
        return ENTRIES;
    }
}
