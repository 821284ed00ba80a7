package com.torrevel.player

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

suspend fun vastTimeout(player: DualPlayerManager, activeRequest: AdState, scope: CoroutineScope) {
    val tag = activeRequest.tag
    val localStartedAt = SystemClock.elapsedRealtime()
    try {
        // A WebView request keeps the container at 0.01 alpha; otherwise it is fully transparent.
        player.container.alpha = if (activeRequest.inWebView) 0.01f else 0f
        player.hideAdViews()
        player.releaseAdLoader()
        // Main content resumes while the ad loads, unless playback is disabled or paused.
        if (player.enabled && !player.paused) player.mainPlayer.play()
        if (activeRequest.inWebView) {
            DualPlayerManager.openWebAdBridge(player, activeRequest); return
        }
        val failure = Ref.ObjectRef<String>(); failure.element = "XML timeout"
        val xmlVast = withTimeoutOrNull(player.vastTimeoutMs) { loadInlineVast(player, activeRequest, failure) }
        // Ignore the result if the scope ended or a newer VAST session replaced this one.
        if (!scope.isActive || player.currentVastSession !== activeRequest) return
        activeRequest.vastAd = xmlVast
        if (xmlVast != null) {
            DualPlayerManager.startVastAd(player, activeRequest, xmlVast); return
        }
        val elapsedMs = SystemClock.elapsedRealtime() - localStartedAt
        Log.i("DualPlayerManager", "VAST network=${tag.networkId} ${failure.element} after ${elapsedMs}ms")
        player.onAdTimeout(activeRequest)
    } catch (exception: CancellationException) {
        // Cancellation is rethrown rather than reported as an ad failure; a load that outlasts
        // vastTimeoutMs gives null above and is reported as "XML timeout".
        throw exception
    } catch (error: Throwable) {
        // HTTP status messages are logged as they are, anything else by exception type
        val failureName = error.message?.takeIf { Pattern.compile("HTTP [0-9]{3}").matcher(it).matches() } ?: error::class.java.simpleName
        Log.w("DualPlayerManager", "VAST network=${tag.networkId} startup: $failureName")
        player.onAdTimeout(activeRequest)
    }
}
