package com.torrevel.player

import com.torrevel.player.api.Channel

class StreamFailedReporter(
    private val manager: DualPlayerManager,
    private val channel: Channel,
    private val streamUrl: String
) {
    /**
     * Reports the channel id together with the exact stream URL that failed.
     */
    suspend fun report() {
        manager.api.streamFailed(channel.channelId, streamUrl)
    }
}
