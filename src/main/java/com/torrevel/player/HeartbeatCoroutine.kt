package com.torrevel.player

import com.torrevel.player.api.HeartbeatRequest
import com.torrevel.player.api.HeartbeatResponse
import com.torrevel.player.api.TvApi

internal suspend fun heartbeat(api: TvApi, sessionToken: String, sessionIdProvider: PlayerLazyProvider, networkHelper: NetworkHelper): HeartbeatResponse? {
    // Session id is sent as an Int, with the current connect state and a fixed string.
    return api.heartbeat(HeartbeatRequest(sessionToken, (sessionIdProvider.invoke() as Int), networkHelper.connectState, "1.0.18"))
}
