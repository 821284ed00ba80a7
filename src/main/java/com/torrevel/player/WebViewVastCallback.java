package com.torrevel.player;

import android.util.Log;

import K1.l_2;
import Z1.u_2;
import Z1.v_2;
import vast2.VastClick;

/**
 * Kind 0 treats the argument as a click-through string and shows the overlay; any other kind
 * treats it as a failure reason and ends the ad. Both act only while the ad is active and this
 * slot is still the current session.
 */
public final class WebViewVastCallback implements l_2 {
    public final int kind;
    public final DualPlayerManager manager;
    public final AdState slot;

    public WebViewVastCallback(DualPlayerManager dualPlayerManager, AdState adState, int i) {
        this.kind = i;
        this.manager = dualPlayerManager;
        this.slot = adState;
    }

    @Override
    public final Object invoke(Object obj) {
        v_2 url = null;
        y1.g_2 unit = y1.g_2.c;
        switch (this.kind) {
            case 0: {
                String raw = (String) obj;
                L1.h_2.e(raw, "raw");
                DualPlayerManager dualPlayerManager = this.manager;
                // A callback from a replaced or inactive session is dropped here, so late WebView
                // results never touch a newer ad.
                if (dualPlayerManager.adActive && dualPlayerManager.currentVastSession == this.slot) {
                    AdState adState = this.slot;
                    // The overlay is shown only before the slot is prepared; a finished or
                    // prepared slot keeps its current state.
                    if (!adState.finished && !adState.prepared) {
                        String trimmed = R1.g_2.r0(raw).toString();
                        L1.h_2.e(trimmed, "<this>");
                        try {
                            u_2 builder = new u_2();
                            // A malformed string throws IllegalArgumentException and leaves url
                            // null.
                            builder.d(null, trimmed);
                            url = builder.b();
                        } catch (IllegalArgumentException unused) {
                        }
                        // Only keep the click-through target if it parses as a URL
                        if (url == null) {
                            trimmed = null;
                        }
                        dualPlayerManager.showAdOverlay(adState, new VastClick(trimmed, z1.o_2.c));
                    }
                }
                return unit;
            }
            default: {
                String reason = (String) obj;
                L1.h_2.e(reason, "reason");
                DualPlayerManager dualPlayerManager = this.manager;
                if (dualPlayerManager.adActive && dualPlayerManager.currentVastSession == this.slot) {
                    AdState adState = this.slot;
                    // A failure ends the slot even if it was already prepared; only a finished
                    // slot is left alone.
                    if (!adState.finished) {
                        Long networkId = adState.tag.getNetworkId();
                        Log.w("DualPlayerManager", "WebView VAST failed network=" + networkId + ": " + R1.g_2.q0(120, reason));
                        dualPlayerManager.onAdTimeout(adState);
                    }
                }
                return unit;
            }
        }
    }
}
