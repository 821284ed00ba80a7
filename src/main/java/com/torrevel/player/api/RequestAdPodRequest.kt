/*
 * Gson-serialized JSON body carrying a session token, channel id and slot type.
 */
package com.torrevel.player.api

import com.google.gson.annotations.SerializedName

/**
 * usedFallbackDomain is sent as an Int, and it is 0 unless the caller sets it.
 */
data class RequestAdPodRequest(
    @field:SerializedName("session_token") val sessionToken: String,
    @field:SerializedName("channel_id") val channelId: Int,
    @field:SerializedName("slot_type") val slotType: String,
    @field:SerializedName("used_fallback_domain") val usedFallbackDomain: Int = 0,
)
