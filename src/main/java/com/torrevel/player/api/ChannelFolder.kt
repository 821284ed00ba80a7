package com.torrevel.player.api

import n1.b_2

/**
 * A folder of channels in the catalog.
 */
data class ChannelFolder(
    @b_2("folder_id") val folderId: Int,
    @b_2("title") val title: String,
    @b_2(value = "title_en") val titleEn: String? = null,
    @b_2(value = "adult", alternate = ["is_adult_18plus"]) val adult: Boolean = false,
    @b_2("channels") val channels: List<Channel> = emptyList(),
    @b_2("icon") val icon: String? = null,
)
