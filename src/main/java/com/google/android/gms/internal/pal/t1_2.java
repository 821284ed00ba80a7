package com.google.android.gms.internal.pal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.catalog.AdultFilter;

import com.torrevel.player.TvApp;

import kotlin.jvm.functions.Function0;

/**
 * The app's screen-off receiver (R8 placed it under this name). Kind 1, the only kind, is what
 * TvApp registers for ACTION_SCREEN_OFF.
 */
public final class t1_2 extends BroadcastReceiver {
    public final TvApp app;

    public t1_2(TvApp app, int kind) {
        this.app = app;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A PIN entered before the screen went off no longer counts: adult content is locked
        // again, then the player screen, if one is open, refreshes its views.
        AdultFilter.adultUnlocked = false;
        Function0 listener = this.app.screenOffListener;
        if (listener != null) {
            listener.invoke();
        }
    }
}
