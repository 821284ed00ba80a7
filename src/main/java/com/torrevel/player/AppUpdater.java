/*
 * Drives the in-app update flow for a TV activity: it keeps the latest bootstrap response, decides
 * from it whether an update is mandatory, shows the update dialog, obtains the unknown-sources
 * install permission through system settings and hands the downloaded APK to the system installer.
 * Both activity-result launchers are registered in the constructor, so an instance has to be
 * created while the activity is being set up. The dialog, bootstrap, download job, network call
 * and APK file live in fields shared by every method. release() cancels the running work and
 * clears the session state.
 */
package com.torrevel.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import com.torrevel.player.api.BootstrapResponse;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import kotlinx.coroutines.Job;
import okhttp3.Call;

public final class AppUpdater {
    public final KeyEvent.Callback activity;

    /**
     * Last bootstrap response, read by showUpdateDialog() and requiresUpdate(); release() sets it
     * to null, after which showUpdateDialog() shows nothing.
     */
    public Object bootstrap;

    /**
     * Callback that release() runs once at its end, after clearing this field.
     */
    public Object pendingCallback;

    /**
     * Dialog currently on screen; it is dismissed before every new dialog and before launching
     * settings or the installer.
     */
    public KeyEvent.Callback dialog;

    /**
     * Coroutine job that release() cancels.
     */
    public Object subscription;

    /**
     * Network call that release() cancels.
     */
    public Object task;

    /**
     * Downloaded APK for the installer; startInstall() treats it as missing unless it is an
     * existing regular file.
     */
    public Object apkFile;

    public final Object downloadClientLazy;
    public final Object settingsLauncher;
    public final Object installLauncher;

    public AppUpdater(MainTvPlayerActivity activity) {
        this.activity = activity;

        // The value is created on first access, not while constructing.
        this.downloadClientLazy = LazyKt.lazy(
            new LazyInitializer(this, 0)
        );

        // Registers both launchers on the activity's result registry
        ActivityResultContracts.StartActivityForResult settingsContract = new ActivityResultContracts.StartActivityForResult();
        BootstrapCallback settingsCallback = new BootstrapCallback(this, 0);
        // Registration has to happen before the activity reaches STARTED, otherwise the result
        // registry throws IllegalStateException; results from the settings screen go to
        // settingsCallback.
        this.settingsLauncher = activity.registerForActivityResult(
            settingsContract,
            settingsCallback
        );
        ActivityResultContracts.StartActivityForResult installContract = new ActivityResultContracts.StartActivityForResult();
        BootstrapCallback installCallback = new BootstrapCallback(this, 1);
        // Results from the installer go to installCallback, because the install intent asks for
        // RETURN_RESULT.
        this.installLauncher = activity.registerForActivityResult(
            installContract,
            installCallback
        );
    }

    public final void requestInstallPermission() {
        ActivityResultLauncher settingsLauncher = (ActivityResultLauncher) this.settingsLauncher;
        // When installs are already allowed, the settings screen is skipped and installation
        // starts at once.
        if (canRequestInstalls()) {
            startInstall();
            return;
        }
        Dialog alertDialog = (AlertDialog) this.dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        try {
            // Opens this package's unknown-sources screen. If no activity handles it, the general
            // security settings are tried, and if that also fails the error dialog is shown.
            Intent intent = new Intent(
                "android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                Uri.parse("package:" + ((MainTvPlayerActivity) this.activity).getPackageName())
            );
            settingsLauncher.launch(intent);
        } catch (ActivityNotFoundException notFound) {
            try {
                settingsLauncher.launch(new Intent("android.settings.SECURITY_SETTINGS"));
            } catch (ActivityNotFoundException securityNotFound) {
                showUpdateDialog(Integer.valueOf(R.string.update_error_permission));
            }
        } catch (SecurityException denied) {
            // A SecurityException from the first launch goes straight to the error dialog without
            // trying the security settings.
            showUpdateDialog(Integer.valueOf(R.string.update_error_permission));
        }
    }

    public final boolean canRequestInstalls() {
        // Before Android 8.0 there is no per-app install permission, so installs count as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        return ((MainTvPlayerActivity) this.activity).getPackageManager().canRequestPackageInstalls();
    }

    public final void startInstall() {
        File file = (File) this.apkFile;
        // A path that does not exist or is a directory counts as no file.
        if (file == null || !file.isFile()) {
            file = null;
        }
        if (file == null) {
            showUpdateDialog(Integer.valueOf(R.string.update_error_file_missing));
            return;
        }
        Context context = (MainTvPlayerActivity) this.activity;
        // The content URI comes from the app's FileProvider; a file outside its configured roots
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(
            context,
            context.getPackageName() + ".updates",
            file
        );
        // Read access is granted through both the flag and the ClipData so that the installer can
        // open the content URI.
        Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE", uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri("APK", uri));
        // Asks the installer to report its outcome back to installLauncher's callback.
        intent.putExtra("android.intent.extra.RETURN_RESULT", true);
        Dialog alertDialog = (AlertDialog) this.dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        try {
            ((ActivityResultLauncher) this.installLauncher).launch(intent);
        } catch (ActivityNotFoundException | SecurityException launchError) {
            // If there is no installer activity or the launch is refused, the dialog comes back
            // with the install-failed message.
            showUpdateDialog(Integer.valueOf(R.string.update_error_install_failed));
        }
    }

    /**
     * A string resource id shows that text as an error with a Retry button; null shows the regular
     * update offer with an Update button.
     */
    public final void showUpdateDialog(Integer num) {
        MainTvPlayerActivity context = (MainTvPlayerActivity) this.activity;
        BootstrapResponse response = (BootstrapResponse) this.bootstrap;
        // Without a bootstrap response there is nothing to describe, so no dialog is shown.
        if (response == null) {
            return;
        }
        // The Russian changelog is used only when the device language is Russian; every other
        // language gets the English text.
        String changelog = "ru".equals(context.getResources().getConfiguration().locale.getLanguage())
            ? response.getApkChangelogRu()
            : response.getApkChangelogEn();
        String versionName = response.getApkLatestVersionName();
        String versionLabel;
        // The version name " 2.3 " gives the label "2.3"; a null or blank name falls through to
        // the version codes.
        if (versionName == null || (versionLabel = StringsKt.trim(versionName).toString()) == null || versionLabel.length() <= 0) {
            versionLabel = null;
        }
        if (versionLabel == null) {
            Long latestCode = response.getApkLatestVersionCode();
            // Uses the latest version code, or the minimum code if there is none; with a latest
            // code of 42 the title shows "42".
            versionLabel = String.valueOf(latestCode == null ? response.getApkMinVersionCode() : latestCode);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.update_dialog_title, versionLabel))
            .setPositiveButton(num == null ? R.string.update_button_update : R.string.update_button_retry, new DialogClickHandler(this, 0))
            .setCancelable(!requiresUpdate());
        // Message priority: the error text first, then the changelog followed by the permission
        // note while installs are not yet allowed, then the changelog alone; a blank changelog is
        // left out.
        if (num != null) {
            builder.setMessage(num.intValue());
        } else if (!canRequestInstalls()) {
            String permissionNote = context.getString(R.string.update_permission_note);
            builder.setMessage(changelog != null && !StringsKt.isBlank(changelog)
                ? changelog + "\n\n" + permissionNote
                : permissionNote);
        } else if (changelog != null && !StringsKt.isBlank(changelog)) {
            builder.setMessage(changelog);
        }
        // Only an optional update gets a Later button and a cancel listener, which matches the
        // dialog being cancelable only then.
        if (!requiresUpdate()) {
            builder.setNegativeButton(R.string.update_button_later, new DialogClickHandler(this, 1));
            builder.setOnCancelListener(new CancelHandler(this, 0));
        }
        // The old dialog is dismissed even when the new one ends up not being shown.
        Dialog previous = (AlertDialog) this.dialog;
        if (previous != null) {
            previous.dismiss();
        }
        // No window is shown for an activity that is finishing or destroyed.
        if (context.isFinishing() || context.isDestroyed()) {
            return;
        }
        this.dialog = builder.show();
    }

    /**
     * True only when the minimum version code is above 19: 20 gives true, while 19 or a missing
     * value (treated as 0) gives false.
     */
    public final boolean requiresUpdate() {
        Long num;
        BootstrapResponse bootstrapResponse = (BootstrapResponse) this.bootstrap;
        long minCode = 0;
        if (bootstrapResponse != null && (num = bootstrapResponse.getApkMinVersionCode()) != null) {
            minCode = num;
        }
        return minCode > 19;
    }

    public final void release() {
        // The callback is read before its field is cleared so that it can still run once at the
        // end.
        Function0 onCancel = (Function0) this.pendingCallback;
        Job subscription = (Job) this.subscription;
        if (subscription != null) {
            subscription.cancel(null);
        }
        Call task = (Call) this.task;
        if (task != null) {
            task.cancel();
        }
        // The dialog and apkFile fields are left as they are.
        this.subscription = null;
        this.task = null;
        this.pendingCallback = null;
        this.bootstrap = null;
        if (onCancel != null) {
            onCancel.invoke();
        }
    }

    // In this form the fields hold views instead of updater state
    public AppUpdater(LinearLayout root, TextView firstText, ImageView image, FrameLayout container, TextView secondText,
            ProgressBar progress, TextView thirdText, TextView fourthText, TextView fifthText, TextView sixthText) {
        // Each field gets one of the given views; no launcher is registered and no lazy value is
        // set up.
        this.activity = root;
        this.bootstrap = firstText;
        this.pendingCallback = image;
        this.dialog = container;
        this.subscription = secondText;
        this.task = progress;
        this.apkFile = thirdText;
        this.downloadClientLazy = fourthText;
        this.settingsLauncher = fifthText;
        this.installLauncher = sixthText;
    }
}
