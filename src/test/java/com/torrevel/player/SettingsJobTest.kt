/*
 * Drives the player activity under Robolectric against a local stub backend and asserts on
 * parental PIN, favourites, settings, language and logout behaviour. Each test starts a fresh
 * stub, points both base URLs at it through system properties and resets the static AdultFilter
 * state, so an unlock or catalogue left by an earlier test cannot leak in. All tests but the last
 * go through player(), which stores a session and waits for a channel. browse() then opens a
 * folder of the channel browser, and click() fires one of its entries. Each UI step idles the main
 * looper so that posted work and dialog callbacks run before the asserts.
 */
package com.torrevel.player

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.widget.EditText
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.catalog.AdultFilter
import app.channels.ActionClickListener
import app.channels.MenuEntry
import app.channels.TvBrowseFragment
import java.time.Duration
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stub.StubBackend

/** Parental PIN, settings, language and logout on the player screen (J9–J11, J13, J15, J20, J26, J38), against the stub. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    private lateinit var stub: StubBackend
    private lateinit var controller: ActivityController<MainTvPlayerActivity>
    private val app get() = RuntimeEnvironment.getApplication() as TvApp
    private val prefs get() = app.playerPrefs.preferences
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        // Port 0 lets the stub bind any free port; base() then reports the address to use.
        stub = StubBackend.start(0)
        System.setProperty("torrevel.base_url", stub.base())
        System.setProperty("torrevel.fallback_base_url", stub.base())
        // AdultFilter state is static and outlives any activity, so clearing it here makes every
        // test start locked and with no catalogue.
        AdultFilter.bootstrap = null
        AdultFilter.adultUnlocked = false
    }

    @After
    fun tearDown() {
        stub.stop()
        // Clearing these keeps later test classes from inheriting URLs of a stopped stub.
        System.clearProperty("torrevel.base_url")
        System.clearProperty("torrevel.fallback_base_url")
    }

    /** The player screen of a paired device, once the stub's catalogue plays. */
    private fun player(token: String = stub.pairedSession()) {
        // commit() writes synchronously, so the activity built on the next line already reads this
        // token.
        prefs.edit().putString("session_token", token).commit()
        // setup() drives the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(MainTvPlayerActivity::class.java).setup()
        // The catalogue loads asynchronously, so tests begin only once a channel has been chosen.
        waitFor { activity.currentChannel != null }
    }

    /**
     * The !! fails the test at once when no PIN dialog is open.
     */
    private fun pinDialog(): AlertDialog = activity.alertDialog!!

    /**
     * The tests show that four digits submit the dialog without any button press, while fewer
     * leave it open; idling lets that reaction run.
     */
    private fun enterPin(pin: String) {
        (shadowOf(pinDialog()).view as EditText).setText(pin)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Folder ids used below: 18 is the adult folder, 1 a normal one, -1 the favourites and -2 the
     * settings, whose action ids are 1 autostart, 2 change PIN, 3 language and 4 display mode.
     */
    private fun browse(folderId: Int): TvBrowseFragment {
        activity.showChannelList()
        val browse = activity.supportFragmentManager.findFragmentByTag("tv_browse") as TvBrowseFragment
        browse.selectFolderAndFocus(folderId)
        shadowOf(Looper.getMainLooper()).idle()
        return browse
    }

    private fun click(browse: TvBrowseFragment, entry: MenuEntry) {
        // Calls the browser's row listener directly with a null view instead of clicking a
        // rendered row.
        ActionClickListener(browse, entry, 1).onClick(null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * first() throws when no visible item carries that action id, which fails the test.
     */
    private fun setting(browse: TvBrowseFragment, id: Int) = browse.visibleItems.first { it.action?.id == id }

    @Test
    fun adultChannelAsksForThePinAndScreenOffLocksItAgain() {
        player()
        // Takes the first channel of the first folder flagged adult in the bootstrap the player
        // loaded.
        val night = AdultFilter.bootstrap!!.folders.first { it.adult }.channels[0]
        activity.playChannel(night, 18)
        assertTrue(activity.locked)
        // On a locked channel, the centre key opens the dialog that asks for the current PIN.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        assertEquals(activity.getString(R.string.pin_enter_current), shadowOf(pinDialog()).title)
        // "0000" is the PIN accepted here, so playback of the same channel resumes.
        enterPin("0000")
        assertTrue(AdultFilter.adultUnlocked)
        assertFalse(activity.locked)
        assertEquals(night, activity.playerManager!!.channel)

        // Screen off drops the unlock, locks the screen again and stops the stream.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AdultFilter.adultUnlocked)
        assertTrue(activity.locked)
        assertNull(activity.playerManager!!.channel)
    }

    @Test
    fun adultFolderRefusesShortAndWrongPinsAndOpensOnTheRightOne() {
        player()
        val browse = browse(18)
        // While the folder is locked, its only entry is the unlock item.
        val unlock = browse.visibleItems.single()
        assertTrue(unlock.unlock)
        click(browse, unlock)
        enterPin("000")
        assertTrue(pinDialog().isShowing) // fewer than four digits never submit
        // A wrong four-digit PIN closes the dialog with a toast and leaves the folder locked.
        enterPin("1111")
        assertNull(activity.alertDialog)
        assertEquals(activity.getString(R.string.pin_wrong), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(unlock), browse.visibleItems)
        click(browse, unlock)
        enterPin("0000")
        // Once unlocked, the folder lists its single channel, 181.
        assertEquals(181, browse.visibleItems.single().channel!!.channelId)
        // Screen off with the browser open: the folder is locked again.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(unlock), browse.visibleItems)
    }

    @Test
    fun channelMenuMarksAFavouriteAndPlays() {
        player()
        val browse = browse(1)
        val rows = browse.binding!!.channelList.list as RecyclerView
        // A long press on the second row (channel 102) opens the channel menu, whose item 2
        // toggles the favourite.
        rows.getChildAt(1).performLongClick()
        val menu = shadowOf(activity.activeDialog as AlertDialog)
        assertEquals(activity.getString(R.string.channel_menu_favourite), menu.items[2])
        menu.clickOnItem(2)
        assertEquals(setOf(102), app.playerPrefs.favoriteChannels)

        // In the favourites list, channel 102 is now row 0; its menu offers unfavourite, and item
        // 0 plays it and closes the overlay.
        browse.selectFolderAndFocus(-1)
        shadowOf(Looper.getMainLooper()).idle()
        rows.getChildAt(0).performLongClick()
        val again = shadowOf(activity.activeDialog as AlertDialog)
        assertEquals(activity.getString(R.string.channel_menu_unfavourite), again.items[2])
        again.clickOnItem(0)
        assertFalse(activity.overlayMode)
        assertEquals(102, activity.playerManager!!.channel!!.channelId)
    }

    @Test
    fun changePinAsksTheOldOneThenStoresTheNewOne() {
        player()
        val browse = browse(-2)
        // A wrong old PIN ends the change after the toast.
        click(browse, setting(browse, 2))
        enterPin("1111")
        assertEquals(activity.getString(R.string.pin_wrong), ShadowToast.getTextOfLatestToast())
        assertNull(activity.alertDialog) // no dialog for a new PIN

        click(browse, setting(browse, 2))
        enterPin("0000")
        // Only the right old PIN leads to a second dialog for the new one.
        assertEquals(activity.getString(R.string.pin_enter_new), shadowOf(pinDialog()).title)
        enterPin("4321")
        assertEquals("4321", prefs.getString("adult_pin", null))
        assertEquals(activity.getString(R.string.pin_changed), ShadowToast.getTextOfLatestToast())
        // The adult lock now takes the new PIN only.
        activity.requestUnlock { Unit }
        // The old PIN is now refused.
        enterPin("0000")
        assertFalse(AdultFilter.adultUnlocked)
        activity.requestUnlock { Unit }
        enterPin("4321")
        assertTrue(AdultFilter.adultUnlocked)
    }

    @Test
    fun autostartIsStoredShownAndObeyedAfterBoot() {
        player()
        val browse = browse(-2)
        // Autostart starts out enabled.
        assertEquals(activity.getString(R.string.autostart_enabled), setting(browse, 1).action!!.subtitle)
        click(browse, setting(browse, 1))
        assertFalse(prefs.getBoolean("autostart", true))
        assertEquals(activity.getString(R.string.toast_autostart_off), ShadowToast.getTextOfLatestToast())
        assertEquals(activity.getString(R.string.autostart_disabled), setting(browse, 1).action!!.subtitle)
        val shadowApp = shadowOf(app)
        // Drops earlier queued starts so that only a launch caused by the boot broadcast is seen.
        shadowApp.clearNextStartedActivities()
        // setPackage limits the broadcast to the app's own receivers.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowApp.nextStartedActivity)

        click(browse, setting(browse, 1))
        assertTrue(prefs.getBoolean("autostart", false))
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        // With autostart on again, the boot broadcast opens PairingActivity.
        assertEquals(PairingActivity::class.java.name, shadowApp.nextStartedActivity.component!!.className)
    }

    @Test
    fun displayModeSwitchesBetweenFillAndFit() {
        player()
        // Fill is the initial mode; setting 4 switches to fit and stores fill_screen as false.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, activity.binding.playerView.resizeMode)
        val browse = browse(-2)
        click(browse, setting(browse, 4))
        assertFalse(prefs.getBoolean("fill_screen", true))
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, activity.binding.playerView.resizeMode)
        assertEquals(activity.getString(R.string.fit_to_screen), setting(browse, 4).action!!.subtitle)
    }

    @Test
    fun languageChosenInSettingsSwitchesTextsAndBeatsTheServers() {
        player()
        assertEquals("en", app.playerPrefs.language)
        val browse = browse(-2)
        // Setting 3 switches from "en" to "ru" and marks the choice as an override of the server's
        // language.
        click(browse, setting(browse, 3))
        assertTrue(prefs.getBoolean("language_override", false))
        assertEquals("ru", app.playerPrefs.language)
        // The recreated screen reads Russian, and the stub's "en" no longer applies.
        waitFor { activity.currentChannel != null }
        assertEquals("Введите текущий PIN-код", activity.getString(R.string.pin_enter_current))
        assertEquals("ru", app.playerPrefs.language)
    }

    @Test
    fun serverLanguageAppliesWhileTheUserChoseNone() {
        // Without language_override, a stored "ru" is overwritten by the stub's "en" once the
        // bootstrap arrives.
        prefs.edit().putString("language", "ru").commit()
        player()
        assertEquals("en", app.playerPrefs.language)
        assertEquals("Enter the current PIN", activity.getString(R.string.pin_enter_current))
    }

    @Test
    fun invalidSessionFromTheHeartbeatLogsOut() {
        player()
        assertEquals(101, activity.playerManager!!.channel!!.channelId)
        // The server no longer knows the session.
        prefs.edit().putString("session_token", "revoked").commit()
        // Running 30 seconds of delayed main-looper work lets the periodic check send the revoked
        // token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor { activity.isFinishing }
        // Logout clears the token, stops playback and sends the user to pairing.
        assertNull(prefs.getString("session_token", null))
        assertNull(activity.playerManager!!.channel)
        assertEquals(PairingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun bootstrapRefusedLogsOutAndUnreachableShowsTheError() {
        // A token the stub refuses makes the activity finish and forget it.
        prefs.edit().putString("session_token", "unknown").commit()
        controller = Robolectric.buildActivity(MainTvPlayerActivity::class.java).setup()
        waitFor { activity.isFinishing }
        assertNull(prefs.getString("session_token", null))

        // With the stub down, the load fails, and the idle overlay shows the load error instead.
        stub.stop()
        prefs.edit().putString("session_token", "any").commit()
        controller = Robolectric.buildActivity(MainTvPlayerActivity::class.java).setup()
        waitFor { activity.binding.idleOverlay.isShown }
        assertEquals(activity.getString(R.string.error_load_channels), activity.binding.idleTitle.text.toString())
        // showMessage(null) hides the overlay again.
        activity.playerManager!!.callback.showMessage(null)
        assertFalse(activity.binding.idleOverlay.isShown)
    }
}
