package com.torrevel.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the app once the device has booted, while the autostart setting is on (default true, as
 * the settings row reads it). The pairing screen opens the player itself on a paired device.
 */
public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                || !TvApp.from(context).getPlayerPrefs().preferences.getBoolean("autostart", true)) {
            return;
        }
        // A receiver has no task of its own, so the screen starts in a new one.
        context.startActivity(new Intent(context, PairingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
