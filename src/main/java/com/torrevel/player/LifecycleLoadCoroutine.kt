/*
 * Downloads the update file on IO, keeps it in apkFile and requests install permission once the
 * activity is resumed. A PlayerException reopens the update dialog with a storage error, and any
 * other failure with a download error.
 */
package com.torrevel.player

import android.widget.ProgressBar
import androidx.lifecycle.withResumed
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call

internal suspend fun AppUpdater.lifecycleLoad(call: Call, versionCode: Long?, progressBar: ProgressBar) {
    try {
        val file = withContext(Dispatchers.IO) { loadFile(call, versionCode, progressBar) }
        apkFile = file
        val activity = this.activity as MainTvPlayerActivity
        activity.lifecycle.withResumed { requestInstallPermission() }
    } catch (e: CancellationException) {
        // Rethrown so the generic Exception catch cannot swallow cancellation.
        throw e
    } catch (e: PlayerException) {
        showUpdateDialog(R.string.error_storage)
    } catch (e: Exception) {
        showUpdateDialog(R.string.error_download)
    }
}
