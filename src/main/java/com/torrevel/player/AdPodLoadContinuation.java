package com.torrevel.player;

import com.torrevel.player.api.AdPodResponse;

import java.util.ArrayList;

/**
 * Suspended state for resolveAds. Setting the top bit of label marks a resumption, so resolveAds
 * continues from its saved state instead of starting again.
 */
public final class AdPodLoadContinuation extends D1.c_2 {

    public AdPodResponse adPod;

    public ArrayList creatives;

    public int index;

    public final DualPlayerManager manager;

    public int label;

    public Object result;

    public AdPodLoadContinuation(DualPlayerManager manager, D1.c_2 continuation) {
        super(continuation);
        this.manager = manager;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return DualPlayerManager.resolveAds(this.manager, this);
    }
}
