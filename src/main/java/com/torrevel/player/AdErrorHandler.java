/*
 * Listens for IMA ad errors on one ad slot, logs the slot's network id with the IMA error code,
 * and ends the slot through the manager's timeout path.
 */
package com.torrevel.player;

import android.util.Log;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;

import kotlin.jvm.internal.Intrinsics;

public final class AdErrorHandler implements AdErrorEvent.AdErrorListener {
    public final DualPlayerManager manager;
    public final AdState slot;

    public AdErrorHandler(DualPlayerManager dualPlayerManager, AdState adState) {
        this.manager = dualPlayerManager;
        this.slot = adState;
    }

    @Override // com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener
    public void onAdError(AdErrorEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Errors from a slot that is no longer the manager's current session are ignored, so a
        // replaced slot cannot end a newer one.
        if (this.manager.currentVastSession == this.slot) {
            AdState adState = this.slot;
            Log.i("DualPlayerManager", "VAST network=" + adState.tag.getNetworkId() + ", IMA=" + event.getError().getErrorCode());
            this.manager.onAdTimeout(this.slot);
        }
    }
}
