/*
 * Click listener for ad overlay views that routes every click into the controller's key handling
 * as a DPAD center press. Pointer or touch clicks then take the same path as the remote's select
 * key.
 */
package com.torrevel.player;

import android.view.KeyEvent;
import android.view.View;

public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final AdOverlayController player;

    public ClickHandler(AdOverlayController adOverlayController, int mode) {
        this.mode = mode;
        this.player = adOverlayController;
    }

    // Every click is handled as a DPAD center key press (key code 23)
    @Override
    public final void onClick(View view) {
        // All four branches make the identical call, so the stored mode does not change the
        // outcome.
        switch (mode) {
            case 0:
                player.handleKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER);
                return;
            case 1:
                player.handleKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER);
                return;
            case 2:
                player.handleKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER);
                return;
            default:
                player.handleKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER);
                return;
        }
    }
}
