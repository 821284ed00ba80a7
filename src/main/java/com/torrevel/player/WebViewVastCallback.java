/*
 * One-argument callback from a web view VAST session for one ad slot, whose kind picks the action.
 * Kind 0 takes a raw click-through string and shows the ad overlay with it. Any other kind takes a
 * failure reason, logs it and ends the slot through the timeout path. Both do nothing unless an ad
 * is active and the slot is the manager's current session.
 */
package com.torrevel.player;

import android.util.Log;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import okhttp3.HttpUrl;
import vast2.VastClick;

public final class WebViewVastCallback implements Function1 {
    public final int kind;
    public final DualPlayerManager manager;
    public final AdState slot;

    public WebViewVastCallback(DualPlayerManager dualPlayerManager, AdState adState, int kind) {
        this.kind = kind;
        this.manager = dualPlayerManager;
        this.slot = adState;
    }

    @Override
    public final Object invoke(Object obj) {
        HttpUrl url = null;
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                String raw = (String) obj;
                Intrinsics.checkNotNullParameter(raw, "raw");
                DualPlayerManager dualPlayerManager = this.manager;
                if (dualPlayerManager.adActive && dualPlayerManager.currentVastSession == this.slot) {
                    AdState adState = this.slot;
                    // The click target is taken only while the slot is unfinished and not yet
                    // prepared.
                    if (!adState.finished && !adState.prepared) {
                        String trimmed = StringsKt.trim(raw).toString();
                        Intrinsics.checkNotNullParameter(trimmed, "<this>");
                        try {
                            // HttpUrl.get throws IllegalArgumentException for strings that are not
                            // well-formed http or https URLs; the catch leaves url null.
                            url = HttpUrl.get(trimmed);
                        } catch (IllegalArgumentException unused) {
                        }
                        // Only keep the click-through target if it parses as a URL
                        if (url == null) {
                            trimmed = null;
                        }
                        // The overlay is shown even without a valid target: e.g. a raw value that
                        // trims to a non-http string fails to parse and yields a click with a null
                        // target and an empty list.
                        dualPlayerManager.showAdOverlay(adState, new VastClick(trimmed, CollectionsKt.emptyList()));
                    }
                }
                return unit;
            }
            default: {
                String reason = (String) obj;
                Intrinsics.checkNotNullParameter(reason, "reason");
                DualPlayerManager dualPlayerManager = this.manager;
                if (dualPlayerManager.adActive && dualPlayerManager.currentVastSession == this.slot) {
                    AdState adState = this.slot;
                    // Failure is acted on even when the slot is already prepared, unlike the click
                    // path.
                    if (!adState.finished) {
                        Long networkId = adState.tag.getNetworkId();
                        // The reason is cut to its first 120 characters to keep the log line
                        // bounded.
                        Log.w("DualPlayerManager", "WebView VAST failed network=" + networkId + ": " + StringsKt.take(reason, 120));
                        dualPlayerManager.onAdTimeout(adState);
                    }
                }
                return unit;
            }
        }
    }
}
