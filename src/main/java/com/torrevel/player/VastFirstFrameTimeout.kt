/*
 * Arms a first-frame deadline for one VAST ad session. It reports a timeout through the manager
 * only if that session is still current and not yet prepared.
 */
package com.torrevel.player

import android.util.Log
import kotlinx.coroutines.delay
import kotlin.math.max
import kotlin.math.min

class VastFirstFrameTimeout(
    private val manager: DualPlayerManager,
    private val vastRequest: AdState
) {
    suspend fun run() {
        // The wait is double vastTimeoutMs, clamped to 10–45 s: 3000 gives 10000, and 30000 gives
        // 45000.
        delay(min(max((manager.vastTimeoutMs * 2).toLong(), 10_000L), 45_000L))
        if (manager.currentVastSession !== vastRequest) return
        if (vastRequest.prepared) return
        Log.w(
            "DualPlayerManager",
            "VAST first frame timeout network=${vastRequest.tag.networkId}"
        )
        manager.onAdTimeout(vastRequest)
    }
}
