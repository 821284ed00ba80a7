package com.torrevel.player.api

import n1.a_2
import n1.b_2

/**
 * A channel entry of the catalog JSON.
 */
data class Channel(
    @b_2("channel_id") val channelId: Int,
    @b_2("name") val name: String,
    @b_2("logo_url") val logoUrl: String? = null,
    @b_2(value = "tvg_id", alternate = ["epg_channel_id"]) val tvgId: String? = null,
    @b_2("catchup_days") val catchupDays: Int = 0,
    @b_2("catchup_source") val catchupSource: String? = null,
    @b_2("stream_url_enc") val streamUrlEnc: String? = null,
    @b_2("backup_urls_enc") val backupUrlsEnc: List<String> = emptyList(),
    /** Parsed with [ResolverUrlsAdapter]. */
    @a_2(ResolverUrlsAdapter::class)
    @b_2("resolver_urls") val resolverUrls: List<String>? = emptyList(),
    @b_2("stream_url") val streamUrl: String? = null,
    /** Optional User-Agent to send when requesting this stream. */
    @b_2("user_agent") val userAgent: String? = null,
    /** Optional Referer header to send when requesting this stream. */
    @b_2("referer") val referer: String? = null,
    @b_2("adult") val adult: Boolean = false,
    /** Parsed with [ApiFlag]. */
    @a_2(ApiFlag::class)
    @b_2("is_vip") val isVip: Boolean = false,
)
