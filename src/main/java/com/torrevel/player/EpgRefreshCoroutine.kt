/*
 * Loads EPG data for the tvg ids of all channels in the AdultFilter bootstrap folders, using the
 * response's XMLTV urls and catchup days. After a successful load it redraws the browse fragment
 * and, when the channel panel is visible, the rows.
 */
package com.torrevel.player

import android.util.Log
import android.view.View
import app.channels.TvBrowseFragment
import com.torrevel.player.api.BootstrapResponse
import app.catalog.AdultFilter

internal suspend fun MainTvPlayerActivity.refreshEpg(response: BootstrapResponse) {
    val network = appComponent.networkHelper
    val tvgUrl = response.epgXmltvUrl
    val tvgUrls = response.epgXmltvUrls ?: emptyList()
    // With no bootstrap or folders, an empty id set is still passed to loadEpg.
    val allChannels = AdultFilter.bootstrap?.folders?.flatMap { it.channels } ?: emptyList()
    val tvgIds = allChannels.mapNotNull { it.tvgId }.toSet()
    val catchupDays = response.catchupDays
    val loaded = network.epgStore.value.loadEpg(catchupDays, tvgUrl, tvgUrls, tvgIds)
    Log.i("MainTvPlayer", "EPG загружен: $loaded")
    if (loaded) {
        val browse = supportFragmentManager.findFragmentByTag("tv_browse") as? TvBrowseFragment
        if (browse?.binding != null) {
            browse.refreshVisibleRows()
            browse.updateNowPlaying()
        }
        if (!isShuttingDown && binding.channelPanel.visibility == View.VISIBLE) updateRows()
    }
}
