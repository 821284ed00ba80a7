/*
 * Switches the given progress bar to indeterminate mode on the main dispatcher, so callers on IO
 * can use it.
 */
package com.torrevel.player

import android.widget.ProgressBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AppUpdater.setupProgress(progressBar: ProgressBar) {
    withContext(Dispatchers.Main) { progressBar.isIndeterminate = true }
}
