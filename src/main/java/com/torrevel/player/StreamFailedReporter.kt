package com.torrevel.player

import com.torrevel.player.api.Channel

class StreamFailedReporter(
    private val manager: DualPlayerManager,
    private val channel: Channel,
    private val sessionToken: String
) {
    /**
     * Reports the channel whose streams all failed, with the session token.
     */
    suspend fun report() {
        manager.api.streamFailed(channel.channelId, sessionToken)
    }
}
