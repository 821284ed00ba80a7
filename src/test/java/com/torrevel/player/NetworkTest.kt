/*
 * Runs the application's own API client and EPG store against a loopback HTTP server, with routes
 * added one at a time through serve. setUp answers pairing with a fixed PENDING reply. It answers
 * bootstrap with a one-channel catalogue only for the query session_token=good and with an empty
 * 401 for any other query. The tests cover response parsing, a 401 turning into an INVALID_SESSION
 * status, and a refused primary host sending requests to the fallback while connectState changes
 * from 0 to 1. They also cover a gzipped XMLTV guide being parsed and filtered by channel id.
 */
package com.torrevel.player

import com.sun.net.httpserver.HttpServer
import com.torrevel.player.api.Channel
import com.torrevel.player.api.InitPairingRequest
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** TvApp as the manifest names it, its TvApi and EPG store against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    private val local get() = "http://127.0.0.1:${server.address.port}"
    private lateinit var app: TvApp

    @Before
    fun setUp() {
        serve("/api/v1/tv/init-pairing") { 200 to """{"status":"PENDING","pairing_code":"4821","poll_interval_sec":3}""".toByteArray() }
        serve("/api/v1/tv/bootstrap") {
            if (it == "session_token=good") 200 to """{"status":"OK","catchup_days":3,"folders":[{"folder_id":1,"title":"News","channels":[{"channel_id":5,"name":"One","tvg_id":"one"}]}]}""".toByteArray()
            else 401 to ByteArray(0)
        }
        server.start()
        // The cast only succeeds when Robolectric has built the application as TvApp, which is
        // what gives the test access to playerPrefs, api and networkHelper.
        app = RuntimeEnvironment.getApplication() as TvApp
        app.playerPrefs.preferences.edit().putString("base_url", local).commit()
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Each route hands the raw query to answer and sends back the status and body it returns. An
     * empty body is sent with length -1, meaning no body at all, so the 401 reply carries nothing
     * to parse.
     */
    private fun serve(path: String, answer: (query: String?) -> Pair<Int, ByteArray>) =
        server.createContext(path) { exchange ->
            val (code, body) = answer(exchange.requestURI.query)
            exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
            exchange.close()
        }

    private val pairing = InitPairingRequest(null, "id", "maker", "model", "1920x1080", "tv", "UTC", "15", "1.0.18", emptyList())

    @Test
    fun pairingAndBootstrapParseAndUnauthorisedIsInvalidSession() = runBlocking {
        val api = app.api
        val pairingResponse = api.initPairing(pairing)!!
        assertEquals("4821", pairingResponse.pairingCode)
        assertEquals(3, pairingResponse.pollIntervalSec)
        val bootstrap = api.bootstrap("good")!!
        assertEquals(3, bootstrap.catchupDays)
        assertEquals("one", bootstrap.folders[0].channels[0].tvgId)
        assertEquals(0, app.networkHelper.connectState)
        // The query "session_token=stale" takes the else branch and gets a bodiless 401. The
        // client still returns a response object, with status INVALID_SESSION, rather than null.
        assertEquals("INVALID_SESSION", api.bootstrap("stale")!!.status)
    }

    @Test
    fun deadPrimaryHostMovesToFallback() = runBlocking {
        // The port is bound on a free number and closed at once by use, so nothing listens on it
        // afterwards and connections to it are refused.
        val deadPort = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        app.playerPrefs.preferences.edit()
            .putString("base_url", "http://127.0.0.1:$deadPort")
            .putString("fallback_base_url", "$local/").commit()
        assertEquals("4821", app.api.initPairing(pairing)!!.pairingCode)
        // connectState is 0 after requests that stay on the primary host, as in the first test,
        // and 1 once the fallback has answered.
        assertEquals(1, app.networkHelper.connectState)
    }

    @Test
    fun epgLoadsGzipXmltvAndAnswersTheCurrentProgramme() = runBlocking {
        val xml = """<?xml version="1.0" encoding="UTF-8"?>
            <tv><channel id="one"><display-name>One</display-name><icon src="http://logo/one.png"/></channel>
            <programme start="20300101100000 +0000" stop="20300101110000 +0000" channel="one"><title>Morning</title><desc>News</desc></programme>
            <programme start="20300101110000 +0000" stop="20300101120000 +0000" channel="one"><title>Noon</title></programme>
            <programme start="20300101100000 +0000" stop="20300101110000 +0000" channel="other"><title>Skipped</title></programme></tv>"""
        // Closing the GZIPOutputStream inside use writes the gzip trailer into the buffer before
        // toByteArray reads it, so the payload is complete.
        val gzip = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(xml.toByteArray()) } }.toByteArray()
        serve("/epg.xml.gz") { 200 to gzip }
        val epg = app.networkHelper.epgStore.value
        // The id set limits loading to channel "one", so the programme for "other" is dropped. The
        // 2 passed here later shows up as defaultCatchupDays.
        assertTrue(epg.loadEpg(2, "$local/epg.xml.gz", emptyList(), setOf("one")))
        val one = Channel(5, "One", tvgId = "one")
        // 11:30 falls inside the 11:00 to 12:00 programme, so the current programme is Noon rather
        // than Morning, which ended at 11:00.
        val at1130 = 1_893_497_400_000L // 2030-01-01 11:30 UTC
        assertEquals("Noon", epg.currentProgram(one, at1130)!!.title)
        assertEquals("News", epg.scheduleFor(one)!!.programs[0].description)
        // The repository reached through the app graph sees the same loaded schedule, with the
        // channel's icon src as its logo URL.
        assertEquals("http://logo/one.png", app.graph.epgRepository.scheduleFor(one)!!.logoUrl)
        // A channel whose tvg id was outside the loaded set has no schedule at all, rather than an
        // empty one.
        assertNull(epg.scheduleFor(Channel(6, "Other", tvgId = "other")))
        assertEquals(2, epg.defaultCatchupDays)
    }
}
