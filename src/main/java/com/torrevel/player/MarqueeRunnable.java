package com.torrevel.player;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

/**
 * Reads view widths, so it must run after layout; before measuring both are 0 and the text would
 * not move.
 */
public final class MarqueeRunnable implements Runnable {
    public final View rootView;
    public final TextView textView;
    public final AdOverlayController player;
    public final long durationMs;

    public MarqueeRunnable(View view, TextView textView, AdOverlayController adOverlayController, long durationMs) {
        this.rootView = view;
        this.textView = textView;
        this.player = adOverlayController;
        this.durationMs = durationMs;
    }

    @Override
    public final void run() {
        View view = this.rootView;
        int width = view.findViewById(R.id.adOverlayContainer).getWidth();
        TextView textView = this.textView;
        int textWidth = textView.getWidth();
        AdOverlayController adOverlayController = this.player;
        ValueAnimator valueAnimator = adOverlayController.marqueeAnimator;
        // Only one marquee animator is kept in marqueeAnimator; the old one is cancelled so two
        // animators never set the translation at once.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // Scroll the text from the right edge of the container until it has fully left on the left
        ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(width, -textWidth);
        // Example: a 1920 px container and 600 px text animate translationX from 1920 to -600 over
        // durationMs.
        valueAnimatorOfFloat.setDuration(this.durationMs);
        valueAnimatorOfFloat.addUpdateListener(new TranslationXUpdateListener(textView));
        valueAnimatorOfFloat.start();
        adOverlayController.marqueeAnimator = valueAnimatorOfFloat;
    }
}
