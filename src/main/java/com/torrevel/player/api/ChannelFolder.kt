package com.torrevel.player.api

import com.google.gson.annotations.SerializedName

/**
 * A folder of channels in the catalog.
 */
data class ChannelFolder(
    @SerializedName("folder_id") val folderId: Int,
    @SerializedName("title") val title: String,
    @SerializedName(value = "title_en") val titleEn: String? = null,
    @SerializedName(value = "adult", alternate = ["is_adult_18plus"]) val adult: Boolean = false,
    @SerializedName("channels") val channels: List<Channel> = emptyList(),
    @SerializedName("icon") val icon: String? = null,
)
