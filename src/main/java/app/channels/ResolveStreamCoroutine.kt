/*
 * Starts playback of a channel on each candidate stream URL, then updates the channel's preview
 * panel. Candidates are, in order, the URL already playing (only when it belongs to this channel),
 * the activity's resolved URL and candidateUrls, with nulls and duplicates removed. When the
 * channel has a resolver entry that parses as an HTTP URL, the panel shows a resolving hint and
 * the channel logo. Otherwise the current page URL goes through the playback resolver, any new
 * result is also started, and the panel shows ready.
 */
package app.channels

import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.torrevel.player.MainTvPlayerActivity
import com.torrevel.player.R
import com.torrevel.player.api.Channel
import app.binding.ChannelPanel
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

suspend fun resolveStreamCoroutine(fragment: TvBrowseFragment, channel: Channel, panel: ChannelPanel) {
    val activity = fragment.host as MainTvPlayerActivity
    val urlsToTry = (
        listOfNotNull(
            // The URL already playing only counts when it belongs to this channel.
            activity.currentStreamUrl?.takeIf { activity.currentChannel?.channelId == channel.channelId },
            activity.resolveStreamUrl(channel),
        ) +
            activity.candidateUrls(channel, "")
        ).distinct()
    // startPlayback runs once per candidate, in list order.
    urlsToTry.forEach { fragment.startPlayback(channel, it) }
    // Picks the first resolver entry that is a valid HTTP or HTTPS URL after trimming; blank or
    // malformed entries are skipped and a null list counts as empty.
    val resolverUrl = channel.resolverUrls.orEmpty().firstNotNullOfOrNull { raw ->
        raw.trim().takeIf { it.toHttpUrlOrNull() != null }
    }
    if (resolverUrl != null) {
        panel.previewHint.setText(R.string.channel_panel_resolving)
        panel.previewLogo.isVisible = true
        // A missing or unparsable logo URL becomes a null model, and the panel then shows
        // ic_tv_logo.
        Glide.with(fragment)
            .load(channel.logoUrl?.trim()?.takeIf { it.toHttpUrlOrNull() != null })
            .placeholder(R.drawable.ic_tv_logo)
            .error(R.drawable.ic_tv_logo)
            .into(panel.previewLogo)
    } else {
        val pageActivity = fragment.host as MainTvPlayerActivity
        val pageUrl = pageActivity.playback().source().url()
        // Without a page URL nothing is resolved.
        val resolved = pageUrl?.let { pageActivity.playback().resolver().resolveStream(channel.channelId, it) }
        // A resolved URL already among the candidates is not started a second time.
        if (resolved != null && resolved !in urlsToTry) {
            fragment.startPlayback(channel, resolved)
        }
        panel.previewHint.setText(R.string.channel_panel_ready)
    }
}
