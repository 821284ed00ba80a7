/*
 * Touch listener whose kind picks the target's type: kind 0 treats the target as the player
 * manager and checks for an ad click, while any other kind treats it as a web view session and
 * proceeds if loaded. The target must match the kind, or the cast throws.
 */
package com.torrevel.player;

import android.view.MotionEvent;
import android.view.View;

public final class TouchActionListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchActionListener(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                DualPlayerManager dualPlayerManager = (DualPlayerManager) this.target;
                // Only the finger lifting triggers the action; down and move events are swallowed
                // without acting.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                    dualPlayerManager.checkAdClick();
                }
                break;
            default:
                WebViewSession webViewSession = (WebViewSession) this.target;
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                    webViewSession.proceedIfLoaded();
                }
                break;
        }
        // Every touch is consumed
        return true;
    }
}
