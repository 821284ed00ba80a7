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

    public LayoutResetListener(int targetWidth, AdOverlayController adOverlayController, int targetHeight, FrameLayout.LayoutParams layoutParams, FrameLayout frameLayout) {
        this.targetWidth = targetWidth;
        this.player = adOverlayController;
        this.targetHeight = targetHeight;
        this.params = layoutParams;
        this.layout = frameLayout;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
        AdOverlayController adOverlayController = this.player;
        int containerWidth = adOverlayController.getContainerWidth();
        // Switch to MATCH_PARENT once the animation has reached the full container size
        if (this.targetWidth < containerWidth || this.targetHeight < adOverlayController.getContainerHeight()) {
            return;
        }
        // MATCH_PARENT makes the view follow later container size changes. A 1280x720
        // target in a 1920x1080 container keeps its fixed sizes.
        this.params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        this.params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        this.layout.setLayoutParams(this.params);
    }
}
