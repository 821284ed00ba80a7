/*
 * Resolves a channel's stream URL through the API. If the request is still current, it checks the
 * URL, resets the player's media source, headers and track selection, and prepares the stream.
 */
package com.torrevel.player

import com.torrevel.player.api.Channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

suspend fun resolveStream(scope: CoroutineScope, player: DualPlayerManager, channel: Channel, sessionToken: String) {
    val resolved = player.api.resolveStream(channel.channelId, sessionToken)
    // The result is dropped if the coroutine was cancelled, the channel changed, or the player
    // became disabled or paused; in that case resolveJob stays set.
    if (!scope.isActive || player.channel !== channel || !player.enabled || player.paused) return
    player.resolveJob = null
    val pending = player.requestState.pendingUrl
    val list = player.streamUrls
    player.requestState.pendingUrl = null
    // A catalog URL is rejected unless it is the pending one
    val valid = if (resolved == null || resolved != pending && list.contains(resolved)) null else resolved
    if (valid == null) { player.onStreamFailed(); return }
    player.mediaSourceFactory = null; player.applyChannelHeaders(channel); player.resetTrackSelection()
    player.currentUrl = valid
    player.streamFailed = false
    val activity = player.callback.activity
    val current = activity.currentChannel
    if (current != null && current.channelId == channel.channelId) {
        activity.currentStreamUrl = valid
    }
    player.prepareStream(0)
}
