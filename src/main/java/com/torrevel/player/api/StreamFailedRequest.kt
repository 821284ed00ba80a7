/*
 * Gson-serialized JSON body pairing a session token with a channel id.
 */
package com.torrevel.player.api

import com.google.gson.annotations.SerializedName

data class StreamFailedRequest(
    @field:SerializedName("session_token") val sessionToken: String,
    @field:SerializedName("channel_id") val channelId: Int,
)
