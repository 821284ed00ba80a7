package com.torrevel.player

import android.widget.ProgressBar
import okhttp3.Call
import java.io.File

internal suspend fun AppUpdater.loadFile(call: Call, versionCode: Long?, progressBar: ProgressBar): File {
    // Callers must pass a non-null versionCode, or this throws before downloading.
    return UpdateInstaller(activity as MainTvPlayerActivity).downloadUpdate(call, versionCode!!, progressUpdate = { updateProgress(progressBar, it) }) { setupProgress(progressBar) }
}
