package com.torrevel.player

import android.util.Log
import kotlinx.coroutines.delay

class PauseWatchdog(
    private val manager: DualPlayerManager
) {
    suspend fun watch() {
        // Waits breakDurationMs plus a one-second margin, then closes the break only if still active.
        delay(manager.breakDurationMs + 1000)
        if (manager.adActive) {
            Log.w("DualPlayerManager", "Страховочный таймер: принудительно закрываем паузу")
            manager.endAdBreak()
        }
    }
}
