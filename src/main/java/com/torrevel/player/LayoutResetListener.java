package com.torrevel.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs when a resize animation ends; only a target that reaches the container size in both
 * directions switches to MATCH_PARENT.
 */
public final class LayoutResetListener extends AnimatorListenerAdapter {
    public final int targetWidth;
    public final AdOverlayController player;
    public final int targetHeight;
    public final FrameLayout.LayoutParams params;
    public final FrameLayout layout;

    public LayoutResetListener(int i2, AdOverlayController adOverlayController, int i3, FrameLayout.LayoutParams layoutParams, FrameLayout frameLayout) {
        this.targetWidth = i2;
        this.player = adOverlayController;
        this.targetHeight = i3;
        this.params = layoutParams;
        this.layout = frameLayout;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
        AdOverlayController adOverlayController = this.player;
        int containerWidth = adOverlayController.getContainerWidth();
        int i2 = this.targetWidth;
        // Switch to MATCH_PARENT once the animation has reached the full container size
        if (i2 < containerWidth || this.targetHeight < adOverlayController.getContainerHeight()) {
            return;
        }
        // -1 is MATCH_PARENT, so the view then follows later container size changes. A 1280x720
        // target in a 1920x1080 container keeps its fixed sizes.
        this.params.width = -1;
        this.params.height = -1;
        this.layout.setLayoutParams(this.params);
    }
}
