package com.torrevel.player

import android.content.Context
import com.sun.net.httpserver.HttpServer
import com.torrevel.player.api.Channel
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import kotlinx.coroutines.launch
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vast2.VastContext

/** The live side of DualPlayerManager against streams and a backend on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class DualPlayerManagerTest {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val local get() = "http://127.0.0.1:${server.address.port}"
    private val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    @Before
    fun setUp() {
        server.createContext("/") { exchange ->
            requests.add(exchange.requestMethod + " " + exchange.requestURI.path)
            // The backup stream answers with a few bytes that are no media, the ad backend with its
            // pod, the VAST files of the stub's data and the media; everything else is gone.
            val body = when (val path = exchange.requestURI.path) {
                "/live/backup.mp4", "/media/direct.mp4", "/media/ad.mp4" -> "not a video".toByteArray()
                "/api/v1/tv/request-ad-pod" -> pod().toByteArray()
                "/api/v1/tv/ad-event" -> """{"status":"OK"}""".toByteArray()
                "/files/vast-inline.xml", "/files/vast-wrapper.xml" ->
                    File("stubs/data" + path.removePrefix("/files")).readText().replace("\${base}", local).toByteArray()
                else -> null
            }
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { b -> exchange.responseBody.use { it.write(b) } }
            exchange.close()
        }
        server.start()
        RuntimeEnvironment.getApplication().getSharedPreferences("torrevel_player", Context.MODE_PRIVATE).edit()
            .putString("session_token", "token-1")
            .putString("base_url", local)
            .putString("fallback_base_url", local)
            .commit()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun manager(): DualPlayerManager {
        val activity = Robolectric.buildActivity(MainTvPlayerActivity::class.java).setup().get()
        return activity.playerManager ?: DualPlayerManager(activity).also { activity.playerManager = it }
    }

    @Test
    fun failingFirstUrlFailsOverToTheBackup() {
        val m = manager()
        val channel = Channel(channelId = 7, name = "Seven")
        val first = "$local/live/first.mp4"
        val backup = "$local/live/backup.mp4"
        m.switchChannel(channel, first, listOf(first, backup))
        runUntil(30) { m.mainPlayer.currentMediaItem?.localConfiguration?.uri.toString() == backup }
        assertEquals(backup, m.mainPlayer.currentMediaItem?.localConfiguration?.uri.toString())
        assertEquals(1, m.candidate)
        assertTrue(requests.contains("GET /live/first.mp4"))
    }

    @Test
    fun channelWhoseStreamsAllFailIsReported() {
        val m = manager()
        val channel = Channel(channelId = 8, name = "Eight")
        val first = "$local/live/a.mp4"
        val second = "$local/live/b.mp4"
        m.switchChannel(channel, first, listOf(first, second))
        runUntil(60) { requests.contains("POST /api/v1/tv/stream-failed") }
        assertTrue(requests.toString(), requests.contains("POST /api/v1/tv/stream-failed"))
        // The server's resolve was asked before giving up.
        assertTrue(requests.contains("GET /api/v1/tv/resolve-stream"))
        assertTrue(m.streamFailed)
    }

    private fun pod() = """{"status":"OK","pod_max_ads_count":3,"pod_max_duration_sec":45,"vast_timeout_ms":5000,
        "ads":[{"ad_id":1,"impression_token":"imp-1","source_type":"DIRECT","media_url_primary":"$local/media/direct.mp4","duration_sec":5}],
        "vast_tags":[{"network_id":3,"vast_url":"$local/files/vast-wrapper.xml","impression_token":"imp-2"}]}"""

    /**
     * A pod with one direct creative and a VAST wrapper: the creative plays in the ad player, then
     * the VAST is parsed and its mp4 handed to the ad player; its first frame fires the impression
     * and start trackers. Robolectric draws no frames, so the ad player's events are delivered by
     * hand as the player would.
     */
    @Test
    fun podPlaysTheCreativeThenTheVastMedia() {
        val m = manager()
        m.scope.launch { m.resolveAds() }
        runUntil(20) { m.adPod != null }
        val pod = m.adPod!!
        assertTrue(m.cachedMediaUrls.contains("$local/media/direct.mp4"))
        // The break starts as the ad tick starts it.
        m.adActive = true
        m.adCreatives = pod.ads
        m.vastIterator = pod.orderedVastTags().iterator()
        m.remainingSlots = 2
        m.vastTimeoutMs = 5000L
        m.loadingNextVast = true
        m.adPlayer.setMediaItems(pod.ads.map { MediaItem.fromUri(it.mediaUrlPrimary!!) }, 0, 0L)
        m.adPlayer.prepare()
        assertEquals("$local/media/direct.mp4", m.adPlayer.currentMediaItem?.localConfiguration?.uri.toString())
        val events = PlayerEventListener(m)
        events.onPlaybackStateChanged(Player.STATE_ENDED)
        runUntil(20) { m.adPlayer.currentMediaItem?.localConfiguration?.uri.toString() == "$local/media/ad.mp4" }
        val state = m.currentVastSession!!
        // The tag's creative is typed EXTERNAL_VAST and counts as VAST; the direct one does not.
        assertTrue(state.creative!!.isVast() && !pod.ads[0].isVast())
        assertEquals("$local/media/ad.mp4", m.adPlayer.currentMediaItem?.localConfiguration?.uri.toString())
        assertTrue(m.adPlayer.currentMediaItem?.localConfiguration?.tag === state)
        assertTrue(state.vastAd is VastContext)
        events.onRenderedFirstFrame()
        assertTrue(state.started)
        runUntil(10) { requests.containsAll(listOf("GET /track/impression", "GET /track/wrapper-impression", "GET /track/start", "POST /api/v1/tv/ad-event")) }
        assertTrue(requests.toString(), requests.containsAll(listOf("GET /track/impression", "GET /track/wrapper-impression", "GET /track/start")))
        assertTrue(requests.toString(), requests.contains("POST /api/v1/tv/ad-event"))
        m.release()
    }
}
