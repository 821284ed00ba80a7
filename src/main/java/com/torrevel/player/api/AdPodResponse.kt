/*
 * Models a server ad-pod reply read with Gson: pod limits, a VAST timeout, creatives and VAST
 * tags. orderedVastTags picks the VAST tags to request, using the explicit tag list first and
 * otherwise the single external URL.
 */
package com.torrevel.player.api

import com.google.gson.annotations.SerializedName

data class AdPodResponse(
    @SerializedName("status") val status: String? = null,
    @SerializedName("pod_max_ads_count") val podMaxAdsCount: Int = 9,
    @SerializedName("pod_max_duration_sec") val podMaxDurationSec: Int = 45,
    @SerializedName("external_vast_url", alternate = ["vast_tag_url"]) val externalVastUrl: String? = null,
    @SerializedName("vast_timeout_ms") val vastTimeoutMs: Long = 5000,
    @SerializedName("ads") val ads: List<AdCreative> = emptyList(),
    @SerializedName("vast_tags") val vastTags: List<VastTag>? = null
) {
    fun orderedVastTags(): List<VastTag> {
        // Keeps the listed order but drops null entries and tags whose vastUrl is null or blank,
        // so three tags with one blank URL yield two.
        val ordered = (vastTags ?: emptyList())
            .filterNotNull()
            .filter { it.vastUrl.isNullOrBlank().not() }
        if (ordered.isNotEmpty()) return ordered
        val fallback = externalVastUrl?.takeIf { it.isNotBlank() }
        if (fallback != null) {
            // Pair the external URL with the first VAST creative that carries an impression token.
            val creative = (ads ?: emptyList()).firstOrNull { creative -> creative.isVast() && !creative.impressionToken.isNullOrBlank() }
            // If no creative matches, the tag still carries the URL, with a null impressionToken
            // and a null legacyAdId.
            return listOf(
                VastTag(
                    vastUrl = fallback,
                    impressionToken = creative?.impressionToken,
                    legacyAdId = creative?.adId
                )
            )
        }
        // Empty only when there is no usable tag and no non-blank external URL.
        return emptyList()
    }
}
