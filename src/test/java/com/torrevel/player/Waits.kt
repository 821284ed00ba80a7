package com.torrevel.player

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds, while the app's background work and the stub answer. */
internal fun waitFor(condition: () -> Boolean) {
    for (i in 0 until 800) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}
