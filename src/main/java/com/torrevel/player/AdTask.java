/*
 * Runnable bound to the ad overlay controller. Mode 0 sends the impression event for the current
 * creative at most once, and only while the overlay is unpaused and its window has focus. Mode 1
 * hides every overlay view. Any other mode only hides the countdown view.
 */
package com.torrevel.player;

import android.os.SystemClock;
import android.view.View;

import com.torrevel.player.api.AdCreative;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class AdTask implements Runnable {
    public final int mode;
    public final AdOverlayController player;

    public AdTask(AdOverlayController adOverlayController, int mode) {
        this.mode = mode;
        this.player = adOverlayController;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                AdOverlayController player = this.player;
                AdCreative creative = player.currentCreative;
                // Report the impression once, while the overlay is actually visible
                if (creative != null && !player.impressionSent && !player.pauseState.isPaused()
                        && player.binding.root.hasWindowFocus()) {
                    // The flag is set before the coroutine is launched, so a second mode 0 run
                    // cannot report the same impression again.
                    player.impressionSent = true;
                    // Example: shownAtMs 10000 and an elapsed clock of 15500 give visibleMs 5500,
                    // passed with the impression.
                    long visibleMs = SystemClock.elapsedRealtime() - player.shownAtMs;
                    BuildersKt.launch(player.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ImpressionEventContinuationKt.impressionEvent(player, creative, visibleMs, continuation));
                }
                return;
            }
            case 1:
                this.player.hideAll();
                return;
            default:
                this.player.binding.countdownView.setVisibility(View.GONE);
                return;
        }
    }
}
