package com.torrevel.player.api

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * A channel entry of the catalog JSON.
 */
data class Channel(
    @SerializedName("channel_id") val channelId: Int,
    @SerializedName("name") val name: String,
    @SerializedName("logo_url") val logoUrl: String? = null,
    @SerializedName(value = "tvg_id", alternate = ["epg_channel_id"]) val tvgId: String? = null,
    @SerializedName("catchup_days") val catchupDays: Int = 0,
    @SerializedName("catchup_source") val catchupSource: String? = null,
    @SerializedName("stream_url_enc") val streamUrlEnc: String? = null,
    @SerializedName("backup_urls_enc") val backupUrlsEnc: List<String> = emptyList(),
    /** Parsed with [ResolverUrlsAdapter]. */
    @JsonAdapter(ResolverUrlsAdapter::class)
    @SerializedName("resolver_urls") val resolverUrls: List<String>? = emptyList(),
    @SerializedName("stream_url") val streamUrl: String? = null,
    /** Optional User-Agent to send when requesting this stream. */
    @SerializedName("user_agent") val userAgent: String? = null,
    /** Optional Referer header to send when requesting this stream. */
    @SerializedName("referer") val referer: String? = null,
    @SerializedName("adult") val adult: Boolean = false,
    /** Parsed with [ApiFlag]. */
    @JsonAdapter(ApiFlag::class)
    @SerializedName("is_vip") val isVip: Boolean = false,
)
