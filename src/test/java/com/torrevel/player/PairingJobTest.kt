/*
 * Drives the pairing activity and app start-up under Robolectric against two backends. One is
 * StubBackend, whose address reaches the app through system properties. The other is a scripted
 * loopback server whose replies are written as "<status> <body>" strings. useScriptedServer points
 * the stored base URL at the scripted server and the fallback at a closed port, so requests are
 * answered by the script. The handler records each request's headers and body in seen and replies
 * with the queued strings in order, repeating the last. Tests move the paused main looper on with
 * advance to trigger polls and retries, then check the activity's state, its views and the saved
 * preferences.
 */
package com.torrevel.player

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import com.google.android.gms.internal.pal.t1_2
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.StubBackend

/** Pairing (J1, J1b) against the stub backend, and the app's start-up services (J21, J22). */
@RunWith(RobolectricTestRunner::class)
class PairingJobTest {
    private lateinit var stub: StubBackend
    private val app get() = RuntimeEnvironment.getApplication() as TvApp
    private val prefs get() = app.playerPrefs.preferences

    // A scripted backend: answers in turn (then the last again) and records each request's body.
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val answers = ArrayList<String>()
    private val seen: MutableList<Pair<Headers, String>> = Collections.synchronizedList(ArrayList())

    @Before
    fun setUp() {
        // Port 0 gives the stub a free port. The properties are set before any activity is built
        // so the app reads the stub's address, and tearDown clears them so they do not leak into
        // other tests.
        stub = StubBackend.start(0)
        System.setProperty("torrevel.base_url", stub.base())
        System.setProperty("torrevel.fallback_base_url", stub.base())
        server.createContext("/") { ex ->
            seen += ex.requestHeaders to ex.requestBody.readBytes().decodeToString()
            // seen already holds the current request, so the nth request gets answers[n-1]. minOf
            // caps the index: with six replies queued, the seventh and later requests get the
            // sixth again. At least one reply must be queued before the first request arrives.
            val answer = answers[minOf(seen.size, answers.size) - 1]
            // A reply such as "503 down" gives status 503 from its first three characters and the
            // body "down" from the text after the space.
            val body = answer.drop(4).toByteArray()
            // Every reply sets this cookie; the start-up test uses it to check that ad cookies
            // persist across NetworkHelper instances.
            ex.responseHeaders.add("Set-Cookie", "ad=42; Max-Age=3600")
            ex.sendResponseHeaders(answer.take(3).toInt(), body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun tearDown() {
        stub.stop()
        server.stop(0)
        System.clearProperty("torrevel.base_url")
        System.clearProperty("torrevel.fallback_base_url")
    }

    /**
     * idleFor moves the paused looper's clock forward and runs every task due in that window, so
     * poll delays and retry waits pass without real waiting.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun pairing() = Robolectric.buildActivity(PairingActivity::class.java).setup().get()

    private fun useScriptedServer(vararg replies: String) {
        answers += replies
        // The socket is closed as soon as its port is read, leaving a fallback that refuses
        // connections.
        val dead = ServerSocket(0).use { it.localPort }
        prefs.edit().putString("base_url", "http://127.0.0.1:${server.address.port}")
            .putString("fallback_base_url", "http://127.0.0.1:$dead").commit()
    }

    @Test
    fun newDeviceShowsTheStubsCodeAndOpensThePlayerOnceConfirmed() {
        val activity = pairing()
        waitFor { activity.pairingState.code != null }
        val code = activity.pairingState.code!!
        assertEquals(activity.getString(R.string.pairing_code_display, code), activity.binding.codeText.text.toString())
        assertEquals(activity.getString(R.string.pairing_waiting), activity.binding.statusText.text.toString())
        // A positive bitmap width shows a QR image was actually rendered into the view, not only
        // that a drawable was set.
        assertTrue((activity.binding.qrImage.drawable as BitmapDrawable).bitmap.width > 0)
        val uid = prefs.getString("device_uid", null)!!

        val token = stub.confirm(code)
        advance(3000) // the stub's poll_interval_sec
        waitFor { activity.isFinishing }
        val polls = stub.events.filter { it.startsWith("POST /api/v1/tv/init-pairing") }
        // The first init-pairing body has no device_uid. The second sends the uid saved from the
        // first reply, so the device id is stored after the first answer and repeated on every
        // later poll.
        assertFalse(polls[0].contains("device_uid"))
        assertTrue(polls[1].contains("\"device_uid\":\"$uid\""))
        assertEquals(token, prefs.getString("session_token", null))
        // nextStartedActivity is the activity the pairing screen launched before finishing.
        assertEquals(MainTvPlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun pairedDeviceGoesStraightToThePlayer() {
        prefs.edit().putString("session_token", stub.pairedSession()).commit()
        val activity = pairing()
        assertTrue(activity.isFinishing)
        assertEquals(MainTvPlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // With a session token already stored, the screen hands over to the player without sending
        // a single request to the stub.
        assertTrue(stub.events.isEmpty())
    }

    @Test
    fun pollRetriesAfter5sOfflineClampsTheIntervalAndKeepsOrClearsCodeAndLink() {
        val link = "tg://resolve?domain=torrevel_tv_bot&start=1234"
        // Replies in order: a 503, which shows the connectivity message and retries after 5 s.
        // Then a padded code with a link, a uid and a 60 s interval. Then a blank code with a 1 s
        // interval. Then a new code with no link. Then another bot's link, and finally a blank
        // link.
        useScriptedServer(
            "503 down",
            """200 {"device_uid":"tv-9","pairing_code":" 1234 ","qr_code_deep_link":"$link","poll_interval_sec":60}""",
            """200 {"pairing_code":" ","poll_interval_sec":1}""",
            """200 {"pairing_code":"5678"}""",
            """200 {"qr_code_deep_link":"https://t.me/other_bot"}""",
            """200 {"qr_code_deep_link":" "}""",
        )
        val activity = pairing()
        val button = activity.binding.actionButton
        waitFor { activity.binding.statusText.text == activity.getString(R.string.pairing_connectivity_failed) }
        advance(4900)
        // The real sleep gives a request started on a background thread time to reach the server,
        // so a count of 1 proves no retry fired within 4.9 s.
        Thread.sleep(300)
        assertEquals(1, seen.size)
        advance(100)
        // The extra 100 ms reaches the 5 s mark; the retry then gets the second reply, whose "
        // 1234 " is trimmed to "1234".
        waitFor { activity.pairingState.code == "1234" }
        assertEquals(link, activity.pairingState.qrPayload)
        assertTrue(button.isEnabled)
        // The server asked for 60 s, but the interval is capped at 30 000 ms.
        assertEquals(30_000L, activity.pollIntervalMs)
        assertEquals("tv-9", prefs.getString("device_uid", null))

        advance(30_000)
        // The third reply asks for 1 s, which is raised to a 2000 ms floor.
        waitFor { activity.pollIntervalMs == 2000L }
        // seen[2] is the third request, the poll after the 30 s wait; it carries the uid the
        // server assigned in the second reply.
        assertTrue(seen[2].second.contains("\"device_uid\":\"tv-9\""))
        assertEquals("1234", activity.pairingState.code) // a blank code keeps the old one
        assertEquals(link, activity.pairingState.qrPayload) // and so does no link with the same code

        advance(2000)
        waitFor { activity.pairingState.code == "5678" }
        assertNull(activity.pairingState.qrPayload) // a new code drops the old link
        // With no link held, the action button is disabled.
        assertFalse(button.isEnabled)

        advance(2000)
        waitFor { activity.pairingState.qrPayload != null }
        // The other bot's link is stored as the QR payload, yet the button stays disabled.
        assertFalse(button.isEnabled) // another bot's link is not opened
        advance(2000)
        waitFor { activity.pairingState.qrPayload == null } // a blank link clears it
        assertEquals("5678", activity.pairingState.code)
    }

    @Test
    fun touchScreenOpensTheBotLinkAndCopiesTheCode() {
        val activity = pairing()
        waitFor { activity.pairingState.code != null }
        val button = activity.binding.actionButton
        assertEquals(View.VISIBLE, button.visibility)
        assertTrue(button.isEnabled)
        button.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The deep link embeds the current pairing code after the start parameter; tapping the
        // code text then puts that same code on the clipboard.
        assertEquals("tg://resolve?domain=torrevel_tv_bot&start=${activity.pairingState.code}", intent.dataString)
        activity.binding.codeText.performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals(activity.pairingState.code, clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    @Config(qualifiers = "television")
    fun tvScreenHasNoTouchButton() {
        // The television qualifier sets the TV UI mode, under which the touch action button is
        // hidden instead of disabled.
        val activity = pairing()
        waitFor { activity.pairingState.code != null }
        assertEquals(View.GONE, activity.binding.actionButton.visibility)
    }

    @Test
    fun appStartRegistersScreenOffAndHttpSendsHeadersAndKeepsAdCookies() {
        // Start-up must have registered a receiver of type t1_2 whose filter includes
        // ACTION_SCREEN_OFF.
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is t1_2 && it.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF) })
        useScriptedServer("200 {}")
        // With the language set to "ru", the ad client sends Accept-Language "ru-RU,ru;q=0.9".
        prefs.edit().putString("language", "ru").commit()
        val url = "http://127.0.0.1:${server.address.port}/ad"
        // Executes one request through the given helper's ad client and returns the headers the
        // scripted server recorded for it.
        val call = { helper: NetworkHelper ->
            helper.adHttpClient().newCall(okhttp3.Request.Builder().url(url).build()).execute().close()
            seen.last().first
        }
        val sent = call(app.networkHelper)
        assertEquals("ru-RU,ru;q=0.9", sent.getFirst("Accept-Language"))
        assertTrue(sent.getFirst("User-Agent").contains("SMART-TV"))
        // The first request carries no cookie; its response sets ad=42 for an hour.
        assertNull(sent.getFirst("Cookie"))
        // A new NetworkHelper, as after a restart, sends the cookie the first run got.
        assertEquals("ad=42", call(NetworkHelper(app, app.playerPrefs)).getFirst("Cookie"))
    }
}
