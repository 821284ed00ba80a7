/*
 * Continuation for DualPlayerManager.resolveAds. Its fields keep the ad pod, the creative list and
 * the index across a suspension. Resuming stores the result and calls resolveAds again with this
 * same object.
 */
package com.torrevel.player;

import com.torrevel.player.api.AdPodResponse;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AdPodLoadContinuation extends ContinuationImpl {

    public AdPodResponse adPod;

    public ArrayList creatives;

    public int index;

    public final DualPlayerManager manager;

    public int label;

    public Object result;

    public AdPodLoadContinuation(DualPlayerManager manager, Continuation continuation) {
        super(continuation);
        this.manager = manager;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing MIN_VALUE sets only the sign bit of label and leaves its lower bits unchanged.
        this.label |= Integer.MIN_VALUE;
        return DualPlayerManager.resolveAds(this.manager, this);
    }
}
