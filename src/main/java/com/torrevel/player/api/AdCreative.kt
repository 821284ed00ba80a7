/*
 * Describes one ad creative as its JSON carries it, binding each snake_case key to a Kotlin
 * property through Gson's @SerializedName, and lets callers tell VAST-sourced creatives from
 * others by sourceType.
 */
package com.torrevel.player.api

import com.google.gson.annotations.SerializedName

/**
 * Through this constructor only impressionToken and sourceType must be supplied besides adId,
 * which may be null; creativeType then falls back to "VIDEO", durationSec to 0 and displaySeconds
 * to 15.
 */
data class AdCreative(
    @SerializedName("ad_id") val adId: Long?,
    @SerializedName("impression_token") val impressionToken: String,
    @SerializedName("source_type") val sourceType: String,
    @SerializedName("creative_type") val creativeType: String = "VIDEO",
    @SerializedName("mode") val mode: String? = null,
    @SerializedName("media_url_primary") val mediaUrlPrimary: String? = null,
    @SerializedName("media_url_secondary") val mediaUrlSecondary: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("cta_text") val ctaText: String? = null,
    @SerializedName("ticker_text") val tickerText: String? = null,
    @SerializedName("discount_badge_text") val discountBadgeText: String? = null,
    @SerializedName("target_action_url") val targetActionUrl: String? = null,
    @SerializedName("duration_sec") val durationSec: Int = 0,
    @SerializedName("display_seconds") val displaySeconds: Int = 15,
    @SerializedName("network_id") val networkId: Long? = null
) {
    /**
     * The declared [AdSourceType.VAST] value, or a case-insensitive prefix match: "vast_wrapper"
     * counts as VAST, but "XVAST" does not.
     */
    fun isVast(): Boolean =
        sourceType.equals(AdSourceType.VAST, ignoreCase = true) || sourceType.startsWith("VAST", ignoreCase = true)
}
