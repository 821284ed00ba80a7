package com.torrevel.player

import android.widget.ProgressBar
import update.ActiveTask
import java.io.File

internal suspend fun AppUpdater.loadFile(version: ActiveTask, total: Long?, progressBar: ProgressBar): File {
    // Callers must pass a non-null total, or this throws before downloading.
    return UpdateInstaller(activity as MainTvPlayerActivity).downloadUpdate(version, total!!, progressCallback = { updateProgress(progressBar, it) }) { setupProgress(progressBar) }
}
