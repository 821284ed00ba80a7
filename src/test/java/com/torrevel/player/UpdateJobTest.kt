package com.torrevel.player

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import java.io.File
import java.nio.file.Files
import okhttp3.internal.platform.Platform
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import stub.StubBackend

/**
 * The self-update against the stub, over HTTPS (the app takes an APK over HTTPS only): a key store
 * from keytool and an APK from aapt are made into a copy of the stub's data with an update offer.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class UpdateJobTest {
    private val data: File = Files.createTempDirectory("stub-update").toFile()
    private lateinit var stub: StubBackend
    private lateinit var activity: MainTvPlayerActivity

    private fun run(vararg command: String) = assertEquals(0, ProcessBuilder(*command).inheritIO().start().waitFor())

    /** Starts the stub with the offer (minimum [min]) and the player screen, and waits for the dialog. */
    private fun start(min: Int?) {
        File("stubs/data").listFiles()!!.forEach { it.copyTo(File(data, it.name)) }
        val catalog = File(data, "catalog.json")
        catalog.writeText(catalog.readText().replace("\"apk_latest_version_code\": null", "\"apk_latest_version_code\": 20")
            .replace("\"apk_min_version_code\": null", "\"apk_min_version_code\": $min"))
        val apk = File(data, "apk").apply { mkdirs() }
        File(apk, "AndroidManifest.xml").writeText("""<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.torrevel.player" android:versionCode="20"/>""")
        run("aapt", "package", "-M", "$apk/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "$data/player-20.apk")
        val keys = "$data/stub.p12"
        run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys, "-storetype", "PKCS12", "-storepass", "stubpass",
            "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
        mapOf("stub.data" to data.path, "stub.keystore" to keys, "javax.net.ssl.trustStore" to keys,
            "javax.net.ssl.trustStorePassword" to "stubpass", "javax.net.ssl.trustStoreType" to "PKCS12").forEach { (k, v) -> System.setProperty(k, v) }
        // OkHttp keeps the platform of an earlier test, which may have had Conscrypt.
        Platform.resetForTests()
        stub = StubBackend.start(0)
        RuntimeEnvironment.getApplication().getSharedPreferences("torrevel_player", Context.MODE_PRIVATE).edit()
            .putString("session_token", stub.pairedSession()).putString("base_url", stub.base())
            .putString("fallback_base_url", stub.base()).commit()
        activity = Robolectric.buildActivity(MainTvPlayerActivity::class.java).setup().get()
        runUntil(20) { ShadowAlertDialog.getLatestAlertDialog() != null }
    }

    @After
    fun tearDown() {
        listOf("stub.data", "stub.keystore", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType")
            .forEach { System.clearProperty(it) }
        stub.stop()
        data.deleteRecursively()
        Platform.resetForTests()
    }

    private val dialog get() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    private fun click(which: Int, next: () -> Boolean) {
        val before = dialog
        before.getButton(which).performClick()
        runUntil(20) { dialog !== before && next() }
    }

    /**
     * The offer shows version and changelog; Update downloads the APK into cache/updates with
     * progress. Robolectric knows no signers of the installed app, so isValidUpdate rejects it.
     */
    @Test
    fun offerDownloadsTheApkAndTheCheckRejectsIt() {
        start(null)
        assertTrue(shadowOf(dialog).title.contains("1.0.19"))
        assertTrue(shadowOf(dialog).message.contains("Bug fixes"))
        click(DialogInterface.BUTTON_POSITIVE) { true }
        val progress = findBar(dialog.window!!.decorView)!!
        runUntil(20) { shadowOf(dialog).message?.toString() == activity.getString(R.string.error_storage) }
        assertEquals(activity.getString(R.string.error_storage), shadowOf(dialog).message)
        assertTrue(stub.events.contains("GET /files/player-20.apk"))
        // The bar showed the percentage while the file came and turned indeterminate for the check.
        assertEquals(100, ReflectionHelpers.getField<Int>(progress, "mProgress"))
        // The rejected download leaves nothing behind.
        assertEquals(0, File(activity.cacheDir, "updates").list()!!.size)
    }

    private fun findBar(view: View): ProgressBar? = when (view) {
        is ProgressBar -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findBar(view.getChildAt(it)) }
        else -> null
    }

    /** Later goes on to the guide; a forced offer has no Later; plain HTTP and a missing APK fail. */
    @Test
    fun laterForcedAndFailedDownloads() {
        start(20)
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        val offer = activity.updater.bootstrap as com.torrevel.player.api.BootstrapResponse
        activity.updater.bootstrap = offer.copy(apkMinVersionCode = null, apkUrl = stub.base() + "/files/missing.apk")
        activity.updater.showUpdateDialog(null)
        click(DialogInterface.BUTTON_POSITIVE) { shadowOf(dialog).message == activity.getString(R.string.error_download) }
        assertEquals(activity.getString(R.string.error_download), shadowOf(dialog).message)
        activity.updater.bootstrap = offer.copy(apkMinVersionCode = null, apkUrl = offer.apkUrl!!.replace("https:", "http:"))
        click(DialogInterface.BUTTON_POSITIVE) { true }
        assertEquals(activity.getString(R.string.update_later), shadowOf(dialog).message)
        click(DialogInterface.BUTTON_NEGATIVE) { stub.events.contains("GET /epg.xml") }
        assertTrue(stub.events.contains("GET /epg.xml"))
    }

    /**
     * A downloaded APK goes to the install-permission screen first, then, once allowed, to the
     * installer as a content URI of the updates FileProvider; the installer's OK closes the app.
     */
    @Test
    fun installAsksPermissionThenHandsTheFileToTheInstaller() {
        start(null)
        val apk = File(activity.cacheDir, "updates/player-20.apk").apply { parentFile!!.mkdirs(); writeBytes(File(data, "player-20.apk").readBytes()) }
        activity.updater.apkFile = apk
        activity.updater.requestInstallPermission()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.intent.action)
        assertEquals("package:com.torrevel.player", settings.intent.dataString)
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        val install = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.intent.action)
        assertEquals("content://com.torrevel.player.updates/updates/player-20.apk", install.intent.dataString)
        shadowOf(activity).receiveResult(install.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
