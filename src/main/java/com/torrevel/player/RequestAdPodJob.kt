package com.torrevel.player

import com.torrevel.player.api.RequestAdPodRequest

class RequestAdPodJob(
    private val manager: DualPlayerManager,
    private val sessionToken: String,
    private val channelId: Int
) {
    /**
     * Requests a VIDEO_POD for the channel from the manager's ad networks.
     */
    suspend fun run() = manager.api.requestAdPod(
        RequestAdPodRequest(
            sessionToken = sessionToken,
            channelId = channelId,
            slotType = "VIDEO_POD",
            usedFallbackDomain = manager.network.connectState,
        )
    )
}
