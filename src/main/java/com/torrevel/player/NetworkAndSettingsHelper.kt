/*
 * Holds remote settings read through Gson: a base URL and an optional EPG URL.
 */
package com.torrevel.player

import com.google.gson.annotations.SerializedName

private data class RemoteConfig(@SerializedName("base_url") val baseUrl: String?, @SerializedName("epg_url") val epgUrl: String? = null)
