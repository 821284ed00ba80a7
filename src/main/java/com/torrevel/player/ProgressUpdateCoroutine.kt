package com.torrevel.player

import android.widget.ProgressBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateProgress(progressBar: ProgressBar, progress: Int) {
    // View changes must run on the main thread, and callers may be on IO.
    // An indeterminate bar ignores its progress, so the first report makes it determinate.
    withContext(Dispatchers.Main) { progressBar.isIndeterminate = false; progressBar.progress = progress }
}
