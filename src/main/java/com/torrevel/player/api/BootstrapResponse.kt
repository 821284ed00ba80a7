/*
 * Holds the server's bootstrap reply as a Gson-mapped data class, with each property bound to its
 * snake_case JSON key. The class combines session settings, ad settings, channel folders, app
 * update fields and EPG sources. The derived epgSources list merges the two EPG URL fields into
 * one list.
 */
package com.torrevel.player.api

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-arg constructor, and
 * keys missing from the JSON keep defaults such as catchupDays 7 and heartbeatIntervalSec 60. For
 * epgSources, epgXmltvUrl " a " with epgXmltvUrls ["a", " "] yields ["a"].
 */
data class BootstrapResponse(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("ad_free_active")
    val adFreeActive: Boolean = false,
    @SerializedName("language")
    val language: String? = null,
    @SerializedName("epg_xmltv_url")
    val epgXmltvUrl: String? = null,
    @SerializedName("epg_xmltv_urls")
    val epgXmltvUrls: List<String> = emptyList(),
    @SerializedName("stream_aes_key")
    val streamAesKey: String? = null,
    @SerializedName("catchup_days")
    val catchupDays: Int = 7,
    @SerializedName("heartbeat_interval_sec")
    val heartbeatIntervalSec: Int = 60,
    @SerializedName("ad_settings")
    val adSettings: AdSettings? = null,
    @SerializedName("folders")
    val folders: List<ChannelFolder> = emptyList(),
    @SerializedName("apk_latest_version_code")
    val apkLatestVersionCode: Long? = null,
    @SerializedName("apk_latest_version_name")
    val apkLatestVersionName: String? = null,
    @SerializedName("apk_min_version_code")
    val apkMinVersionCode: Long? = null,
    @SerializedName("apk_changelog_ru")
    val apkChangelogRu: String? = null,
    @SerializedName("apk_changelog_en")
    val apkChangelogEn: String? = null,
    @SerializedName("apk_url")
    val apkUrl: String? = null,
) {
    // Single URL first, then the list; trimmed, blanks dropped, duplicates removed.
    val epgSources: List<String>
        get() = ((if (epgXmltvUrl != null) listOf(epgXmltvUrl) else emptyList()) + epgXmltvUrls)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
}
