package com.torrevel.player.api

import n1.b_2

/**
 * Both fields are required and non-null, with no defaults to fall back on.
 */
data class StreamFailedRequest(
    @field:b_2("session_token") val sessionToken: String,
    @field:b_2("channel_id") val channelId: Int,
)
