package com.torrevel.player

import com.torrevel.player.api.RequestAdPodRequest

class RequestAdPodJob(
    private val manager: DualPlayerManager,
    private val contentUrl: String,
    private val podDuration: Int
) {
    /**
     * Requests a pod of at most podDuration as VIDEO_POD from the manager's ad networks.
     */
    suspend fun run() = manager.api.requestAdPod(
        RequestAdPodRequest(
            sessionToken = contentUrl,
            channelId = podDuration,
            slotType = "VIDEO_POD",
            usedFallbackDomain = manager.network.connectState,
        )
    )
}
