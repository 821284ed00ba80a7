/*
 * Runs the player activity against StubBackend, with a paired session and the stub's address
 * stored in preferences. setUp waits until the bootstrap, the first channel and the guide for its
 * first channel have all arrived. The tests cover zapping and failover through remote keys, the
 * resolve-stream and resolver-page fallbacks, and failure reporting. They also cover the guide's
 * now/next panel and its refresh timer, the programme dialog, catch-up URLs and the display-mode
 * setting, reaching into the activity's player manager, EPG settings and dialogs to check them.
 * The main looper is driven by hand with idle and idleFor, while runUntil waits for conditions
 * that depend on background threads or the stub.
 */
package com.torrevel.player

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.catalog.AdultFilter
import app.channels.ActionClickListener
import app.channels.MenuEntry
import app.channels.ProgramInfoDialog
import app.channels.SettingsAction
import app.channels.TvBrowseFragment
import com.torrevel.player.api.Channel
import epg.EpgProgram
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.StubBackend

/** Live playback, the EPG, the programme dialog and catch-up on the player screen against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class PlaybackJobTest {
    /**
     * JUnit creates a new instance for every test, so each test gets its own stub on a free port,
     * stopped in tearDown.
     */
    private val stub = StubBackend.start(0)
    private val base = stub.base()
    private lateinit var controller: ActivityController<MainTvPlayerActivity>
    private val activity get() = controller.get()
    private val manager get() = activity.playerManager!!
    /**
     * Null when the main player has no current item; otherwise the URI it is loading or playing.
     */
    private val playing get() = manager.mainPlayer.currentMediaItem?.localConfiguration?.uri?.toString()
    private val epg get() = activity.appComponent.networkHelper.epgSettings.value
    /**
     * The first channel of the first folder in the stored bootstrap, used as the reference channel
     * for guide and catch-up checks.
     */
    private val news get() = AdultFilter.bootstrap!!.folders[0].channels[0]

    @Before
    fun setUp() {
        // Both are static, so they are cleared before the activity starts to keep earlier tests
        // from deciding which channel plays first.
        AdultFilter.bootstrap = null
        AdultFilter.adultUnlocked = false
        RuntimeEnvironment.getApplication().getSharedPreferences("torrevel_player", Context.MODE_PRIVATE).edit()
            .putString("session_token", stub.pairedSession()).putString("base_url", base).putString("fallback_base_url", base).commit()
        // setup runs create, start and resume, and resuming is what starts the bootstrap request.
        controller = Robolectric.buildActivity(MainTvPlayerActivity::class.java).setup()
        // Bootstrap, first channel and guide arrive over the stub.
        runUntil(20) { activity.currentChannel != null && AdultFilter.bootstrap != null && epg.scheduleFor(news) != null }
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        stub.stop()
    }

    private fun key(code: Int) {
        // onKeyDown is called directly, as the remote would; idle then runs whatever the key
        // handler posted to the main looper.
        activity.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun zappingPlaysEachChannelsStreamAndADeadUrlFailsOverToTheBackup() {
        assertEquals(101, activity.currentChannel!!.channelId)
        assertEquals("$base/media/101.mp4", playing)
        runUntil(10) { manager.mainPlayer.playbackState == Player.STATE_READY }
        assertTrue(stub.events.contains("GET /media/101.mp4"))
        // Channel 102's catalogue URL is gone; its encrypted backup plays after the first back-off step.
        key(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(102, activity.currentChannel!!.channelId)
        // The stub fails the catalogue URL, so the manager moves to candidate 1, the backup, after
        // one back-off step; that is why both candidate and backoffIndex read 1.
        runUntil(20) { playing == "$base/media/102.mp4" }
        assertEquals("$base/media/102.mp4", playing)
        assertTrue(stub.events.contains("GET /dead/102.mp4"))
        assertEquals(1, manager.candidate)
        assertEquals(1, manager.backoffIndex)
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        // Down returns to channel 101, and its URL is already loaded when the key handler returns.
        assertEquals("$base/media/101.mp4", playing)
        // Out of sight the stream pauses, back on screen it plays again.
        controller.pause().stop()
        assertTrue(manager.paused)
        assertFalse(manager.mainPlayer.playWhenReady)
        controller.start().resume()
        assertFalse(manager.paused)
        assertTrue(manager.mainPlayer.playWhenReady)
        assertEquals("$base/media/101.mp4", playing)
    }

    @Test
    fun deadStreamWithoutBackupsPlaysTheServersResolveRedirect() {
        // The copy has only a dead URL and no backups, so the manager asks the server's
        // resolve-stream, whose answer leads to the working media URL.
        activity.playChannel(news.copy(streamUrl = "$base/dead/101.mp4"), false)
        runUntil(20) { playing == "$base/media/101.mp4" }
        assertEquals("$base/media/101.mp4", playing)
        // currentStreamUrl follows the resolved URL, not the dead one the channel was started
        // with.
        assertEquals(playing, activity.currentStreamUrl)
        assertTrue(stub.events.contains("GET /api/v1/tv/resolve-stream"))
    }

    @Test
    fun channelWhoseSourcesAllFailIsReportedWithTheSessionAndTheMessageStays() {
        // Channel 999 is unknown to the stub and its URL is dead, so every source fails and a
        // stream-failed report is sent.
        activity.playChannel(Channel(channelId = 999, name = "Gone", streamUrl = "$base/dead/999.mp4"), false)
        runUntil(30) { stub.events.any { it.startsWith("POST /api/v1/tv/stream-failed") } }
        val report = stub.events.first { it.startsWith("POST /api/v1/tv/stream-failed") }
        val token = activity.appComponent.playerPrefs.sessionToken!!
        // The report body must name both the channel id and the current session token.
        assertTrue(report, report.contains("999") && report.contains(token))
        assertTrue(manager.streamFailed)
        assertTrue(activity.binding.idleOverlay.isVisible)
        // After the failure the idle overlay stays up and keeps the resolving title rather than
        // switching to another message.
        assertEquals(activity.getString(R.string.channel_panel_resolving), activity.binding.idleTitle.text.toString())
    }

    @Test
    fun resolverPageManifestCaughtByTheWebViewClientPlays() {
        // Two Up presses go from 101 to 102 to 103; each key call also idles the looper.
        key(KeyEvent.KEYCODE_DPAD_UP)
        key(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(103, activity.currentChannel!!.channelId)
        // The server has no URL for it, so the hidden WebView loads its resolver page; a page error
        // ends that attempt and the second one starts after the back-off.
        val page = "$base/files/resolver.html"
        // web holds the WebView found in the current attempt and old the previous one, so the
        // second attempt waits for a new instance, not the one already seen.
        var web: WebView? = null
        for (attempt in 1..2) {
            val old = web
            // Looks only at the direct children of the window's decor view, which is where the
            // hidden resolver WebView is added.
            runUntil(20) { web = (activity.window.decorView as ViewGroup).let { d -> (0 until d.childCount).map(d::getChildAt).filterIsInstance<WebView>().firstOrNull() }; web != null && web !== old }
            assertEquals(page, shadowOf(web!!).lastLoadedUrl)
            // resolverAttempts counts page loads: 1 on the first WebView and 2 on its replacement.
            assertEquals(attempt, manager.resolverAttempts)
            // Error code -2 is passed through the deprecated overload, and only on the first
            // attempt, so the second WebView can only come from the retry after the back-off.
            if (attempt == 1) @Suppress("DEPRECATION") shadowOf(web!!).webViewClient.onReceivedError(web!!, -2, "offline", page)
        }
        assertTrue(stub.events.contains("GET /api/v1/tv/resolve-stream"))
        // The page would request its manifest; the client catches the first one.
        val manifest = "$base/media/103.mp4?src=index.m3u8"
        // The image request goes through the client first; playback afterwards settles on the
        // manifest URL, so a .png request does not start playback.
        shadowOf(web!!).webViewClient.shouldInterceptRequest(web!!, request("$base/media/103.png"))
        shadowOf(web!!).webViewClient.shouldInterceptRequest(web!!, request(manifest))
        runUntil(10) { playing == manifest }
        assertEquals(manifest, playing)
        assertNotNull(manager.mediaSourceFactory)
        assertTrue(manager.seenUrls.contains(manifest))
    }

    /**
     * A minimal sub-frame GET that carries the resolver page as its Referer, standing in for a
     * request the page itself would make.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf("Referer" to "$base/files/resolver.html")
    }

    @Test
    fun guideFromTheBootstrapsXmltvShowsNowAndNextInTheBrowserAndIsRefreshed() {
        // The stub's guide: the programme before, the one on air, then the next ones.
        val (_, now, next) = epg.scheduleFor(news)!!.programs
        // The programme on air is picked by comparing the current wall-clock time with the
        // programmes' times.
        assertEquals(now, epg.currentProgram(news, System.currentTimeMillis()))
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        val browse = activity.supportFragmentManager.findFragmentByTag("tv_browse") as TvBrowseFragment
        // Selecting the channel fills the browser's side panel with its now and next programmes.
        browse.setSelectedChannel(news)
        val panel = browse.binding!!
        assertEquals(now.title, panel.nowTitle.text.toString())
        // Only the end of the text is checked, since the line puts other text before the title.
        assertTrue(panel.upNext1.text.toString().endsWith(next.title))
        assertTrue(panel.nowProgress.isVisible)
        val loads = stub.events.count { it == "GET /epg.xml" }
        // Four hours of looper time is enough to trigger the guide's refresh timer; exactly one
        // new GET /epg.xml must follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4))
        runUntil(10) { stub.events.count { it == "GET /epg.xml" } > loads }
        assertEquals(loads + 1, stub.events.count { it == "GET /epg.xml" })
    }

    /** The channel menu's programme list: row 0 ended (archive), row 1 is on air. */
    private fun programmeList(): RecyclerView {
        // Item 1 of the channel menu opens the programme list dialog.
        activity.showChannelMenu(news)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        shadowOf(Looper.getMainLooper()).idle()
        val list = findList(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)!!
        // A RecyclerView creates its row views only during layout, so measuring and laying it out
        // by hand at 1000 by 1000 is what makes getChildAt return bound rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000)
        return list
    }

    /**
     * A depth-first search of the view tree that returns the first RecyclerView it meets, or null
     * if there is none.
     */
    private fun findList(v: View): RecyclerView? = v as? RecyclerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findList(g.getChildAt(it)) } }

    @Test
    fun programmeDialogShowsTitleTimeAndDescriptionAndItsButtonsClose() {
        val list = programmeList()
        // The list shows one row per programme in the channel's schedule.
        assertEquals(epg.scheduleFor(news)!!.programs.size, list.adapter!!.itemCount)
        // Row 1 is the programme on air; tapping its info area opens the programme dialog.
        list.getChildAt(1).findViewById<View>(R.id.info_layout).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val now = epg.scheduleFor(news)!!.programs[1]
        assertEquals(now.title, dialog.findViewById<TextView>(R.id.name_text).text.toString())
        // The description is the stub's text: the title followed by " (stub guide)".
        assertEquals("${now.title} (stub guide)", dialog.findViewById<TextView>(R.id.description_text).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.time_text).text.contains(" – "))
        // Opened from the guide, the action button carries the from-guide label and the progress
        // bar is hidden.
        assertEquals(activity.getString(R.string.program_dialog_action_from_guide), dialog.findViewById<TextView>(R.id.action_button).text.toString())
        assertFalse(dialog.findViewById<View>(R.id.progress).isVisible)
        dialog.findViewById<View>(R.id.action_button).performClick()
        // The action button closes the dialog, just as the close button does for the second
        // opening.
        assertFalse(dialog.isShowing)
        list.getChildAt(1).findViewById<View>(R.id.info_layout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close_button).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Opened elsewhere (not from the guide) it pages with left/right and closes on a down press.
        val info = activity.programInfoDialog.value as ProgramInfoDialog
        // With false as the last argument the dialog shows the default action label instead of the
        // from-guide one.
        info.showProgram(news, now, false)
        val other = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.program_dialog_action_default), other.findViewById<TextView>(R.id.action_button).text.toString())
        // Right is consumed both on key down and on key up, and the dialog stays open, so paging
        // never closes it.
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            assertTrue(other.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_DPAD_RIGHT)))
            assertTrue(other.isShowing)
        }
        other.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
        other.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN))
        // After a down and up pair of the Down key, the dialog is closed.
        assertFalse(other.isShowing)
        // Without a description there is only a message.
        info.showProgram(news, EpgProgram("Blank", " ", now.start, now.end), true)
        assertEquals(activity.getString(R.string.program_no_description), ShadowToast.getTextOfLatestToast())
        assertSame(other, ShadowDialog.getLatestDialog())
    }

    @Test
    fun finishedProgrammeWithinCatchupDaysPlaysItsArchiveAndItsEndReturnsToLive() {
        val list = programmeList()
        // The action button shows only on the row whose programme has ended (row 0); on the row on
        // air it is gone.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.action_button).visibility)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.action_button).visibility)
        val past: EpgProgram = epg.scheduleFor(news)!!.programs[0]
        list.getChildAt(0).findViewById<View>(R.id.action_button).performClick()
        // The archive URL keeps the live path and adds utc, the programme start in seconds, and
        // lutc, the current time in seconds.
        val url = Uri.parse(playing)
        assertEquals("/media/101.mp4", url.path)
        assertEquals((past.start / 1000).toString(), url.getQueryParameter("utc"))
        // Five seconds of slack covers the time between building the URL and this check.
        assertTrue(url.getQueryParameter("lutc")!!.toLong() >= System.currentTimeMillis() / 1000 - 5)
        assertTrue(manager.archive)
        assertEquals(past, activity.currentProgramme)
        assertTrue(activity.binding.infoBar.text.contains(past.title))
        // The archive ends: live again.
        DualPlayerListener(manager).onPlaybackStateChanged(Player.STATE_ENDED)
        assertEquals("$base/media/101.mp4", playing)
        assertFalse(manager.archive)
        assertNull(activity.currentProgramme)
    }

    @Test
    fun catchupSourceTemplateTakesThePlaceholders() {
        // The template mixes ${...} and {...} placeholders; the assertions show both forms are
        // filled in.
        val channel = news.copy(catchupSource = "\${stream}?from=\${start}&to={lutc}&d={duration}&o=\${offset}")
        // The start is cut to a whole second, then moved ten minutes back, so start / 1000 is
        // exact and the offset should come out at about 600 s.
        val start = System.currentTimeMillis() / 1000 * 1000 - 600_000L
        CatchupPlayCallback(activity, channel, 0).invoke(EpgProgram("Short", null, start, start + 30_000L))
        val url = Uri.parse(playing)
        assertEquals("$base/media/101.mp4", url.buildUpon().clearQuery().build().toString())
        assertEquals((start / 1000).toString(), url.getQueryParameter("from"))
        // A 30-second programme yields d=60.
        assertEquals("60", url.getQueryParameter("d"))
        // The offset is the time from the programme start to now in seconds, 600 plus the few
        // seconds the test takes.
        assertTrue(url.getQueryParameter("o")!!.toLong() in 600L..605L)
        // Without the channel's own days the bootstrap's count rules; at 0, and for a programme yet to come, nothing changes.
        epg.defaultCatchupDays = 0
        CatchupPlayCallback(activity, news.copy(catchupDays = 0), 0).invoke(EpgProgram("Old", null, start, start + 60_000L))
        CatchupPlayCallback(activity, channel, 0).invoke(EpgProgram("Later", null, start + 3_600_000L, start + 7_200_000L))
        // The current programme is still "Short", so neither the 0-day call nor the future
        // programme started playback.
        assertEquals("Short", activity.currentProgramme!!.title)
    }

    @Test
    fun displayModeSettingChoosesFillOrFitAndKeysShowTheInfoBar() {
        // Fill is the default resize mode before any setting is changed.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, activity.binding.playerView.resizeMode)
        // The settings row "display mode" (action 4) flips it.
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        val browse = activity.supportFragmentManager.findFragmentByTag("tv_browse") as TvBrowseFragment
        ActionClickListener(browse, MenuEntry("", null, SettingsAction(4, "", ""), 10), 1).onClick(null)
        // Action 4 switches the player view from fill to fit.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, activity.binding.playerView.resizeMode)
        key(KeyEvent.KEYCODE_BACK)
        // The INFO key shows the info bar as the channel name, the programme on air and "Up next:"
        // with the next title, joined by " · ".
        key(KeyEvent.KEYCODE_INFO)
        assertTrue(activity.binding.infoBar.isVisible)
        val (_, now, next) = epg.scheduleFor(news)!!.programs
        assertEquals("Stub News · ${now.title} · Up next: ${next.title}", activity.binding.infoBar.text.toString())
        // Back hides the bar, and a Left press shows it again.
        key(KeyEvent.KEYCODE_BACK)
        assertFalse(activity.binding.infoBar.isVisible)
        key(KeyEvent.KEYCODE_DPAD_LEFT)
        assertTrue(activity.binding.infoBar.isVisible)
        // Six seconds of looper time are enough for the info bar to hide on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertFalse(activity.binding.infoBar.isVisible)
    }
}
