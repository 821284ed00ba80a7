/*
 * Carries one ad event report as JSON, pairing a session token and channel with the creative's
 * adId, impressionToken, sourceType and networkId; usedFallbackDomain is an Int, not a Boolean,
 * and it and visibleMs default to 0.
 */
package com.torrevel.player.api

import com.google.gson.annotations.SerializedName

data class AdEventRequest(
    @SerializedName("session_token") val sessionToken: String,
    @SerializedName("ad_id") val adId: Long?,
    @SerializedName("impression_token") val impressionToken: String,
    @SerializedName("source_type") val sourceType: String,
    @SerializedName("event_type") val eventType: String,
    @SerializedName("channel_id") val channelId: Int,
    @SerializedName("visible_ms") val visibleMs: Long = 0,
    @SerializedName("used_fallback_domain") val usedFallbackDomain: Int = 0,
    @SerializedName("network_id") val networkId: Long? = null,
    @SerializedName("vast_click_url") val vastClickUrl: String? = null
)
