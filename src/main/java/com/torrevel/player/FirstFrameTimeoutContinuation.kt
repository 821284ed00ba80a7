/*
 * Times out a WebView VAST session that never reports its first frame.
 */
package com.torrevel.player

import android.util.Log
import kotlinx.coroutines.delay

suspend fun firstFrameTimeout(player: DualPlayerManager, activeRequest: AdState) {
    // The wait is twice vastTimeoutMs, held between 12 and 30 seconds: 5000 gives 12000, and 20000
    // gives 30000.
    delay((player.vastTimeoutMs * 2).coerceIn(12_000L, 30_000L))
    // The identity check keeps a newer session from being timed out.
    if (player.currentVastSession === activeRequest && !activeRequest.prepared) {
        Log.w("DualPlayerManager", "WebView VAST first frame timeout network=${activeRequest.tag.networkId}")
        player.onAdTimeout(activeRequest)
    }
}
