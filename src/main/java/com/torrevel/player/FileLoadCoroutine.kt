package com.torrevel.player

import android.widget.ProgressBar
import okhttp3.Call
import java.io.File

internal suspend fun AppUpdater.loadFile(version: Call, total: Long?, progressBar: ProgressBar): File {
    // Callers must pass a non-null total, or this throws before downloading.
    return UpdateInstaller(activity as MainTvPlayerActivity).downloadUpdate(version, total!!, progressUpdate = { updateProgress(progressBar, it) }) { setupProgress(progressBar) }
}
