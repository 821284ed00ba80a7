/*
 * Animates a FrameLayout's size. On each frame of a ValueAnimator it writes width and height,
 * interpolated between the start and end sizes, into the shared layout params and applies them to
 * the target.
 */
package com.torrevel.player;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

public final class AnimatedLayoutUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final FrameLayout.LayoutParams params;

    public final int startWidth;

    public final int endWidth;

    public final int startHeight;

    public final int endHeight;

    public final FrameLayout target;

    public AnimatedLayoutUpdater(FrameLayout.LayoutParams params, int startWidth, int endWidth, int startHeight, int endHeight, FrameLayout frameLayout) {
        this.params = params;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        this.target = frameLayout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();

        // The interpolation is linear and the cast truncates: start 100, end 300 and fraction 0.25
        // give 150, while shrinking from 300 to 100 at 0.25 gives 250.
        int width = (int)(this.startWidth + fraction * (this.endWidth - this.startWidth));
        FrameLayout.LayoutParams layoutParams = this.params;
        layoutParams.width = width;

        int height = (int)(this.startHeight + fraction * (this.endHeight - this.startHeight));
        layoutParams.height = height;

        this.target.setLayoutParams(layoutParams);
    }
}
