/*
 * Turns a channel's resolver page URLs into a playable stream for the manager. After an optional
 * retry pause it resolves a manifest through a hidden WebView on the main thread. It then builds
 * an OkHttp-backed media source that sends the captured headers and starts playback. Along the way
 * it reads and writes the manager's shared state: seenUrls, resolveJob, mediaSourceFactory,
 * currentUrl and streamFailed. When nothing new is found it falls back to the channel's own
 * headers and schedules a refresh.
 */
package com.torrevel.player

import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.torrevel.player.api.Channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.HashMap

class StreamSourceSetup(
    private val attempt: Int,
    private val manager: DualPlayerManager,
    private val channel: Channel,
    private val urls: MutableList<String>
) {
    suspend fun run(scope: CoroutineScope) {
        val failedThisResolve = manager.seenUrls
        // Attempt 1 runs at once and keeps the tried-URL set. Attempt 2 and later wait 2000 ms and
        // start with that set emptied.
        if (attempt > 1) {
            delay(2000)
            failedThisResolve.clear()
        }
        // Stops if the coroutine is cancelled, the manager is disabled or paused, or a different
        // Channel object is now current. The !== check compares identity, not contents.
        if (!scope.isActive || manager.channel !== channel || !manager.enabled || manager.paused) return

        val resolver = manager.webViewFactoryLazy.value
        // With no WebView factory the stream is null, so the fallback branch below runs.
        val stream = if (resolver == null) null else withContext(Dispatchers.Main) {
            WebViewStreamResolver(
                urls,
                resolver
            ).resolve()
        }
        // Repeated after the suspension because the channel, enabled or paused state may have
        // changed while the WebView resolved.
        if (!scope.isActive || manager.channel !== channel || !manager.enabled || manager.paused) return

        manager.resolveJob = null
        // A manifest URL already in the tried set counts as no result, so the same URL is not
        // prepared twice in one round.
        if (stream == null || stream.url in failedThisResolve) {
            manager.mediaSourceFactory = null
            manager.applyChannelHeaders(channel)
            manager.scheduleRefresh()
            return
        }

        val manifestUrl = stream.url
        // Recorded before preparing so that a later pass in this round treats the URL as already
        // tried.
        failedThisResolve.add(manifestUrl)
        val client = manager.streamClientLazy.value.newBuilder()
            .addNetworkInterceptor(ManifestUrlInterceptor(manifestUrl.toHttpUrlOrNull(), 0))
            .build()
        val dataSourceFactory = DefaultDataSource.Factory(
            manager.activity,
            OkHttpDataSource.Factory(client).apply {
                // Only headers for which sanitizeHeader returns non-null are sent, as defaults on
                // every request from this data source.
                val headers = HashMap<String, String>(4)
                manager.sanitizeHeader(stream.userAgent)?.let { headers["User-Agent"] = it }
                manager.sanitizeHeader(stream.referer)?.let { headers["Referer"] = it }
                manager.sanitizeHeader(stream.cookie)?.let { headers["Cookie"] = it }
                manager.sanitizeHeader(stream.origin)?.let { headers["Origin"] = it }
                setDefaultRequestProperties(headers)
            }
        )
        val sourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
            .setLoadErrorHandlingPolicy(HttpRetryPolicy(2))
        manager.mediaSourceFactory = sourceFactory
        // The track selection and failure flag are reset before prepareStream, and playback starts
        // at position 0.
        manager.resetTrackSelection()
        manager.currentUrl = manifestUrl
        manager.streamFailed = false
        manager.prepareStream(0L)
    }
}
