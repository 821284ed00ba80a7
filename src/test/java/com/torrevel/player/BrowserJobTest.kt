/*
 * Robolectric tests of the player screen's bootstrap handling, channel browser, search, favourites
 * and muted preview. Each test launches the activity through start() against either the stub or a
 * one-route HttpServer built by answering(). Base URLs and the session token go into the shared
 * preferences before launch, because the activity reads them when it starts. Many tests call
 * start(null) and then assign AdultFilter.bootstrap by hand before opening the browser, so the
 * browser lists that catalogue. setUp resets AdultFilter's static fields and clears the
 * preferences; tearDown takes the activity down before stopping the servers.
 */
package com.torrevel.player

import android.app.AlertDialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import app.catalog.AdultFilter
import app.channels.ChannelHolder
import app.channels.TvBrowseFragment
import app.torrevel.StreamKeyManager
import com.sun.net.httpserver.HttpServer
import com.torrevel.player.api.BootstrapResponse
import com.torrevel.player.api.Channel
import com.torrevel.player.api.ChannelFolder
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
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
import stub.StubBackend

/** Bootstrap answers, the channel browser, search, favourites and the muted preview. */
@RunWith(RobolectricTestRunner::class)
class BrowserJobTest {
    /**
     * Started when the instance is built. JUnit builds a new instance for each test, so every test
     * gets its own stub, and tearDown stops it.
     */
    private val stub = StubBackend.start(0)
    /**
     * Stays null until start() runs. Both start() and tearDown() take the previous activity down
     * through it.
     */
    private var controller: ActivityController<MainTvPlayerActivity>? = null
    /**
     * Throws if it is read before start() has built a controller.
     */
    private val activity get() = controller!!.get()
    /**
     * The activity reads this same preferences file, so anything a test writes here before start()
     * is what the launched screen sees.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("torrevel_player", Context.MODE_PRIVATE)
    /**
     * The cast throws while no fragment has the tag, so read it only after openBrowser() or
     * showChannelList().
     */
    private val browse get() = activity.supportFragmentManager.findFragmentByTag("tv_browse") as TvBrowseFragment
    private val panel get() = browse.binding!!
    private val channelList get() = panel.channelList.list as RecyclerView
    /**
     * Gives a channel row's id, or the title of a row without a channel (a hint row). That is why
     * the expected lists mix Int and String as listOf<Any>.
     */
    private val shown get() = browse.visibleItems.map { it.channel?.channelId ?: it.title }
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        // AdultFilter keeps this state in static fields that outlive any activity. Resetting them
        // stops one test's catalogue or unlock from carrying into the next test.
        AdultFilter.bootstrap = null
        AdultFilter.adultUnlocked = false
        // clear() drops the token, favourites, language and last channel left by earlier tests.
        // The main and fallback URLs both point at the stub.
        prefs.edit().clear().putString("base_url", stub.base()).putString("fallback_base_url", stub.base()).commit()
    }

    @After
    fun tearDown() {
        // The lifecycle is driven through pause, stop and destroy in order, and only then are the
        // servers stopped.
        controller?.pause()?.stop()?.destroy()
        server?.stop(0)
        stub.stop()
    }

    /** Starts the player screen with a session token, then runs it until done. */
    private fun start(token: String?, done: () -> Boolean = { true }) {
        // A test may call start() several times. The bootstrap-status test does so four times, and
        // the earlier screen is destroyed before the next is built.
        controller?.pause()?.stop()?.destroy()
        // A null token writes nothing, so after setUp's clear() the screen has no session.
        if (token != null) prefs.edit().putString("session_token", token).commit()
        controller = Robolectric.buildActivity(MainTvPlayerActivity::class.java).setup()
        // With the default condition the wait ends at once.
        runUntil(20, done)
    }

    /** A backend whose bootstrap gives this status and language with a one-channel catalogue. */
    private fun answering(status: String, language: String = "en") {
        // Any earlier local server is stopped before a new one binds, so each call leaves exactly
        // one answering server.
        server?.stop(0)
        // One folder (id 1) holding channel 7, whose stream URL still points at the stub.
        val folders = """[{"folder_id":1,"title":"News","channels":[{"channel_id":7,"name":"Seven","stream_url":"${stub.base()}/media/7.mp4"}]}]"""
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/api/v1/tv/bootstrap") { ex ->
                val body = """{"status":"$status","language":"$language","folders":$folders}""".toByteArray()
                // The HTTP status is always 200, so the app can only learn the bootstrap status
                // from the JSON body.
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        val base = "http://127.0.0.1:${server!!.address.port}"
        // Both URLs are overwritten, so neither the main nor the fallback host reaches the stub
        // afterwards.
        prefs.edit().putString("base_url", base).putString("fallback_base_url", base).commit()
    }

    /**
     * Sends only ACTION_DOWN and returns whether the view consumed it, which several assertions
     * rely on.
     */
    private fun key(view: View, code: Int) = view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))

    private fun openBrowser() {
        activity.showChannelList()
        // The condition never holds, so nothing ends the wait early and the fragment can attach
        // and bind its lists before assertions run.
        runUntil(1) { false }
    }

    @Test
    fun bootstrapOverTheStubAppliesTheSettingsAndRestoresTheLastChannel() {
        // ad_free_active is stored as true so the test can see the bootstrap overwrite it with
        // false.
        prefs.edit().putInt("last_channel_id", 102).putBoolean("ad_free_active", true).commit()
        start(stub.pairedSession()) { activity.currentChannel != null }
        assertTrue(stub.events.any { it.startsWith("GET /api/v1/tv/bootstrap") })
        assertEquals(102, activity.currentChannel!!.channelId)
        // The 30 comes from the stub's data.
        assertEquals(30, activity.heartbeatIntervalSec)
        assertFalse(prefs.getBoolean("ad_free_active", true))
        // The bootstrap's stream key must be 32 bytes long.
        assertEquals(32, StreamKeyManager.streamKey!!.size)
        // The backup URL arrives encrypted and is read with the bootstrap's key.
        assertEquals("${stub.base()}/media/102.mp4", activity.candidateUrls(activity.currentChannel!!, "").last())
    }

    @Test
    fun aRestoredAdultChannelShowsTheLockAndOpensTheBrowser() {
        // Channel 181 is expected to come back restored but locked, with no stream URL and the
        // browser overlay open.
        prefs.edit().putInt("last_channel_id", 181).commit()
        start(stub.pairedSession()) { activity.currentChannel != null }
        assertEquals(181, activity.currentChannel!!.channelId)
        assertTrue(activity.locked)
        assertNull(activity.currentStreamUrl)
        assertTrue(activity.overlayMode)
    }

    @Test
    fun bootstrapAnswersOtherThanOkLogOutAskForThePinOrShowTheLoadError() {
        // The stub refuses a session it never paired: 401, read as INVALID_SESSION.
        start("unknown") { activity.isFinishing }
        // An invalid session clears the token and sends the user to pairing.
        assertNull(prefs.getString("session_token", null))
        assertEquals(PairingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        answering("BLOCKED_MULTI_IP_VIOLATION")
        // The multi-IP block shows a dialog, keeps the screen open and stores no catalogue.
        start("token") { activity.alertDialog != null }
        assertTrue(activity.alertDialog!!.isShowing)
        assertNull(AdultFilter.bootstrap)
        assertFalse(activity.isFinishing)

        // Two rounds end on the same load error: a MAINTENANCE answer, and null, which stands for
        // a host with nothing listening.
        for (failure in listOf("MAINTENANCE", null)) {
            if (failure == null) {
                // use closes the socket, leaving a loopback port nothing listens on for both URLs.
                val dead = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
                prefs.edit().putString("base_url", "http://127.0.0.1:$dead").putString("fallback_base_url", "http://127.0.0.1:$dead").commit()
            } else {
                answering(failure)
            }
            // Each round launches a fresh activity with the same token.
            start("token") { activity.binding.idleOverlay.isVisible }
            assertEquals(activity.getString(R.string.error_load_channels), activity.binding.idleTitle.text.toString())
            assertNull(activity.currentChannel)
        }
    }

    @Test
    fun serverLanguageSwitchesTheAppUnlessTheUserChoseOne() {
        answering("OK", "ru")
        // With no override stored, the server's "ru" is written to the preferences.
        start("token") { prefs.getString("language", null) != null }
        assertEquals("ru", prefs.getString("language", null))

        // With language_override set, the stored "en" beats the server's "ru". The same answering
        // server still supplies channel 7.
        prefs.edit().putString("language", "en").putBoolean("language_override", true).commit()
        start("token") { activity.currentChannel != null }
        assertEquals("en", prefs.getString("language", null))
        assertEquals(7, activity.currentChannel!!.channelId)
    }

    @Test
    fun browserOverTheStubListsFoldersAndTheCurrentFoldersChannelsWithGuideAndFavourites() {
        // Favourites are stored as a set of channel ids in string form.
        prefs.edit().putStringSet("favorite_channels", setOf("101")).commit()
        start(stub.pairedSession()) {
            // Also waits until the guide holds a schedule for the catalogue's first channel, so
            // the row's programme title and progress bar are ready.
            activity.currentChannel != null && AdultFilter.bootstrap!!.folders[0].channels[0].let {
                activity.appComponent.networkHelper.epgSettings.value.scheduleFor(it) != null
            }
        }
        // OK on the player screen opens the browser that the rest of the test reads.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        runUntil(1) { false }
        assertEquals(
            listOf("\u2606  Favourites", "\u25a6  News", "\u2471  Adult", "\u2699  Settings"),
            browse.rowItems.map { "${it.symbol}  ${it.title}" },
        )
        // The browser opens on the playing channel's folder.
        assertEquals(1, browse.selectedFolderId)
        assertEquals(listOf<Any>(101, 102, 103), shown)
        // Row 0 of the channel list is channel 101, the marked favourite.
        val row = channelList.getChildAt(0)
        assertEquals("1", row.findViewById<TextView>(R.id.channel_number).text.toString())
        assertEquals("Stub News", row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("\u2605", row.findViewById<TextView>(R.id.separator).text.toString())
        // The expected title comes from the same guide at the current time.
        val now = activity.appComponent.networkHelper.epgSettings.value.currentProgram(activity.currentChannel!!, System.currentTimeMillis())
        assertEquals(now!!.title, row.findViewById<TextView>(R.id.detail_text).text.toString())
        assertTrue(row.findViewById<View>(R.id.progress).isVisible)
        // The logo arrives asynchronously, and the fallback view is hidden once it is shown.
        runUntil(5) { !row.findViewById<View>(R.id.logo_fallback).isVisible }
        assertNotNull(row.findViewById<ImageView>(R.id.logo).drawable)
        // A row rebound while its earlier logo still loads keeps the later channel's logo.
        val binding = (channelList.getChildViewHolder(row) as ChannelHolder).binding
        // Holds the slow logo's answer until both loadLogo calls have been made.
        val gate = CountDownLatch(1)
        // Set by the server thread once the slow image has been written out.
        var served = false
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/slow.png") { ex ->
                gate.await(10, TimeUnit.SECONDS)
                // The path is relative to the test's working directory.
                val png = File("stubs/data/logo.png").readBytes()
                ex.sendResponseHeaders(200, png.size.toLong())
                ex.responseBody.use { it.write(png) }
                served = true
            }
            start()
        }
        // The slow logo of channel 901 starts loading into the row, and the current channel's logo
        // is loaded into the same row right after.
        browse.loadLogo(binding, Channel(channelId = 901, name = "Slow", logoUrl = "http://127.0.0.1:${server!!.address.port}/slow.png"))
        browse.loadLogo(binding, activity.currentChannel)
        // The drawable after the later load, which must survive the earlier load finishing.
        val logo = binding.logo.drawable
        // Releasing the answer only now makes the earlier request finish last.
        gate.countDown()
        runUntil(5) { served }
        // Extra time in which the late image could land if it were going to replace the drawable.
        runUntil(2) { false }
        assertSame(logo, binding.logo.drawable)
        // Row 1 (channel 102) is not a favourite and gets the other marker.
        assertEquals("\u2606", channelList.getChildAt(1).findViewById<TextView>(R.id.separator).text.toString())
        // Favourites hold the one marked channel.
        browse.selectFolder(-1)
        assertEquals(listOf<Any>(101), shown)
    }

    @Test
    fun folderIconsTitlesAndTheFolderTheBrowserOpensOn() {
        start(null)
        val a = Channel(1, "A")
        val b = Channel(2, "B")
        // Each folder's second name is the title shown. The third folder's icon has surrounding
        // spaces, and the expected symbol has none.
        AdultFilter.bootstrap = BootstrapResponse(
            folders = listOf(
                ChannelFolder(10, "Россия", "Russia", channels = listOf(a)),
                ChannelFolder(11, "Фильмы/Кино", "Films", channels = listOf(b)),
                ChannelFolder(12, "Разное", "Misc", icon = " \u2b50 "),
                ChannelFolder(13, "18+", "Adult", adult = true),
            ),
        )
        openBrowser()
        // Favourites (-1) comes first and Settings (-2) last, with every folder in between in
        // catalogue order, the adult one included.
        assertEquals(listOf(-1, 10, 11, 12, 13, -2), browse.rowItems.map { it.id })
        assertEquals(listOf("\u2606", "\ud83c\uddf7\ud83c\uddfa", "\ud83c\udf9e", "\u2b50", "\u2471", "\u2699"), browse.rowItems.map { it.symbol })
        assertEquals("Russia", browse.rowItems[1].title)
        // No channel playing: the first folder.
        assertEquals(10, browse.selectedFolderId)
        activity.hideChannelList()
        // With b playing, the browser opens on b's folder, 11.
        activity.currentChannel = b
        openBrowser()
        assertEquals(11, browse.selectedFolderId)
        activity.hideChannelList()
        // pendingFolderId wins over the playing channel's folder: 12, not 11.
        activity.pendingFolderId = 12
        openBrowser()
        assertEquals(12, browse.selectedFolderId)
        // An empty folder lists a single no-channels hint row.
        assertEquals(listOf(activity.getString(R.string.no_channels)), shown)
    }

    @Test
    fun favouritesAdultLockAndSettingsFolders() {
        start(null)
        val news = Channel(1, "News")
        // The News channel sits in two folders, to check that favourites list it once.
        AdultFilter.bootstrap = BootstrapResponse(
            folders = listOf(
                ChannelFolder(10, "Main", channels = listOf(news, Channel(2, "Two"))),
                ChannelFolder(11, "Again", channels = listOf(news)),
                ChannelFolder(13, "18+", adult = true, channels = listOf(Channel(3, "Night"))),
            ),
        )
        openBrowser()
        browse.selectFolder(-1)
        // With no favourites, the folder shows one hint row.
        assertEquals(listOf(activity.getString(R.string.all_favorites_hint)), shown)
        // "x" matches no channel. "3" lies in the still-locked adult folder.
        prefs.edit().putStringSet("favorite_channels", setOf("1", "3", "x")).commit()
        // The list is rebuilt by hand after the preferences change.
        browse.rebuildItems()
        // A channel in two folders is listed once; a locked adult favourite is still listed.
        assertEquals(listOf<Any>(1, 3), shown)
        browse.selectFolder(13)
        // A locked adult folder shows one hint row, marked as the unlock action.
        assertEquals(listOf(activity.getString(R.string.adult_locked_hint)), shown)
        assertTrue(browse.visibleItems[0].unlock)
        AdultFilter.adultUnlocked = true
        browse.rebuildItems()
        assertEquals(listOf<Any>(3), shown)
        browse.selectFolder(-2)
        // The Settings folder lists actions whose ids run 1, 2, 4, 3.
        assertEquals(listOf(1, 2, 4, 3), browse.visibleItems.map { it.action!!.id })
    }

    /** Types a query into the search dialog and confirms it. */
    private fun search(query: String) {
        activity.showSafeSearch()
        // The latest dialog is the one showSafeSearch just opened, and its view is the text field.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val input = shadowOf(dialog).view as EditText
        input.setText(query)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runUntil(1) { false }
    }

    @Test
    fun searchFiltersNonAdultFoldersCaseInsensitivelyAndAnEmptyQueryReturnsToTheFolder() {
        start(null)
        AdultFilter.bootstrap = BootstrapResponse(
            folders = listOf(
                ChannelFolder(10, "Main", channels = listOf(Channel(1, "World News"), Channel(2, "Sport"))),
                ChannelFolder(11, "Other", channels = listOf(Channel(4, "news 24"), Channel(5, "Night news", adult = true))),
                ChannelFolder(13, "18+", adult = true, channels = listOf(Channel(3, "Adult News"))),
            ),
        )
        openBrowser()
        // The query is trimmed and matched case-insensitively. Channel 5 (adult, in a normal
        // folder) and folder 13 are left out, leaving 1 and 4.
        search("  NEWS ")
        assertEquals("NEWS", browse.searchQuery)
        assertEquals(listOf<Any>(1, 4), shown)
        assertEquals(activity.getString(R.string.search_results, "NEWS"), panel.listTitle.text.toString())
        // The first result becomes the selected channel.
        assertEquals(1, browse.selectedChannel!!.channelId)
        search("zzz")
        assertEquals(listOf(activity.getString(R.string.no_results)), shown)
        // No results means no selection.
        assertNull(browse.selectedChannel)
        // A blank query goes back to folder 10's channels and the plain browse title.
        search(" ")
        assertEquals(listOf<Any>(1, 2), shown)
        assertEquals(activity.getString(R.string.browse), panel.listTitle.text.toString())
    }

    @Test
    fun dpadClicksAndLongPressMoveBetweenFoldersPlayAndToggleFavourites() {
        // A remote, not a touch screen: the search button takes focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        start(null)
        val one = Channel(1, "One", streamUrl = "${stub.base()}/media/1.mp4")
        AdultFilter.bootstrap = BootstrapResponse(
            folders = listOf(
                ChannelFolder(10, "Main", channels = listOf(one)),
                ChannelFolder(11, "Other", channels = listOf(Channel(2, "Two", streamUrl = "${stub.base()}/media/2.mp4"))),
            ),
        )
        openBrowser()
        val folders = panel.typeList.list as RecyclerView
        // Focus on a folder row shows its channels; OK moves focus to them.
        folders.getChildAt(2).requestFocus()
        assertEquals(11, browse.selectedFolderId)
        // OK on Main (child 1) selects folder 10 and moves focus into the channel list.
        assertTrue(key(folders.getChildAt(1), KeyEvent.KEYCODE_DPAD_CENTER))
        assertEquals(10, browse.selectedFolderId)
        assertTrue(channelList.hasFocus())
        // OK or a long press opens the channel menu; its third item adds, then removes the favourite.
        repeat(2) {
            // The first pass uses OK and the second a long press. clickOnItem(2) picks the third
            // menu item.
            if (it == 0) assertTrue(key(channelList.getChildAt(0), KeyEvent.KEYCODE_DPAD_CENTER)) else channelList.getChildAt(0).performLongClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
            runUntil(1) { false }
            // After two toggles the set is empty rather than null.
            if (it == 0) assertEquals(setOf("1"), prefs.getStringSet("favorite_channels", null))
        }
        assertEquals(emptySet<String>(), prefs.getStringSet("favorite_channels", null))
        // Up from the first channel or folder row reaches the search button.
        assertTrue(key(channelList.getChildAt(0), KeyEvent.KEYCODE_DPAD_UP) && panel.searchIcon.isFocused)
        folders.getChildAt(1).requestFocus()
        // Focus is put on folder row 1 first, so Up from row 0 really leaves the list.
        assertTrue(key(folders.getChildAt(0), KeyEvent.KEYCODE_DPAD_UP) && panel.searchIcon.isFocused)
        // A click plays the channel and closes the browser; it opens on that folder next time.
        channelList.getChildAt(0).performClick()
        assertEquals(1, activity.currentChannel!!.channelId)
        assertFalse(activity.overlayMode)
        assertEquals(10, activity.pendingFolderId)
    }

    @Test
    fun selectedChannelStartsAMutedPreviewThatShowsTheAudioOnlyLabel() {
        // Nothing plays on the main player, so only the preview fetches the stub's tone.
        start(null)
        // A single channel, selected as soon as the browser shows.
        AdultFilter.bootstrap = BootstrapResponse(folders = listOf(ChannelFolder(10, "Main", channels = listOf(Channel(5, "Tone", streamUrl = "${stub.base()}/media/5.mp4")))))
        activity.showChannelList()
        assertEquals(5, browse.selectedChannel!!.channelId)
        // The tone may end within a step here, taking the label with the player, so the hint's
        // changes are watched: it empties while the preview runs once the label shows.
        var preview: ExoPlayer? = null
        var audioOnly = false
        // Records the preview's ExoPlayer while a preview handle exists. audioOnly becomes true
        // once the hint empties while the preview still has its player.
        panel.previewHint.doAfterTextChanged {
            val player = panel.previewPlayer.player as ExoPlayer?
            if (browse.playerHandle != null && player != null) preview = player
            if (it!!.isEmpty() && browse.playerHandle != null) audioOnly = panel.previewPlayer.player != null
        }
        runUntil(10) { audioOnly }
        assertTrue(audioOnly)
        // A volume of 0 means the preview is muted.
        assertEquals(0f, preview!!.volume)
        assertTrue(stub.events.contains("GET /media/5.mp4"))
    }

    @Test
    fun previewSkipsLockedAdultChannelsAndStopsWithoutAFirstFrameAfterSevenSeconds() {
        start(null)
        // Connections to this socket are accepted by the system and never answered.
        val silent = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        val hanging = Channel(1, "Hang", streamUrl = "http://127.0.0.1:${silent.localPort}/live.mp4")
        val night = Channel(3, "Night", streamUrl = "${stub.base()}/media/3.mp4", adult = true)
        AdultFilter.bootstrap = BootstrapResponse(folders = listOf(ChannelFolder(10, "Main", channels = listOf(hanging, night))))
        openBrowser()
        // Started 0.4 s after the selection, still waiting at 6 s, stopped by 7.4 s.
        runUntil(5) { false }
        assertNotNull(browse.playerHandle)
        // About two seconds later the handle is cleared because no first frame came.
        runUntil(2) { browse.playerHandle == null }
        assertNull(browse.playerHandle)
        // A locked adult channel starts no preview and shows the locked hint instead.
        browse.setSelectedChannel(night)
        runUntil(2) { false }
        assertNull(browse.playerHandle)
        assertEquals(activity.getString(R.string.adult_locked_hint), panel.previewHint.text.toString())
        silent.close()
    }
}
