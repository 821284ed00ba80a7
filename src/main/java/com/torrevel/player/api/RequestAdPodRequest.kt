package com.torrevel.player.api

import n1.b_2

/**
 * usedFallbackDomain is an Int, not a Boolean, and is 0 unless given.
 */
data class RequestAdPodRequest(
    @field:b_2("session_token") val sessionToken: String,
    @field:b_2("channel_id") val channelId: Int,
    @field:b_2("slot_type") val slotType: String,
    @field:b_2("used_fallback_domain") val usedFallbackDomain: Int = 0,
)
