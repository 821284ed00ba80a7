/*
 * Posts one ad event built from the creative's identifiers, the session, the event type, the
 * channel, the visible time and the network's connect state.
 */
package com.torrevel.player

import com.torrevel.player.api.AdCreative
import com.torrevel.player.api.AdEventRequest

suspend fun sendAdEvent(
    player: DualPlayerManager,
    creative: AdCreative,
    sessionToken: String,
    eventType: String,
    channelId: Int,
    visibleMs: Long
) {
    player.api.adEvent(AdEventRequest(sessionToken, creative.adId, creative.impressionToken, creative.sourceType, eventType, channelId, visibleMs, player.network.connectState, creative.networkId))
}
