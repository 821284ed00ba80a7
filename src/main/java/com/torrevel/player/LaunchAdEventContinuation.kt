/*
 * Runs sendAdEvent on the IO dispatcher, so the caller suspends until the request finishes; every
 * argument is passed through unchanged.
 */
package com.torrevel.player

import com.torrevel.player.api.AdCreative
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun launchAdEvent(
    player: DualPlayerManager,
    creative: AdCreative,
    sessionToken: String,
    eventType: String,
    channelId: Int,
    visibleMs: Long
) {
    return withContext(Dispatchers.IO) { sendAdEvent(player, creative, sessionToken, eventType, channelId, visibleMs) }
}
