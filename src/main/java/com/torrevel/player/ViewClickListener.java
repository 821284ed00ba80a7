/*
 * One click listener serves three targets, chosen by action: 0 asks a DualPlayerManager to check
 * an ad click, 1 resumes playback on a MainTvPlayerActivity, and any other value dismisses a
 * Dialog. The target's type must match the action, or the cast throws ClassCastException.
 */
package com.torrevel.player;

import android.app.Dialog;
import android.view.View;

public final class ViewClickListener implements View.OnClickListener {

    public final int action;

    public final Object target;

    public ViewClickListener(Object obj, int action) {
        this.action = action;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((DualPlayerManager) this.target).checkAdClick();
                return;
            case 1:
                MainTvPlayerActivity activity = (MainTvPlayerActivity) target;
                // Resume is refused if the activity is locked, has no player view, has isPaused
                // set, shows an ad creative on its overlay, or has an active ad break. The checks
                // run in that order, and any one of them stops the resume.
                if (activity.locked) return;
                if (activity.playerView == null) return;
                if (activity.isPaused) return;
                AdOverlayController ad = activity.adOverlay;
                if (ad != null && ad.currentCreative != null) return;
                DualPlayerManager manager = activity.playerManager;
                if (manager != null && manager.adActive) return;
                activity.resumePlayback();
                return;
            default:
                ((Dialog) target).dismiss();
                return;
        }
    }
}
