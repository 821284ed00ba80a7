/*
 * Activity callback chosen by mode. Mode 0 takes the ad-free flag, pauses or resumes ads, and
 * resets a pending stall watchdog on the player. Modes 1 and 2 form the PIN change flow: the old
 * PIN is checked, then a dialog asks for the new one. Any other mode passes the entered text to
 * the activity's input handler.
 */
package com.torrevel.player;

import android.widget.Toast;

import app.torrevel.PlayerPrefs;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class PinDialogCallback implements Function1 {
    public final int mode;
    public final MainTvPlayerActivity activity;

    public PinDialogCallback(MainTvPlayerActivity mainTvPlayerActivity, int mode) {
        this.mode = mode;
        this.activity = mainTvPlayerActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        int mode = this.mode;
        // Mode 2 starts from the wrong-PIN message and switches to pin_changed only after a
        // successful save.
        int messageRes = R.string.pin_wrong;
        MainTvPlayerActivity activity = this.activity;
        switch (mode) {
            case 0: {
                // The Boolean is the new ad-free flag from the heartbeat: ad-free pauses the ads.
                if (!(Boolean) obj) {
                    AdOverlayController adOverlay = activity.adOverlay;
                    if (adOverlay != null) {
                        adOverlay.resumeAds();
                    }
                } else {
                    AdOverlayController adOverlay = activity.adOverlay;
                    if (adOverlay != null) {
                        adOverlay.pauseAds();
                    }
                }
                DualPlayerManager playerManager = activity.playerManager;
                if (playerManager != null) {
                    // Only an armed watchdog is reset: any retry in progress is cancelled, the
                    // watchdog disarmed and all stall fields cleared. refreshState runs either
                    // way.
                    if (playerManager.watchdog.isArmed()) {
                        if (playerManager.retrying) {
                            playerManager.cancelRetry();
                        }
                        playerManager.disarmWatchdog();
                        playerManager.stalled = false;
                        playerManager.stalledSinceMs = 0L;
                        playerManager.stallError = null;
                    }
                    playerManager.refreshState();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                String oldPin = (String) obj;
                Intrinsics.checkNotNullParameter(oldPin, "oldPin");
                NetworkHelper repository = activity.getAppComponent().getNetworkHelper();
                String storedPin = repository.prefs.preferences.getString("adult_pin", "0000");
                // The old PIN must match before a new one may be entered
                if (oldPin.equals(storedPin != null ? storedPin : "0000")) {
                    // Mode 2 of this same callback receives the new PIN from the next dialog.
                    activity.showPinDialog(R.string.pin_enter_new, new PinDialogCallback(activity, 2));
                } else {
                    Toast.makeText(activity, R.string.pin_wrong, Toast.LENGTH_SHORT).show();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                String newPin = (String) obj;
                Intrinsics.checkNotNullParameter(newPin, "newPin");
                NetworkHelper repository = activity.getAppComponent().getNetworkHelper();
                // Only a PIN of exactly four digits is stored
                if (newPin.length() == 4) {
                    int position = 0;
                    while (true) {
                        if (position >= newPin.length()) {
                            PlayerPrefs prefs = repository.prefs;
                            // apply writes asynchronously, and the toast below does not wait for
                            // the write.
                            prefs.preferences.edit().putString("adult_pin", newPin).apply();
                            messageRes = R.string.pin_changed;
                            break;
                        }
                        // Character.isDigit also accepts non-ASCII digits, such as Arabic-Indic
                        // ones, so those are stored as they are.
                        if (!Character.isDigit(newPin.charAt(position))) {
                            break;
                        }
                        position++;
                    }
                }
                // A toast is shown in both cases, with either the changed or the wrong-PIN
                // message.
                Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                String input = (String) obj;
                activity.submitInput(input);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
