package com.torrevel.player

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper until the condition holds, while the app's background work and the stub answer. */
internal fun waitFor(condition: () -> Boolean) {
    for (i in 0 until 800) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}

/** Runs the main looper in 100 ms steps of virtual time, letting I/O threads work in between. */
internal fun runUntil(seconds: Int, done: () -> Boolean) {
    repeat(seconds * 10) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}
