/*
 * Glide target that shows one ad creative's image in its view and reports progress to the overlay
 * controller. After the drawable is set, it counts down the controller's pending image loads. When
 * that count reaches zero while this creative is still the controller's current one, the
 * controller continues on the root view's next animation frame.
 */
package com.torrevel.player;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torrevel.player.api.AdCreative;

import kotlin.jvm.internal.Intrinsics;
import tasks.TaskRunnable;

public final class AdImageTarget extends DrawableImageViewTarget {
    public final AdOverlayController controller;
    public final AdCreative creative;

    public AdImageTarget(ImageView imageView, AdOverlayController adOverlayController, AdCreative adCreative) {
        super(imageView);
        this.controller = adOverlayController;
        this.creative = adCreative;
    }

    @Override
    public final void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
        Intrinsics.checkNotNullParameter(drawable, "resource");
        // The drawable is placed in the view before the counter is touched, so the continuation
        // never runs ahead of a visible image.
        super.onResourceReady(drawable, transition);
        AdOverlayController controller = this.controller;
        AdCreative current = controller.currentCreative;
        AdCreative creative = this.creative;
        // Once the last image of the still-current creative has loaded, continue on the next frame
        if (current == creative && --controller.pendingImageLoads == 0) {
            controller.binding.root.postOnAnimation(new TaskRunnable(8, controller, creative));
        }
    }
}
