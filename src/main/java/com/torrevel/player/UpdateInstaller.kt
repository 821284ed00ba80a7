/*
 * Downloads, checks and installs-in-place an update APK for the TV player activity, and reads that
 * activity's state for display decisions. downloadUpdate first reuses a cached
 * player-<version>.apk in the cache's updates folder if isValidUpdate accepts it. Otherwise it
 * streams the call's body into a temp file, reporting whole-percent progress, checks the byte
 * count, validates the file and renames it to the cached name. isValidUpdate compares package
 * name, version codes and signer sets through getSignatures. isUiIdle and showMessage read several
 * flags and views of the activity.
 */
package com.torrevel.player

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import androidx.core.view.isVisible
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import okhttp3.Call

internal class UpdateInstaller(@JvmField val activity: MainTvPlayerActivity) {
    /**
     * Any single condition is enough, e.g. a playing player whose window lost focus counts as
     * idle.
     */
    fun isUiIdle(): Boolean = activity.let { a ->
        a.isPaused || a.isShuttingDown || !a.hasWindowFocus() || a.player == null || a.binding.idleOverlay.isVisible || a.binding.loadingView.isVisible
    }

    // Accepts the APK only if it is the same package, has the expected version, is newer than the installed one and has the same signers.
    fun isValidUpdate(file: File, expectedVersionCode: Long): Boolean {
        val pm = activity.packageManager
        // On API 28+ both flags are requested, so getSignatures can use signingInfo or fall back
        // to signatures.
        val sigFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        // An archive that cannot be parsed is rejected.
        val apk = pm.getPackageArchiveInfo(file.absolutePath, sigFlags) ?: return false
        val self = pm.getPackageInfo(activity.packageName, sigFlags)
        if (apk.packageName != self.packageName) return false
        val apkVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) apk.longVersionCode else @Suppress("DEPRECATION") apk.versionCode.toLong()
        if (apkVersion != expectedVersionCode) return false
        val selfVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) self.longVersionCode else @Suppress("DEPRECATION") self.versionCode.toLong()
        // Equal or older versions are rejected, e.g. expected 18 with 18 installed fails even if
        // the APK itself matches.
        if (expectedVersionCode <= selfVersion) return false
        val selfSigs = getSignatures(self)
        // An empty own signer set rejects everything, so two empty sets never count as a match.
        if (selfSigs.isEmpty() || selfSigs != getSignatures(apk)) return false
        return true
    }

    suspend fun downloadUpdate(
        task: Call,
        expectedVersionCode: Long,
        progressUpdate: suspend (Int) -> Unit,
        progressSetup: suspend () -> Unit
    ): File {
        // This throws if the folder is missing and cannot be created.
        val updatesDir = File(activity.cacheDir, "updates").apply { if (!isDirectory && !mkdirs()) throw IOException() }
        // A valid cached file is returned without any network call. A cached file that fails the
        // check leads to a fresh download.
        File(updatesDir, "player-$expectedVersionCode.apk").let { if (it.isFile && isValidUpdate(it, expectedVersionCode)) return it }

        // Bytes go to a temp file first, so a partial download never carries the final name.
        val tempFile = File.createTempFile("download-", ".apk", updatesDir)
        try {
            // execute() is synchronous, so the caller's dispatcher must allow blocking I/O.
            task.execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) throw IOException()

                val totalBytes = body.contentLength()
                val available = updatesDir.usableSpace
                // The check runs only when both sizes are known. A contentLength of -1 never
                // exceeds the space, and a usableSpace of 0 skips the check.
                if (totalBytes > available && available > 0) throw IOException()

                var downloaded = 0L
                body.source().inputStream().use { input ->
                    BufferedOutputStream(tempFile.outputStream(), 8192).use { output ->
                        val buffer = ByteArray(1 shl 16)
                        var prevPercent = -1

                        while (true) {
                            // Cancellation is checked once per chunk of up to 64 KiB. It throws,
                            // and the finally block deletes the temp file.
                            currentCoroutineContext().ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            downloaded += read

                            if (totalBytes > 0) {
                                // For example, 1,500,000 of 3,000,000 bytes gives 50. Progress is
                                // reported only on change, so there are at most 101 calls.
                                val percent = (downloaded * 100 / totalBytes).coerceIn(0L..100L).toInt()
                                if (prevPercent != percent) {
                                    progressUpdate(percent)
                                    prevPercent = percent
                                }
                            }
                        }
                        // An empty body fails. So does a byte count that differs from a known
                        // length. With unknown length (-1), only non-empty is required.
                        if (downloaded == 0L || (totalBytes >= 0 && downloaded != totalBytes)) throw IOException()
                    }
                }
            }
            // This is called after the bytes are written and before verification.
            progressSetup()
            // A failed check throws a different type from the I/O failures above.
            if (!isValidUpdate(tempFile, expectedVersionCode)) throw PlayerException()
            currentCoroutineContext().ensureActive()
            val dest = File(updatesDir, "player-$expectedVersionCode.apk")
            // After a successful rename the temp path no longer exists, so the finally delete
            // matters only on failure.
            if (!tempFile.renameTo(dest)) throw IOException()
            return dest
        } finally {
            tempFile.delete()
        }
    }

    fun showMessage(message: String?) {
        // Nothing is shown while shutting down or while an ad is active. A null playerManager counts
        // as no ad.
        if (!activity.isShuttingDown && (activity.playerManager?.adActive != true)) {
            // A non-null message first hides the ad overlay. A null message shows the idle screen
            // instead.
            message?.let { activity.adOverlay?.hideAll() }
            // Only the installing-update message gets a second line of text.
            if (message == null) activity.showIdleScreen() else activity.showErrorScreen(message, if (message == activity.getString(R.string.installing_update_notification)) activity.getString(R.string.update_translations_notification) else null)
        }
    }

    companion object {
        // Prefers the APK content signers on API 28+, falling back to the legacy signatures.
        @JvmStatic
        @Suppress("DEPRECATION")
        fun getSignatures(packageInfo: PackageInfo): Set<Signature> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val signers = packageInfo.signingInfo?.apkContentsSigners
                if (signers != null && signers.isNotEmpty()) return signers.toSet()
            }
            // Null signatures become an empty set, which isValidUpdate rejects.
            return (packageInfo.signatures ?: emptyArray<Signature>()).toSet()
        }
    }
}
