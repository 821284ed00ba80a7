/*
 * Sends heartbeats in a loop until the scope is cancelled, calling the API on the IO dispatcher
 * with the stored session token. A multi-IP violation passes the server message to onMessage. An
 * invalid session calls onLogout and ends the loop. A changed ad-free flag is saved and reported.
 */
package com.torrevel.player

import com.torrevel.player.api.TvApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.heartbeatLoop(
    interval: Long,
    network: NetworkHelper,
    onMessage: PinDialogCallback,
    onLogout: ChannelRefreshTask,
    api: TvApi,
    channelIdProvider: PlayerLazyProvider,
    onAdFreeChanged: PinDialogCallback,
) {
    val prefs = network.prefs

    while (isActive) {
        // The delay comes first, so the first heartbeat goes out one interval after start.
        delay(interval)
        // A missing token or null result skips only that round.
        val token = prefs.sessionToken ?: continue

        val result = withContext(Dispatchers.IO) { heartbeat(api, token, channelIdProvider, network) }

        if (result != null) {
            if (result.isMultiIpViolation) {
                onMessage(result.message)
                continue
            }

            if (result.status.equals("INVALID_SESSION", ignoreCase = true)) {
                onLogout()
                return
            }

            val adFreeActive = result.adFreeActive
            if (adFreeActive != null && adFreeActive != prefs.isAdFreeActive) {
                prefs.preferences.edit().putBoolean("ad_free_active", adFreeActive).apply()
                onAdFreeChanged(adFreeActive)
            }
        }
    }
}
