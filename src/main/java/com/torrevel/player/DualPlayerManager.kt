package com.torrevel.player

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.PlayerView
import I.SameOriginFilter
import com.google.android.gms.internal.pal.l6
import com.torrevel.player.api.AdCreative
import com.torrevel.player.api.AdEventRequest
import com.torrevel.player.api.AdEventType
import com.torrevel.player.api.AdPodResponse
import com.torrevel.player.api.AdSettings
import com.torrevel.player.api.Channel
import com.torrevel.player.api.TvApi
import com.torrevel.player.api.VastTag
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import util.HttpHeaders
import vast2.VastClick
import vast2.VastContext
import vast2.VastFetcher
import vast2.VastProgress

/**
 * The player engine of the player screen: the live player with stream resolving and failover, and
 * the ad player with its video-ad breaks. Created after the activity's binding is set; Java
 * callers read and write its state as plain fields.
 */
class DualPlayerManager(@JvmField val activity: MainTvPlayerActivity) {
    /** Host callback: the activity, its messages and whether its UI is idle. */
    @JvmField internal val callback = UpdateInstaller(activity)
    @JvmField val api: TvApi = activity.appComponent.api
    @JvmField val network: NetworkHelper = activity.appComponent.networkHelper
    @JvmField val scope: CoroutineScope = MainScope()
    // Replaced by the bootstrap's ad_settings; defaults until then
    @JvmField var adSettings = AdSettings()
    @JvmField val renderersFactory: RenderersFactory = DefaultRenderersFactory(activity)
    /** The stream client, built on first use. */
    @JvmField val streamClientLazy: Lazy<OkHttpClient> = lazy { network.httpClient() }
    /** The hidden WebView resolver of resolver_urls pages. */
    @JvmField val webViewFactoryLazy: Lazy<WebViewFactory?> = lazy { WebViewFactory(activity) }
    /** VAST fetches and tracker pings go through the ad client. */
    val tracker: VastFetcher by lazy { VastFetcher(network.adHttpClient(), network.userAgent) }
    /** Ads at most collected from one VAST tag: each tag fills one slot of the break. */
    @JvmField var maxAdsPerTag = 1

    /** Live streams: channel headers on the stream client, 5xx/408/429 segments retried twice. */
    private val liveHttp by lazy { OkHttpDataSource.Factory(streamClientLazy.value) }
    private val liveSources by lazy {
        DefaultMediaSourceFactory(DefaultDataSource.Factory(activity, liveHttp)).setLoadErrorHandlingPolicy(HttpRetryPolicy(2))
    }

    val mainPlayer: ExoPlayer = ExoPlayer.Builder(activity, renderersFactory).setLoadControl(DualLoadControl()).build()
    /** Ad media is read through the preload cache (cacheMedia). */
    val adPlayer: ExoPlayer = ExoPlayer.Builder(activity, renderersFactory)
        .setMediaSourceFactory(DefaultMediaSourceFactory(adMediaSource()))
        .build()
    @JvmField val adPlayerView: PlayerView = activity.binding.adPlayerView
    @JvmField val container: View = activity.binding.adLayer
    @JvmField val actionLabel: TextView = activity.binding.actionLabel
    @JvmField val trackOverrideState = l6()

    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /** 30-s stable-playback timer; stabilityTimer holds its time left. */
    @JvmField val stabilityCheck: Runnable = PlaybackTask(this, 0)
    /** Renderer watchdog of the main player, every second while it plays. */
    @JvmField val rendererWatchdog = PlaybackMonitorTask(this, 1)
    /** Quartile and progress trackers of a VAST ad, every 200 ms. */
    @JvmField val progressRunnable = PlaybackMonitorTask(this, 0)
    @JvmField val stabilityTimer = NetworkInfo().apply { remainingMs = STABLE_MS }
    @JvmField val rendererSamples = PlaybackTiming().apply { lastSampleMs = -1L }
    @JvmField val watchdog = Watchdog()
    @JvmField var retrying = false
    @JvmField var stalled = false
    @JvmField var stalledSinceMs = 0L
    @JvmField var stallError: PlaybackException? = null
    @JvmField var refreshScheduled = false
    private val streamTimeout = PlaybackTask(this, 2)
    private val adTick = PlaybackTask(this, 3)
    private var retryJob: Job? = null

    // Playback state
    @JvmField var enabled = false
    @JvmField var paused = false
    @JvmField var playing = false
    @JvmField var archive = false
    /** The first video frame of the current stream has been drawn. */
    @JvmField var firstFrameShown = false
    @JvmField var channel: Channel? = null
    @JvmField var currentUrl: String? = null
    @JvmField var streamUrls: List<String> = emptyList()
    @JvmField val requestState = RequestState()
    @JvmField val seenUrls: MutableSet<String> = LinkedHashSet()
    @JvmField var retryCount = 0
    @JvmField var resolving = false
    @JvmField var resolverAttempts = 0
    @JvmField var backoffIndex = 0
    @JvmField var candidate = 0
    @JvmField var resolveJob: Job? = null
    @JvmField var mediaSourceFactory: MediaSource.Factory? = null
    @JvmField var streamFailed = false
    /** Catch-up is playing; a pod prefetched under the other state is dropped. */
    @JvmField var secureStream = false
    @JvmField var lastArchiveState: Boolean? = null
    @JvmField var lastPlayTime = 0L
    private var audioOnlyShown = false

    // Ad-break state
    @JvmField var adActive = false
    /** Base of the mid-roll count; null until the first frame (and while the account is ad-free). */
    @JvmField var adStartedAt: Long? = null
    @JvmField var playedMillis = 0L
    // uptime since when the live stream has been counting towards the next mid-roll
    private var countingSince: Long? = null
    @JvmField var prefetchJob: Job? = null
    @JvmField var breakWatchdogJob: Job? = null
    @JvmField var adPod: AdPodResponse? = null
    /** Media URLs of the prefetched pod that are in the preload cache. */
    @JvmField val cachedMediaUrls: MutableSet<String> = LinkedHashSet()
    /** Playlist items already reported as impressions. */
    @JvmField val impressionSent: MutableSet<Int> = HashSet()
    @JvmField var adCreatives: List<AdCreative> = emptyList()
    /** The break's longest duration in ms. */
    @JvmField var breakDurationMs = 0L
    @JvmField var vastIterator: Iterator<VastTag> = emptyList<VastTag>().iterator()
    @JvmField var remainingSlots = 0
    @JvmField var vastTimeoutMs = 5000L
    @JvmField var loadingNextVast = false
    @JvmField var vastMode = false
    /** The VAST tag that continues the break once the direct creatives have played. */
    @JvmField var nextAdRequest: VastTag? = null
    @JvmField var currentVastSession: AdState? = null
    private var vastJob: Job? = null
    private var firstFrameJob: Job? = null
    private var webSession: WebViewSession? = null
    private var imaLoader: ImaAdPlayer? = null

    /** The URL the server resolve may hand back as is (the one that last played stably). */
    class RequestState {
        @JvmField var pendingUrl: String? = null
    }

    /** The stream-timeout watchdog, armed while a start or a stall is awaited. */
    inner class Watchdog {
        fun isArmed(): Boolean = refreshScheduled
    }

    init {
        mainPlayer.addListener(DualPlayerListener(this))
        activity.binding.playerView.player = mainPlayer
        adPlayer.addListener(PlayerEventListener(this))
        adPlayerView.player = adPlayer
        adPlayerView.useController = false
        adPlayerView.setOnClickListener(ViewClickListener(this, 0))
        adPlayerView.setOnTouchListener(TouchActionListener(this, 0))
    }

    private fun adMediaSource() = CacheDataSource.Factory()
        .setCache(mediaCache(activity))
        .setUpstreamDataSourceFactory(DefaultDataSource.Factory(activity, OkHttpDataSource.Factory(network.adHttpClient())))

    private fun sessionToken(): String? = activity.appComponent.playerPrefs.sessionToken

    // ---- live playback ----

    /**
     * Plays a channel from url; overrides are the URLs to fail over to (url first). Without them
     * the stream is catch-up (archive): when it ends the activity goes back to live.
     */
    fun switchChannel(channel: Channel, url: String?, overrides: List<String>? = null, archive: Boolean = overrides == null && url != null) {
        stopPlayback()
        this.channel = channel
        this.archive = archive
        secureStream = archive
        enabled = true
        paused = false
        playing = true
        streamUrls = (overrides ?: listOfNotNull(url)).filter { it.isNotBlank() }.distinct()
        currentUrl = url ?: streamUrls.firstOrNull()
        candidate = streamUrls.indexOf(currentUrl).coerceAtLeast(0)
        requestState.pendingUrl = currentUrl
        seenUrls.clear()
        retryCount = 0
        resolving = false
        resolverAttempts = 0
        backoffIndex = 0
        streamFailed = false
        mediaSourceFactory = null
        applyChannelHeaders(channel)
        if (currentUrl != null) {
            resetTrackSelection()
            prepareStream(0L)
        } else {
            resolveNextStream()
        }
    }

    fun prepareStream(positionMs: Long) {
        val url = currentUrl ?: return
        if (!enabled || paused) return
        // A new stream starts its 30-s stability count afresh.
        mainHandler.removeCallbacks(stabilityCheck)
        stabilityTimer.remainingMs = STABLE_MS
        stabilityTimer.resumedAt = null
        stabilityTimer.expired = false
        firstFrameShown = false
        Log.i(TAG, "prepare channel=${channel?.channelId} candidate=$candidate")
        // A format this build has no module for (IllegalStateException) fails like a dead stream.
        val source = runCatching { (mediaSourceFactory ?: liveSources).createMediaSource(MediaItem.fromUri(Uri.parse(url))) }
            .onFailure { Log.w(TAG, "No source for $url: $it") }.getOrNull()
        if (source == null) {
            mainHandler.post { resetPlayer() }
            return
        }
        mainPlayer.setMediaSource(source, positionMs)
        mainPlayer.prepare()
        mainPlayer.playWhenReady = !adActive
        showLoadingText()
        armWatchdog()
    }

    /** The stream stalled or failed: retry it once if it had played, else go to the next one. */
    fun restartStream() {
        if (!enabled || paused || channel == null) return
        disarmWatchdog()
        mainPlayer.stop()
        retryCount++
        if (firstFrameShown && retryCount <= 1) {
            retryAfterBackoff(false)
        } else {
            currentUrl?.let { seenUrls.add(it) }
            retryAfterBackoff(true)
        }
    }

    /**
     * The next source of the channel: an untried catalogue URL, then the server's resolve-stream
     * redirect, then the hidden WebView on resolver_urls (twice); when all fail, stream-failed is
     * reported and the round starts again after the back-off.
     */
    fun resolveNextStream() {
        val channel = channel ?: return
        if (!enabled || paused) return
        resolveJob?.cancel()
        retryCount = 0
        currentUrl?.let { seenUrls.add(it) }
        val next = streamUrls.firstOrNull { it !in seenUrls }
        if (next != null) {
            candidate = streamUrls.indexOf(next)
            currentUrl = next
            mediaSourceFactory = null
            applyChannelHeaders(channel)
            resetTrackSelection()
            prepareStream(0L)
            return
        }
        val token = sessionToken()
        if (!resolving && token != null) {
            resolving = true
            resolveJob = scope.launch { resolveStream(this, this@DualPlayerManager, channel, token) }
            return
        }
        val pages = channel.resolverUrls.orEmpty()
        if (pages.isNotEmpty() && resolverAttempts < RESOLVER_ATTEMPTS) {
            resolverAttempts++
            val attempt = resolverAttempts
            resolveJob = scope.launch { StreamSourceSetup(attempt, this@DualPlayerManager, channel, pages.toMutableList()).run(this) }
            return
        }
        Log.w(TAG, "All streams failed channel=${channel.channelId}")
        if (!streamFailed && token != null) {
            scope.launch { runCatching { StreamFailedReporter(this@DualPlayerManager, channel, token).report() } }
        }
        streamFailed = true
        seenUrls.clear()
        currentUrl = null
        resolving = false
        resolverAttempts = 0
        retryAfterBackoff(true)
    }

    /** The server's resolve gave no usable URL: on to the next source. */
    fun onStreamFailed() {
        resolveNextStream()
    }

    /** The WebView resolve gave nothing: resolving goes on after the back-off. */
    fun scheduleRefresh() {
        retryAfterBackoff(true)
    }

    private fun retryAfterBackoff(nextStream: Boolean) {
        cancelRetry()
        val delayMs = BACKOFF_MS[backoffIndex.coerceAtMost(BACKOFF_MS.size - 1)]
        backoffIndex++
        retrying = true
        retryJob = scope.launch {
            delay(delayMs)
            retrying = false
            retryJob = null
            PlaybackToggleAction(nextStream, this@DualPlayerManager).invoke()
        }
    }

    /** An error or the end of a live stream. */
    fun resetPlayer() {
        stallError = mainPlayer.playerError
        if (!enabled || paused || !playing) {
            mainPlayer.stop()
            return
        }
        restartStream()
    }

    fun stopPlayback() {
        enabled = false
        playing = false
        resolveJob?.cancel()
        resolveJob = null
        cancelRetry()
        disarmWatchdog()
        mainHandler.removeCallbacks(stabilityCheck)
        mainHandler.removeCallbacks(rendererWatchdog)
        if (adActive) endAdBreak()
        mainPlayer.stop()
        mainPlayer.clearMediaItems()
        channel = null
        currentUrl = null
        updateAdTimer()
    }

    fun resetTrackSelection() {
        mainPlayer.trackSelectionParameters = mainPlayer.trackSelectionParameters.buildUpon().clearOverrides().build()
        trackOverrideState.b = emptyList<Any>()
        trackOverrideState.c = emptyList<Any>()
    }

    /** The channel's user agent and referer on the live stream client. */
    fun applyChannelHeaders(channel: Channel) {
        applyHeaders(channel, liveHttp)
    }

    fun sanitizeHeader(value: String?): String? = HttpHeaders.sanitizeHeader(value)

    fun updatePlaybackState() {
        val state = mainPlayer.playbackState
        if (mainPlayer.isPlaying || state == Player.STATE_READY) {
            disarmWatchdog()
            stalled = false
            stalledSinceMs = 0L
            activity.binding.loadingView.isVisible = false
        } else if (enabled && playing && !paused && !adActive && !retrying && mainPlayer.playWhenReady && state == Player.STATE_BUFFERING) {
            if (!stalled) {
                stalled = true
                stalledSinceMs = SystemClock.elapsedRealtime()
            }
            armWatchdog()
        }
        updateAdTimer()
    }

    /** Before the first frame the search message shows, later a rebuffer shows the spinner. */
    fun showLoadingText() {
        if (!firstFrameShown) {
            callback.showMessage(activity.getString(R.string.channel_panel_resolving))
        } else {
            activity.binding.loadingView.isVisible = true
        }
    }

    /** Video stopped while audio goes on: a seek to the same place flushes the renderers. */
    fun recoverVideoRenderer() {
        Log.w(TAG, "Video renderer stuck: seeking to restart it")
        mainPlayer.seekTo(mainPlayer.currentPosition)
    }

    fun scheduleStabilityCheck() {
        if (!isStabilityCounting()) return
        mainHandler.removeCallbacks(stabilityCheck)
        if (stabilityTimer.resumedAt == null) stabilityTimer.resumedAt = SystemClock.uptimeMillis()
        mainHandler.postDelayed(stabilityCheck, stabilityTimer.remainingMs)
    }

    fun isStabilityCounting(): Boolean = enabled && !paused && !adActive && mainPlayer.isPlaying

    private fun armWatchdog() {
        if (refreshScheduled) return
        refreshScheduled = true
        mainHandler.postDelayed(streamTimeout, STREAM_TIMEOUT_MS)
    }

    fun disarmWatchdog() {
        mainHandler.removeCallbacks(streamTimeout)
        refreshScheduled = false
    }

    fun cancelRetry() {
        retryJob?.cancel()
        retryJob = null
        retrying = false
    }

    /** The ad-free flag changed: an ad-free account gets no video ads. */
    fun refreshState() {
        if (activity.appComponent.playerPrefs.isAdFreeActive) {
            if (adActive) endAdBreak()
            clearAdJobs()
            adStartedAt = null
            mainHandler.removeCallbacks(adTick)
        } else if (adStartedAt == null && firstFrameShown) {
            handleAdRequest()
        }
        updatePlaybackState()
    }

    /** The screen is gone: players, jobs and the ad page go. */
    fun release() {
        stopPlayback()
        scope.cancel()
        mainHandler.removeCallbacksAndMessages(null)
        webSession?.destroy()
        imaLoader?.release()
        mainPlayer.release()
        adPlayer.release()
    }

    // ---- ads ----

    /** Live playing time counted towards the next mid-roll. */
    fun getElapsedMs(): Long {
        val base = adStartedAt ?: return 0L
        val since = countingSince ?: return playedMillis
        return playedMillis + SystemClock.elapsedRealtime() - maxOf(since, base)
    }

    /** The pod is requested prefetch_lead_sec before the break: 900 - 60 s gives 840000 ms. */
    fun getPrefetchDelayMs(): Long = (adSettings.midRollIntervalSec - adSettings.prefetchLeadSec).coerceAtLeast(0) * 1000L

    fun getMidRollDelayMs(): Long = adSettings.midRollIntervalSec.coerceAtLeast(0) * 1000L

    /** Counts live time only while the main player plays and no ad runs. */
    fun updateAdTimer() {
        val counting = adStartedAt != null && enabled && !paused && !adActive && mainPlayer.isPlaying
        val since = countingSince
        if (counting && since == null) {
            countingSince = SystemClock.elapsedRealtime()
        } else if (!counting && since != null) {
            playedMillis = getElapsedMs()
            countingSince = null
        }
    }

    fun scheduleProgressUpdate() {
        mainHandler.removeCallbacks(adTick)
        mainHandler.postDelayed(adTick, AD_TICK_MS)
    }

    fun clearAdJobs() {
        prefetchJob?.cancel()
        prefetchJob = null
        adPod = null
        cachedMediaUrls.clear()
        lastArchiveState = null
    }

    /** The first frame of a stream: its message clears and the mid-roll count starts. */
    fun handleAdRequest() {
        firstFrameShown = true
        callback.showMessage(null)
        if (adStartedAt == null && !activity.appComponent.playerPrefs.isAdFreeActive) {
            adStartedAt = SystemClock.elapsedRealtime()
            playedMillis = 0L
            updateAdTimer()
            scheduleProgressUpdate()
        }
    }

    /** Requests the next VIDEO_POD and preloads its direct creatives. */
    suspend fun resolveAds() {
        val token = sessionToken() ?: return
        val pod = runCatching { RequestAdPodJob(this, token, channel?.channelId ?: -1).run() }.getOrNull() ?: return
        val creatives = dedupeCreatives(pod.ads ?: emptyList())
        withContext(Dispatchers.IO) { AdPreloadCoroutine(creatives, this@DualPlayerManager, null).invokeSuspend(Unit) }
        adPod = pod
    }

    /** The next VAST tag of the break in its own slot, or the end of the break. */
    fun nextVast() {
        val tag = nextAdRequest ?: vastIterator.takeIf { remainingSlots > 0 && it.hasNext() }?.next()
        nextAdRequest = null
        if (!adActive || tag == null) {
            endAdBreak()
            return
        }
        remainingSlots--
        loadingNextVast = remainingSlots > 0 && vastIterator.hasNext()
        val state = AdState(tag)
        state.inWebView = tag.usesWebView(adSettings.vastPlayerUrl)
        currentVastSession = state
        adPlayer.stop()
        adPlayer.clearMediaItems()
        vastJob = scope.launch { vastTimeout(this@DualPlayerManager, state, this) }
    }

    fun endAdBreak() {
        adActive = false
        closeSlot()
        currentVastSession = null
        breakWatchdogJob?.cancel()
        breakWatchdogJob = null
        adPlayer.stop()
        adPlayer.clearMediaItems()
        container.visibility = View.GONE
        adPlayerView.visibility = View.GONE
        actionLabel.visibility = View.GONE
        activity.binding.adContainer.visibility = View.VISIBLE
        nextAdRequest = null
        loadingNextVast = false
        remainingSlots = 0
        adCreatives = emptyList()
        vastIterator = emptyList<VastTag>().iterator()
        clearAdJobs()
        if (adStartedAt != null) {
            adStartedAt = SystemClock.elapsedRealtime()
            playedMillis = 0L
        }
        if (enabled && !paused) mainPlayer.play()
        updateAdTimer()
        scheduleStabilityCheck()
    }

    private fun closeSlot() {
        currentVastSession?.finished = true
        vastJob?.cancel()
        firstFrameJob?.cancel()
        mainHandler.removeCallbacks(progressRunnable)
        releaseAdLoader()
        webSession?.destroy()
        webSession = null
    }

    /** Ends the current VAST slot, then goes on to the next one. */
    fun onAdTimeout(state: AdState) {
        if (currentVastSession !== state) return
        closeSlot()
        currentVastSession = null
        if (!adActive) return
        adPlayer.stop()
        adPlayer.clearMediaItems()
        hideAdViews()
        container.alpha = 0f
        nextVast()
    }

    /** Reports a VAST ad's impression once. */
    fun markImpression(state: AdState) {
        if (!state.trackedEvents.add("impression")) return
        val creative = state.creative ?: return
        reportImpression(creative, adPlayer.currentPosition)
    }

    private fun reportImpression(creative: AdCreative, visibleMs: Long) {
        val token = sessionToken() ?: return
        scope.launch {
            runCatching { launchAdEvent(this@DualPlayerManager, creative, token, AdEventType.IMPRESSION, channel?.channelId ?: -1, visibleMs) }
        }
    }

    /** A VAST ad started: the main player pauses and the ad shows with its click label. */
    fun showAdOverlay(state: AdState, click: VastClick?) {
        state.click = click
        state.started = true
        state.prepared = true
        mainPlayer.pause()
        container.visibility = View.VISIBLE
        container.alpha = 1f
        if (!state.inWebView) {
            adPlayerView.visibility = View.VISIBLE
            adPlayerView.alpha = 1f
        }
        refreshAdOverlay()
    }

    /** The click label follows the ad on screen. */
    fun refreshAdOverlay() {
        if (!adActive) return
        container.alpha = 1f
        val state = currentVastSession
        val text = if (state == null) adCreatives.getOrNull(adPlayer.currentMediaItemIndex)?.ctaText else state.creative?.ctaText
        actionLabel.text = text
        actionLabel.isVisible = !text.isNullOrBlank() || state?.click?.url != null || state?.tag?.showQr == true
    }

    fun hideAdViews() {
        adPlayerView.alpha = 0f
        actionLabel.visibility = View.GONE
    }

    /** OK on a video ad: click trackers fire, REMOTE_OK_CLICK goes out and a coupon shows as QR. */
    fun checkAdClick() {
        if (!adActive) return
        val state = currentVastSession
        val creative = state?.creative ?: adCreatives.getOrNull(adPlayer.currentMediaItemIndex) ?: return
        val click = state?.click
        if (click != null) tracker.fireTrackers(click.trackers)
        val token = sessionToken() ?: return
        scope.launch {
            val response = runCatching {
                api.adEvent(AdEventRequest(token, creative.adId, creative.impressionToken, creative.sourceType, AdEventType.REMOTE_OK_CLICK,
                    channel?.channelId ?: -1, adPlayer.currentPosition, network.connectState, creative.networkId, click?.url))
            }.getOrNull()
            val coupon = response?.couponDeepLink ?: response?.couponText
            if (!coupon.isNullOrBlank()) activity.adOverlay?.showCoupon(creative, coupon)
        }
    }

    fun releaseAdLoader() {
        imaLoader?.release()
        imaLoader = null
    }

    companion object {
        private const val TAG = "DualPlayerManager"
        // Continuous playback after which retry and resolver counters start over
        private const val STABLE_MS = 30_000L
        // A stream that does not start or recover within 15 s is restarted
        private const val STREAM_TIMEOUT_MS = 15_000L
        private const val RESOLVER_ATTEMPTS = 2
        private const val AD_TICK_MS = 1000L
        // Waits before the next retry: 1, 2, 4, 8, 15 s, then every 30 s
        private val BACKOFF_MS = longArrayOf(1000L, 2000L, 4000L, 8000L, 15_000L, 30_000L)
        // Ad media preloaded per process, at most 100 MiB
        private var cache: SimpleCache? = null

        @Synchronized
        private fun mediaCache(activity: MainTvPlayerActivity): SimpleCache =
            cache ?: SimpleCache(File(activity.cacheDir, "ad_media"), LeastRecentlyUsedCacheEvictor(100L shl 20)).also { cache = it }

        @JvmStatic fun switchChannel(m: DualPlayerManager, channel: Channel, url: String?, overrides: List<String>?, mask: Int) =
            m.switchChannel(channel, url, overrides)

        /** The default form: mask 8 leaves archive to its default. */
        @JvmStatic fun `switchChannel$default`(m: DualPlayerManager, channel: Channel, url: String?, overrides: List<String>?, mask: Int) =
            m.switchChannel(channel, url, overrides)

        /** A channel's user agent and referer as default headers of the factory; a header that is unusable is left out. */
        @JvmStatic fun applyHeaders(channel: Channel, factory: OkHttpDataSource.Factory) {
            val headers = HashMap<String, String>(2)
            HttpHeaders.sanitizeHeader(channel.userAgent)?.let { headers["User-Agent"] = it }
            HttpHeaders.sanitizeHeader(channel.referer)?.let { headers["Referer"] = it }
            factory.setDefaultRequestProperties(headers)
        }

        /** Sound without a picture shows the "Audio only" message. */
        @JvmStatic fun checkAudioOnly(m: DualPlayerManager) {
            val tracks = m.mainPlayer.currentTracks
            val audioOnly = m.mainPlayer.playbackState == Player.STATE_READY && !tracks.isTypeSelected(C.TRACK_TYPE_VIDEO) && tracks.isTypeSelected(C.TRACK_TYPE_AUDIO)
            if (audioOnly != m.audioOnlyShown) {
                m.audioOnlyShown = audioOnly
                m.callback.showMessage(if (audioOnly) m.activity.getString(R.string.audio_only) else null)
            }
        }

        /** Switches to the next supported audio track, after the selected one. */
        @JvmStatic fun selectNextAudioTrack(m: DualPlayerManager) {
            val supported = m.trackOverrideState.b.filterIsInstance<TrackSelectionOverride>()
            if (supported.isEmpty()) return
            val next = supported[(supported.indexOf(m.trackOverrideState.c.firstOrNull()) + 1) % supported.size]
            Log.i(TAG, "Audio track: ${next.mediaTrackGroup.getFormat(next.trackIndices.first()).sampleMimeType}")
            m.mainPlayer.trackSelectionParameters = m.mainPlayer.trackSelectionParameters.buildUpon().setOverrideForType(next).build()
        }

        /** The static form resolveAds' continuation (AdPodLoadContinuation) resumes through. */
        @JvmStatic suspend fun resolveAds(m: DualPlayerManager) = m.resolveAds()

        /** Writes a creative's media into the preload cache (blocking; run off the main thread). */
        @JvmStatic fun cacheMedia(m: DualPlayerManager, url: String) {
            CacheWriter(m.adMediaSource().createDataSource(), DataSpec(Uri.parse(url)), null, null).cache()
            m.cachedMediaUrls.add(url)
        }

        /** The pod's creatives without repeats of the same ad, first one kept. */
        @JvmStatic fun dedupeCreatives(creatives: List<AdCreative>): ArrayList<AdCreative> =
            creatives.filterNotNull().distinctBy { it.adId ?: it.mediaUrlPrimary ?: it.impressionToken }.toCollection(ArrayList())

        /** A direct creative played to its end: its impression goes out once. */
        @JvmStatic fun onPlaylistItemFinished(m: DualPlayerManager, index: Int) {
            val creative = m.adCreatives.getOrNull(index) ?: return
            if (m.impressionSent.add(index)) m.reportImpression(creative, creative.durationSec * 1000L)
            // After the last creative the break goes on with its VAST tags.
            if (index == m.adCreatives.size - 1 && m.loadingNextVast && m.nextAdRequest == null && m.vastIterator.hasNext()) {
                m.nextAdRequest = m.vastIterator.next()
            }
        }

        @JvmStatic fun isCurrentAd(m: DualPlayerManager, state: AdState): Boolean =
            m.adActive && m.currentVastSession === state && m.adPlayer.currentMediaItem?.localConfiguration?.tag === state

        @JvmStatic fun isAdPlaying(m: DualPlayerManager, state: AdState): Boolean = isCurrentAd(m, state) && m.adPlayer.isPlaying

        /** Fires the quartile trackers up to quartile (1 first, 2 midpoint, 3 third), each once. */
        @JvmStatic fun trackQuartile(m: DualPlayerManager, state: AdState, quartile: Int) {
            val tracking = state.vastAd?.media?.tracking ?: return
            for (q in 1..quartile.coerceAtMost(3)) {
                val event = QUARTILES[q - 1]
                if (state.trackedEvents.add(event)) m.tracker.fireTrackers((tracking[event] as? List<*>) ?: emptyList<Any>())
            }
        }

        /** Fires each progress tracker whose offset (ms or share of the duration) has passed, once. */
        @JvmStatic fun trackProgress(m: DualPlayerManager, state: AdState, positionMs: Long, durationMs: Long) {
            val progress = state.vastAd?.media?.progress ?: return
            for (p in progress.filterIsInstance<VastProgress>()) {
                val offset = p.offsetMs ?: p.fraction?.takeIf { durationMs > 0 }?.let { (it * durationMs).toLong() } ?: continue
                if (positionMs >= offset && state.trackedEvents.add(p)) m.tracker.fireTrackers(listOf(p.url))
            }
        }

        private val QUARTILES = arrayOf("firstQuartile", "midpoint", "thirdQuartile")

        /** render_mode WEBVIEW: the tag's player page plays the VAST in a WebView in the ad layer. */
        @JvmStatic fun openWebAdBridge(m: DualPlayerManager, state: AdState) {
            val page = state.tag.playerUrl(m.adSettings.vastPlayerUrl)
            if (page == null) {
                m.onAdTimeout(state)
                return
            }
            val session = WebViewSession(m.activity, m.container as FrameLayout, WebViewVastCallback(m, state, 0), SlotTask(m, state, 1),
                WebViewVastCallback(m, state, 1), SlotTask(m, state, 0))
            m.webSession = session
            // The page calls TvAdBridge.onAdStarted/onAdCompleted/onAdFailed; startVast(vastUrl) starts it.
            val web = (m.webViewFactoryLazy.value ?: WebViewFactory(m.activity)).createWebView()
            session.webView = web
            web.webViewClient = TvWebViewClient(session, SameOriginFilter(page), "", state.tag.vastUrl ?: "")
            web.webChromeClient = PosterChromeClient(session)
            web.addJavascriptInterface(AdJsBridge(session), "TvAdBridge")
            web.setOnTouchListener(TouchActionListener(session, 1))
            session.container.addView(web, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            m.container.visibility = View.VISIBLE
            web.loadUrl(page)
            m.firstFrameJob = m.scope.launch { firstFrameTimeout(m, state) }
        }

        /** Plays the VAST's media file in the ad player, or hands the XML to IMA when it has none. */
        @JvmStatic fun startVastAd(m: DualPlayerManager, state: AdState, ad: VastContext) {
            val url = ad.media?.url
            m.mainPlayer.pause()
            m.container.visibility = View.VISIBLE
            m.adPlayerView.visibility = View.VISIBLE
            if (url != null) {
                m.adPlayer.setMediaItem(MediaItem.Builder().setUri(url).setTag(state).build())
                m.adPlayer.prepare()
                m.adPlayer.playWhenReady = true
            } else {
                m.imaLoader = ImaAdPlayer(m, state, ad.lazyXml.value as String)
            }
            m.firstFrameJob = m.scope.launch { VastFirstFrameTimeout(m, state).run() }
        }
    }
}
