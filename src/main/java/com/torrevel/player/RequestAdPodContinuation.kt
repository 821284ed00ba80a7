/*
 * Requests a BANNER ad pod, sending channel id -1 when no current channel is set.
 */
package com.torrevel.player

import com.torrevel.player.api.RequestAdPodRequest

suspend fun requestAdPod(overlay: AdOverlayController, sessionToken: String) = overlay.api.requestAdPod(RequestAdPodRequest(sessionToken, overlay.callback.activity.currentChannel?.channelId ?: -1, "BANNER", overlay.network.connectState))
