package com.torrevel.player

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.view.children
import com.sun.net.httpserver.HttpServer
import com.torrevel.player.api.VastTag
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.Collections
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.StubBackend
import vast.VastResponseCallback
import vast2.VastPage

/** Heartbeat, banner and video ads, against the stub or a server of the test's own on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class AdsJobTest {
    private var stub: StubBackend? = null
    private var server: HttpServer? = null
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("torrevel_player", Context.MODE_PRIVATE)

    @After
    fun tearDown() {
        stub?.stop()
        server?.stop(0)
    }

    /** The player screen against [base], paired with [token]. */
    private fun activity(base: String, token: String): MainTvPlayerActivity {
        prefs.edit().putString("session_token", token).putString("base_url", base).putString("fallback_base_url", base).commit()
        return Robolectric.buildActivity(MainTvPlayerActivity::class.java).setup().windowFocusChanged(true).get()
    }

    private fun stubActivity(): Pair<StubBackend, MainTvPlayerActivity> {
        val s = StubBackend.start(0).also { stub = it }
        val activity = activity(s.base(), s.pairedSession())
        runUntil(20) { activity.currentChannel != null }
        return s to activity
    }

    /** A server answering each path with the next of its answers (the last one repeats); 404 elsewhere. */
    private fun serve(answers: Map<String, List<String>>): Pair<String, MutableList<String>> {
        val requests = Collections.synchronizedList(ArrayList<String>())
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also { server = it }
        val base = "http://127.0.0.1:${http.address.port}"
        http.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val seen = requests.count { it.startsWith("$path ") }
            requests.add(path + " " + exchange.requestBody.readBytes().decodeToString())
            val body = answers[path]?.let { it[minOf(seen, it.size - 1)].replace("\$base", base).toByteArray() }
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { b -> exchange.responseBody.use { it.write(b) } }
            exchange.close()
        }
        http.start()
        return base to requests
    }

    /** Every heartbeat_interval_sec (30 s in the stub's data) the channel on screen and the host state go out. */
    @Test
    fun heartbeatCarriesChannelAndFallbackState() {
        val (s, activity) = stubActivity()
        val beats = { s.events.count { it.startsWith("POST /api/v1/tv/heartbeat") } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertEquals(0, beats())
        runUntil(10) { beats() == 1 }
        val beat = s.events.first { it.startsWith("POST /api/v1/tv/heartbeat") }
        assertTrue(beat, beat.contains("\"channel_id\":${activity.currentChannel!!.channelId}") && beat.contains("\"used_fallback_domain\":0"))
        runUntil(40) { beats() == 2 }
        assertEquals(2, beats())
    }

    /**
     * ad_free_active is stored and pauses, then resumes, the banners; a multi-IP message is shown
     * and the loop goes on; INVALID_SESSION logs out and no heartbeat follows.
     */
    @Test
    fun heartbeatAdFreeMultiIpAndInvalidSession() {
        val (base, requests) = serve(mapOf("/api/v1/tv/heartbeat" to listOf(
            """{"status":"OK","ad_free_active":true}""",
            """{"status":"BLOCKED_MULTI_IP_VIOLATION","message":"Watched in two places"}""",
            """{"status":"OK","ad_free_active":false}""",
            """{"status":"INVALID_SESSION"}""")))
        val activity = activity(base, "token-1")
        val beat = { n: Int -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); runUntil(10) { requests.count { it.startsWith("/api/v1/tv/heartbeat") } >= n } }
        beat(1)
        runUntil(5) { prefs.getBoolean("ad_free_active", false) }
        assertTrue(prefs.getBoolean("ad_free_active", false))
        assertTrue(activity.adOverlay!!.pauseState.paused)
        beat(2)
        runUntil(5) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Watched in two places", ShadowToast.getTextOfLatestToast())
        beat(3)
        runUntil(5) { !prefs.getBoolean("ad_free_active", true) }
        assertFalse(activity.adOverlay!!.pauseState.paused)
        beat(4)
        runUntil(5) { activity.isFinishing }
        assertNull(prefs.getString("session_token", null))
        assertEquals(PairingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        Thread.sleep(300)
        assertEquals(4, requests.count { it.startsWith("/api/v1/tv/heartbeat") })
    }

    /**
     * At mid_roll_interval_sec the stub's banner shows in its mode; after banner_min_visible_ms
     * its impression is posted; OK reports REMOTE_OK_CLICK and shows the coupon as a QR code.
     */
    @Test
    fun bannerImpressionAndCouponQr() {
        val (s, activity) = stubActivity()
        val overlay = activity.adOverlay!!
        // Robolectric plays no stream, and a stream's error screen would take the banner away.
        activity.playerManager!!.stopPlayback()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(900))
        runUntil(20) { s.events.any { it.contains("BANNER") } }
        runUntil(10) { overlay.currentCreative != null }
        assertTrue(s.events.any { it.startsWith("POST /api/v1/tv/request-ad-pod") && it.contains("\"slot_type\":\"BANNER\"") })
        // Robolectric often draws no frames here, so Glide's size check may not come: the banner
        // is then shown as the frame after the image load would show it.
        if (overlay.pendingImageLoads > 0) overlay.showCreative(overlay.currentCreative!!)
        runUntil(10) { overlay.binding.adText.text.isNotEmpty() }
        assertEquals("Stub banner  OK: coupon  -10%", overlay.binding.adText.text.toString())
        runUntil(10) { s.events.any { it.startsWith("POST /api/v1/tv/ad-event") } }
        assertTrue(s.events.any { it.startsWith("POST /api/v1/tv/ad-event") && it.contains("IMPRESSION") })
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        runUntil(10) { overlay.binding.qrImage.visibility == View.VISIBLE }
        assertTrue(s.events.any { it.contains("REMOTE_OK_CLICK") })
        assertEquals(View.VISIBLE, overlay.binding.qrImage.visibility)
    }

    /**
     * VAST tags that fail (not found, no ad with media, a DTD, no answer within vast_timeout_ms)
     * each end their slot, and after the last the break ends and live playback resumes.
     */
    @Test
    fun failingVastTagsEndTheBreakBackToLive() {
        val (base, requests) = serve(mapOf(
            "/empty.xml" to listOf("""<VAST version="3.0"/>"""),
            "/dtd.xml" to listOf("""<!DOCTYPE VAST [<!ENTITY x SYSTEM "file:///etc/passwd">]><VAST version="3.0">&x;</VAST>""")))
        // The stub plays a live channel; the VAST tags come from the test's server.
        val m = stubActivity().second.playerManager!!
        m.adActive = true
        // A server that takes the connection and never answers.
        val silent = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        m.vastIterator = listOf("$base/missing.xml", "http://127.0.0.1:${silent.localPort}/slow.xml", "$base/empty.xml", "$base/dtd.xml")
            .map { VastTag(networkId = 3, vastUrl = it, impressionToken = "imp") }.iterator()
        m.remainingSlots = 4
        m.vastTimeoutMs = 5000L
        m.mainPlayer.pause()
        m.nextVast()
        runUntil(20) { !m.adActive }
        silent.close()
        assertFalse(m.adActive)
        assertTrue(requests.map { it.substringBefore(' ') }.containsAll(listOf("/missing.xml", "/empty.xml", "/dtd.xml")))
        assertTrue(m.mainPlayer.playWhenReady)
        assertEquals(View.GONE, m.container.visibility)
    }

    /**
     * render_mode WEBVIEW opens the ad settings' player page; its bridge's onAdStarted shows the ad
     * with its click target, onAdCompleted counts the impression and ends the slot, onAdFailed
     * ends it too, and after the last tag the break ends.
     */
    @Test
    fun webViewVastFollowsTheBridgeCalls() {
        val (s, activity) = stubActivity()
        val m = activity.playerManager!!
        m.adActive = true
        m.vastIterator = (1..2).map { VastTag(3L, "${s.base()}/files/vast-inline.xml", "imp-$it", renderMode = "WEBVIEW") }.iterator()
        m.remainingSlots = 2
        m.nextVast()
        // The bridge the app registered on the ad WebView, as its page would call it.
        val bridge = { shadowOf((m.container as FrameLayout).children.filterIsInstance<WebView>().last()).getJavascriptInterface("TvAdBridge") as AdJsBridge }
        runUntil(2) { (m.container as FrameLayout).children.any { it is WebView } }
        val first = m.currentVastSession!!
        assertTrue(first.inWebView)
        // Robolectric's WebView runs no page: it is marked loaded as the page client marks it.
        bridge().host.loaded = true
        bridge().onAdStarted("${s.base()}/click")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(first.prepared)
        bridge().onAdCompleted()
        runUntil(5) { s.events.any { it.startsWith("POST /api/v1/tv/ad-event") } }
        assertTrue(first.finished && m.currentVastSession !== first && m.adActive)
        assertTrue(s.events.any { it.contains("IMPRESSION") && it.contains("imp-1") })
        bridge().host.loaded = true
        bridge().onAdFailed("no fill")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(m.adActive)
    }

    /**
     * Wrappers are followed to three deep and no further; a document with a DTD is refused; of the
     * playable files the one nearest 720–1080 lines is taken, mp4 before WebM.
     */
    @Test
    fun vastParserFollowsWrappersWithinLimitsAndChoosesMedia() = runBlocking {
        val inline = """<VAST version="3.0"><Ad id="a"><InLine><Impression>http://t/imp</Impression><Creatives><Creative><Linear><MediaFiles>
            <MediaFile type="video/mp4" height="360">http://m/360.mp4</MediaFile><MediaFile type="video/webm" height="1080">http://m/1080.webm</MediaFile>
            <MediaFile type="video/mp4" height="720">http://m/720.mp4</MediaFile><MediaFile type="video/mp4" height="2160">http://m/2160.mp4</MediaFile>
            </MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"""
        fun wrapper(next: String) = """<VAST version="3.0"><Ad><Wrapper><VASTAdTagURI>http://v/$next</VASTAdTagURI></Wrapper></Ad></VAST>"""
        val pages = mapOf("/w1" to wrapper("w2"), "/w2" to wrapper("w3"), "/w3" to wrapper("inline"), "/w0" to wrapper("w1"),
            "/inline" to inline, "/dtd" to """<!DOCTYPE VAST><VAST/>""")
        val fetched = ArrayList<String>()
        val fetch: suspend (HttpUrl) -> VastPage = { url -> fetched.add(url.encodedPath); VastPage(url, pages.getValue(url.encodedPath)) }
        val parser = VastResponseCallback(fetch, 11)
        assertEquals("http://m/720.mp4", parser.parseVast("http://v/w1", 5)!!.media.url)
        fetched.clear()
        assertNull(parser.parseVast("http://v/w0", 5))
        assertEquals(listOf("/w0", "/w1", "/w2", "/w3"), fetched)
        assertTrue(runCatching { parser.parseVast("http://v/dtd", 5) }.exceptionOrNull() is IOException)
    }
}
