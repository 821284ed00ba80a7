package com.google.android.gms.internal.atv_ads_framework;

/**
 * Handle of one preview player of the browse screen (the project's own class, placed here by R8).
 * Compared by identity: a listener acts only while its handle is still the fragment's current one.
 */
public final class n0 {
    // The preview's ExoPlayer
    public final Object d;
    // The RequestTracker of the player's HTTP calls, cancelled when the player is released
    public final Object e;

    // kind is always 15, the preview-handle role of the merged class; nothing reads it.
    public n0(int kind, Object player, Object tracker) {
        this.d = player;
        this.e = tracker;
    }
}
