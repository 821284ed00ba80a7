/*
 * Pairs this device with the server by polling init-pairing until the server returns a session
 * token. A description of the device is built once on the IO dispatcher. Each request then carries
 * the activity's current deviceUid. Each reply may replace the stored device uid, the poll
 * interval, the pairing code or the QR payload held in activity.pairingState, and only the parts
 * that changed are redrawn. A token is saved to preferences before the main player is opened, and
 * a null reply is shown as a connectivity failure and retried after five seconds.
 */
package com.torrevel.player

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.withStateAtLeast
import app.torrevel.PairingPrompt
import app.torrevel.QrCodeRenderer
import com.torrevel.player.api.InitPairingRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.net.NetworkInterface
import java.util.TimeZone

/**
 * The loop ends only on cancellation or after a token arrives. Views are changed between the IO
 * calls, so it relies on the caller's dispatcher being the main thread.
 */
internal suspend fun CoroutineScope.pollPairing(activity: PairingActivity) {
    // The request is built once. Only deviceUid is swapped in per poll, because a reply may change
    // it.
    val request = withContext(Dispatchers.IO) { initPairingRequest(activity) }.apply { Log.i("PairingActivity", "ТВ: $manufacturer $model, $screenResolution") }

    while (isActive) {
        val response = withContext(Dispatchers.IO) { activity.app.api.initPairing(request.copy(deviceUid = activity.deviceUid)) }

        if (response == null) {
            activity.binding.statusText.text = activity.getString(R.string.pairing_connectivity_failed)
            // This is a fixed back-off, independent of pollIntervalMs.
            delay(5000L)
        } else {
            // A uid is adopted and persisted only if it is non-blank and differs from the current
            // one, so the same uid repeated causes no preference writes.
            response.deviceUid?.takeIf { it.isNotBlank() && it != activity.deviceUid }?.let {
                activity.deviceUid = it
                activity.app.playerPrefs.preferences.edit { putString("device_uid", it) }
            }
            val sessionToken = response.sessionToken?.takeIf { it.isNotBlank() }
            if (sessionToken != null) {
                activity.app.playerPrefs.preferences.edit { putString("session_token", sessionToken) }
                // The token is already stored at this point. This suspends until the activity is
                // at least resumed, so openMainPlayer is never called while it is paused. The
                // return below ends polling.
                activity.lifecycle.withStateAtLeast(Lifecycle.State.RESUMED) {
                    activity.binding.statusText.text = activity.getString(R.string.pairing_connected)
                    activity.openMainPlayer()
                }
                return
            }
            // Server seconds are clamped to 2..30, e.g. 1 gives 2000 ms and 45 gives 30000 ms. A
            // missing value keeps the previous interval.
            response.pollIntervalSec?.let { activity.pollIntervalMs = it.coerceIn(2, 30) * 1000L }
            val prevPairingState = activity.pairingState
            // A missing or blank code keeps the previous code.
            val newCode = response.pairingCode?.trim()?.takeIf(String::isNotEmpty) ?: prevPairingState.code
            // A deep link sent by the server replaces the old one; otherwise the old one is kept while the code is unchanged.
            val qrCodeDeepLink = response.qrCodeDeepLink
            // A deep link that is sent but blank clears the QR. With no deep link, the old payload
            // survives only if there was no previous code or the code is unchanged. A new code
            // without a link leaves the payload null.
            val newQrPayload = if (qrCodeDeepLink != null) qrCodeDeepLink.trim().takeIf(String::isNotEmpty) else prevPairingState.qrPayload.takeIf { prevPairingState.code == null || newCode == prevPairingState.code }
            activity.pairingState = PairingPrompt(newCode, newQrPayload).also { newPairingState ->
                if (prevPairingState != newPairingState) {
                    if (prevPairingState.code != newPairingState.code) activity.binding.codeText.text = activity.getString(R.string.pairing_code_display, newPairingState.code)
                    // The QR bitmap is rebuilt only when its payload changed, not on every poll.
                    if (prevPairingState.qrPayload != newPairingState.qrPayload) activity.binding.qrImage.setImageBitmap(QrCodeRenderer.renderQr(activity.resources.getDimensionPixelSize(R.dimen.pairing_qr_size), 16, newPairingState.qrPayload))
                    activity.binding.actionButton.isEnabled = newPairingState.findLinkFor(activity.getString(R.string.pairing_open_instructions)) != null
                }
            }
            activity.binding.statusText.text = activity.getString(R.string.pairing_waiting)
            // This waits the server-chosen interval, 2 to 30 s, or whatever was set before.
            delay(activity.pollIntervalMs)
        }
    }
}

/**
 * Describes this device for init-pairing. Reads the system, so it runs off the main thread;
 * deviceUid is left out here, as pollPairing adds the current one to every request.
 */
@SuppressLint("HardwareIds")
internal fun initPairingRequest(activity: PairingActivity): InitPairingRequest {
    val metrics = activity.resources.displayMetrics
    // Android 6+ hides the real MAC from apps, so null (or the fixed 02:00:00:00:00:00) is normal.
    val mac = runCatching { (NetworkInterface.getByName("eth0") ?: NetworkInterface.getByName("wlan0"))?.hardwareAddress }.getOrNull()
    // The UI mode's type bits decide "tv". Otherwise the density is sent instead, e.g. "320dpi".
    val isTv = (activity.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
    // Apps that can play a video stream, as far as package visibility lets this app see them.
    val mediaApps = runCatching {
        // Any failure yields an empty list. distinct and sorted keep the list in a stable order
        // across calls.
        activity.packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/video"), "video/*"), 0)
            .map { it.activityInfo.packageName }.distinct().sorted()
    }.getOrDefault(emptyList())
    // MAC bytes become upper-case hex pairs joined by colons, e.g. 0x0a, 0x1b gives "0A:1B". A
    // null ANDROID_ID is sent as an empty string.
    return InitPairingRequest(
        macAddress = mac?.joinToString(":") { "%02X".format(it) },
        androidId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID).orEmpty(),
        manufacturer = Build.MANUFACTURER,
        model = Build.MODEL,
        screenResolution = "${metrics.widthPixels}x${metrics.heightPixels}",
        screenClass = if (isTv) "tv" else "${metrics.densityDpi}dpi",
        timezone = TimeZone.getDefault().id,
        osVersion = "${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})",
        // The same version string the heartbeat sends.
        appVersion = "1.0.18",
        mediaApps = mediaApps,
    )
}
