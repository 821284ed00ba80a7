/*
 * Fetches the bootstrap response on the IO dispatcher and branches on its status. INVALID_SESSION
 * logs out, BLOCKED_MULTI_IP_VIOLATION opens the PIN dialog, and OK applies the response. A null
 * response or any other status shows the channel load error screen.
 */
package com.torrevel.player

import androidx.lifecycle.lifecycleScope
import app.text.ActionCallable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun MainTvPlayerActivity.handleBootstrap() {
    val playerPrefs = appComponent.playerPrefs
    // Without a stored session token nothing is fetched and the function returns without showing
    // anything.
    val sessionToken = playerPrefs.sessionToken ?: return
    val response = withContext(Dispatchers.IO) { bootstrapCoroutine(this@handleBootstrap, sessionToken) }

    if (response == null) {
        showErrorScreen(getString(R.string.error_load_channels), null)
        return
    }

    when {
        response.status.equals("INVALID_SESSION", ignoreCase = true) -> {
            logout()
        }
        response.status.equals("BLOCKED_MULTI_IP_VIOLATION", ignoreCase = true) -> {
            showPinDialog(null)
        }
        response.status.equals("OK", ignoreCase = true) -> {
            val userLocked = playerPrefs.preferences.getBoolean("language_override", false)
            // Example: with no language_override, a current language of en and a server language
            // of ru, the app switches to ru and recreates, skipping the rest for this instance.
            if (!userLocked && listOf("ru", "en").contains(response.language)
                && playerPrefs.language != response.language
            ) {
                // The !! cannot throw here because contains only matched the non-null values ru or
                // en.
                appComponent.networkHelper.setLanguage(response.language!!)
                recreate()
                return
            }
            // The catalogue is applied and playback starts; the EPG is loaded only below, once.
            ActionCallable(2, this, response).invoke()
            val onContinue: () -> Unit = {
                lifecycleScope.launch { refreshEpgPeriodically(response) }
            }
            // No update prompt unless the server offers a version code newer than this build (19)
            if ((response.apkLatestVersionCode ?: 0L) <= 19L && (response.apkMinVersionCode ?: 0L) <= 19L) {
                onContinue()
                return
            }
            // If either code is above 19, for example latest 20 with min null, the EPG
            // continuation is stored on the updater behind the update dialog instead of running
            // now.
            updater.bootstrap = response
            updater.pendingCallback = onContinue
            updater.showUpdateDialog(null)
        }
        else -> {
            showErrorScreen(getString(R.string.error_load_channels), null)
        }
    }
}
