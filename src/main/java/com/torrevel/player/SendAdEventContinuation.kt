package com.torrevel.player

import com.torrevel.player.api.AdCreative
import com.torrevel.player.api.AdEventRequest

suspend fun sendAdEvent(
    player: DualPlayerManager,
    creative: AdCreative,
    eventType: String,
    placement: String,
    tracked: Int,
    quartile: Long
) {
    // The client id comes from the player's network, and every other field describes this creative
    // and placement.
    player.api.adEvent(AdEventRequest(eventType, creative.adId, creative.impressionToken, creative.sourceType, placement, tracked, quartile, player.network.connectState, creative.networkId))
}
