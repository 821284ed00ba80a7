package com.torrevel.player.api

import n1.a_2
import n1.b_2

data class VastTag(
    @b_2("network_id") val networkId: Long? = null,
    @b_2("vast_url") val vastUrl: String? = null,
    @b_2("impression_token") val impressionToken: String? = null,
    @b_2("show_qr") @a_2(ApiFlag::class) val showQr: Boolean = false,
    @b_2("ok_action") val okAction: VastOkAction? = null,
    @b_2("render_mode") val renderMode: String? = null,
    @b_2("vast_player_url") val vastPlayerUrl: String? = null,
    @Transient val legacyAdId: Long? = null,
) {
    fun creative(): AdCreative? {
        val token = impressionToken
        // No creative without a non-blank impression token and at least one of networkId or
        // legacyAdId; either id alone is enough.
        if (token.isNullOrBlank() || (networkId == null && legacyAdId == null)) return null
        // Every creative built here is typed EXTERNAL_VAST, and its id stays null when only
        // networkId is set.
        return AdCreative(
            id = legacyAdId,
            impressionToken = impressionToken,
            type = "EXTERNAL_VAST",
            vastNetworkId = networkId,
        )
    }

    /** Player URL from the tag, or [defaultUrl] when it is missing or blank. */
    fun playerUrl(defaultUrl: String?): String? = vastPlayerUrl?.takeIf { it.isNotBlank() } ?: defaultUrl

    /** True when this creative should use the WebView VAST player. */
    fun usesWebView(defaultUrl: String?): Boolean =
        renderMode?.trim().equals("WEBVIEW", ignoreCase = true)
            && !playerUrl(defaultUrl).isNullOrBlank()
}
