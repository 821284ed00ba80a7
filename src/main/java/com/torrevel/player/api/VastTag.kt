/*
 * Holds an ad tag read from JSON by Gson and derives three things from it: an impression creative,
 * the player URL to load, and whether the WebView player applies. usesWebView relies on playerUrl,
 * so both use the same fallback to the caller's default URL.
 */
package com.torrevel.player.api

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * legacyAdId is a transient field, so Gson neither reads nor writes it, and only the constructor
 * can set it.
 */
data class VastTag(
    @SerializedName("network_id") val networkId: Long? = null,
    @SerializedName("vast_url") val vastUrl: String? = null,
    @SerializedName("impression_token") val impressionToken: String? = null,
    @SerializedName("show_qr") @JsonAdapter(ApiFlag::class) val showQr: Boolean = false,
    @SerializedName("ok_action") val okAction: VastOkAction? = null,
    @SerializedName("render_mode") val renderMode: String? = null,
    @SerializedName("vast_player_url") val vastPlayerUrl: String? = null,
    @Transient val legacyAdId: Long? = null,
) {
    fun creative(): AdCreative? {
        val token = impressionToken
        // A creative needs a non-blank token and at least one of the two ids. For example, token
        // "t" with both ids null gives null.
        if (token.isNullOrBlank() || (networkId == null && legacyAdId == null)) return null
        return AdCreative(
            adId = legacyAdId,
            impressionToken = token,
            sourceType = "EXTERNAL_VAST",
            networkId = networkId,
        )
    }

    /** Player URL from the tag, or [defaultUrl] when it is missing or blank. */
    fun playerUrl(defaultUrl: String?): String? = vastPlayerUrl?.takeIf { it.isNotBlank() } ?: defaultUrl

    /** True when this creative should use the WebView VAST player. */
    fun usesWebView(defaultUrl: String?): Boolean =
        renderMode?.trim().equals("WEBVIEW", ignoreCase = true)
            && !playerUrl(defaultUrl).isNullOrBlank()
}
