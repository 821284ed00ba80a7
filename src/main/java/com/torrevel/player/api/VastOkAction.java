package com.torrevel.player.api;

import E1.a_2;

import Q0.g_2;

public enum VastOkAction {
    NONE,
    OPEN_BROWSER,
    SEND_TO_TELEGRAM;

    /**
     * Built once from values(), so callers share one list instead of cloning the array.
     */
    private static final a_2 ENTRIES = g_2.t(values());

    public static a_2 getEntries() {
        return ENTRIES;
    }
}
