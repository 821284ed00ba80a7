/*
 * Holds ad playback tuning read from JSON, such as mid-roll spacing, prefetch lead, pod limits,
 * banner visibility, VAST timeout and retry, coupon QR time and an optional VAST player URL. Field
 * suffixes give the units (seconds or milliseconds).
 */
package com.torrevel.player.api

import com.google.gson.annotations.SerializedName

data class AdSettings(
    @SerializedName("mid_roll_interval_sec") val midRollIntervalSec: Int = 900,
    @SerializedName("prefetch_lead_sec") val prefetchLeadSec: Int = 60,
    @SerializedName("pod_max_ads_count") val podMaxAdsCount: Int = 9,
    @SerializedName("pod_max_duration_sec") val podMaxDurationSec: Int = 45,
    @SerializedName("banner_min_visible_ms") val bannerMinVisibleMs: Long = 5000,
    @SerializedName("vast_timeout_ms") val vastTimeoutMs: Long = 5000,
    @SerializedName("coupon_qr_seconds") val couponQrSeconds: Int = 15,
    @SerializedName("vast_retry_sec") val vastRetrySec: Int = 60,
    @SerializedName("vast_player_url") val vastPlayerUrl: String? = null
)
