package com.torrevel.player

import com.torrevel.player.api.HeartbeatRequest
import com.torrevel.player.api.HeartbeatResponse
import com.torrevel.player.api.TvApi

internal suspend fun heartbeat(api: TvApi, sessionToken: String, channelIdProvider: PlayerLazyProvider, networkHelper: NetworkHelper): HeartbeatResponse? {
    // The channel id is sent as an Int, with the current connect state and a fixed string.
    return api.heartbeat(HeartbeatRequest(sessionToken, (channelIdProvider.invoke() as Int), networkHelper.connectState, "1.0.18"))
}
