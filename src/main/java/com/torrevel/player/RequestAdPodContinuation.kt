package com.torrevel.player

import com.torrevel.player.api.RequestAdPodRequest

/**
 * Sends -1 as the channel id when the activity has no current channel.
 */
suspend fun requestAdPod(adManager: AdOverlayController, placement: String) = adManager.api.requestAdPod(RequestAdPodRequest(placement, adManager.callback.activity.currentChannel?.channelId ?: -1, "BANNER", adManager.network.connectState))
