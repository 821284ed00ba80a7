/*
 * Suspension state for AdOverlayController.fetchAndShowAd. On resume it stores the result, sets
 * the label's top bit, and calls fetchAndShowAd again with itself.
 */
package com.torrevel.player;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PlayerContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final AdOverlayController player;

    public PlayerContinuation(AdOverlayController adOverlayController, ContinuationImpl continuation) {
        super(continuation);
        this.player = adOverlayController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit tells fetchAndShowAd it is being resumed with this object rather than called
        // fresh.
        this.label |= Integer.MIN_VALUE;
        return AdOverlayController.fetchAndShowAd(this.player, this);
    }
}
