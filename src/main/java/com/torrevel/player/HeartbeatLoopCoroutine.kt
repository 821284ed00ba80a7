package com.torrevel.player

import com.torrevel.player.api.TvApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.heartbeatLoop(
    interval: Long,
    session: NetworkHelper,
    onMessage: PinDialogCallback,
    onLogout: ChannelRefreshTask,
    api: TvApi,
    npiProvider: PlayerLazyProvider,
    networkHelper: PinDialogCallback,
) {
    val prefs = session.store

    while (isActive) {
        // The delay comes first, so the first heartbeat goes out one interval after start.
        delay(interval)
        // Without a token this round is skipped but the loop keeps running.
        val token = prefs.sessionToken ?: continue

        val result = withContext(Dispatchers.IO) { heartbeat(api, token, npiProvider, session) }

        if (result != null) {
            if (result.isMultiIpViolation) {
                onMessage(result.message)
                // A multi-IP violation only shows the message, and heartbeats continue.
                continue
            }

            if (R1.o_2.V(result.status, "INVALID_SESSION")) {
                onLogout.run()
                // An invalid session logs out and ends the loop for good.
                return
            }

            val adFreeActive = result.adFreeActive
            // A null flag keeps the stored value, and the callback fires only on a change.
            if (adFreeActive != null && adFreeActive != prefs.isAdFreeActive) {
                prefs.prefs.edit().putBoolean("ad_free_active", adFreeActive).apply()
                networkHelper(adFreeActive)
            }
        }
    }
}
