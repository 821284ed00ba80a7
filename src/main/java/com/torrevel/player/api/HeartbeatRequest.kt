package com.torrevel.player.api

import com.google.gson.annotations.SerializedName

/**
 * channelId is -1 while the guide or settings are open or nothing plays. usedFallbackDomain is 1
 * when the fallback host answered last, as in the other requests.
 */
data class HeartbeatRequest(
    @SerializedName("session_token") val sessionToken: String,
    @SerializedName("channel_id") val channelId: Int,
    @SerializedName("used_fallback_domain") val usedFallbackDomain: Int,
    @SerializedName("app_version") val appVersion: String,
)
