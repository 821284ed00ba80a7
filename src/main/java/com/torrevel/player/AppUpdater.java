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

import com.google.android.gms.internal.pal.E5;
import com.torrevel.player.api.BootstrapResponse;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppUpdater {
    public final KeyEvent.Callback activity;

    public Object bootstrap;

    public Object pendingCallback;

    public KeyEvent.Callback dialog;

    public Object subscription;

    public Object task;

    public Object apkFile;

    public final Object permissionLauncher$delegate;
    public final Object settingsLauncher;
    public final Object installLauncher;

    /**
     * Registers both launchers during construction. Each takes the next "activity_rq#" key from
     * the counter, so the settings launcher always gets the lower key.
     */
    public AppUpdater(MainTvPlayerActivity activity) {
        this.activity = activity;

        this.permissionLauncher$delegate = new y1.f_2(
            new LazyInitializer(this, 0)
        );

        // Registers both launchers on the activity's result registry
        androidx.fragment.app.O_2 settingsContract = new androidx.fragment.app.O_2(2);
        BootstrapCallback settingsCallback = new BootstrapCallback(this, 0);
        e.h_2 registry = activity.k;
        AtomicInteger requestCounter = activity.j;
        this.settingsLauncher = registry.c(
            "activity_rq#" + requestCounter.getAndIncrement(),
            activity,
            settingsContract,
            settingsCallback
        );
        androidx.fragment.app.O_2 installContract = new androidx.fragment.app.O_2(2);
        BootstrapCallback installCallback = new BootstrapCallback(this, 1);
        this.installLauncher = registry.c(
            "activity_rq#" + requestCounter.getAndIncrement(),
            activity,
            installContract,
            installCallback
        );
    }

    /**
     * Installs at once when already allowed. Otherwise it opens the per-app unknown-sources
     * screen, then the general security screen, and shows the error message if neither opens.
     */
    public final void requestInstallPermission() {
        e.e_2 settingsLauncher = (e.e_2) this.settingsLauncher;
        if (canRequestInstalls()) {
            startInstall();
            return;
        }
        // Dismissed before leaving for settings so the dialog is not left open behind that screen.
        Dialog alertDialog = (AlertDialog) this.dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        try {
            Intent intent = new Intent(
                "android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                Uri.parse("package:" + ((MainTvPlayerActivity) this.activity).getPackageName())
            );
            settingsLauncher.a(intent);
        } catch (ActivityNotFoundException notFound) {
            try {
                settingsLauncher.a(new Intent("android.settings.SECURITY_SETTINGS"));
            } catch (ActivityNotFoundException securityNotFound) {
                showUpdateDialog(Integer.valueOf(2131886286));
            }
        } catch (SecurityException denied) {
            showUpdateDialog(Integer.valueOf(2131886286));
        }
    }

    /**
     * Before API 26 there is no per-app install permission to request, so installs count as
     * allowed.
     */
    public final boolean canRequestInstalls() {
        if (Build.VERSION.SDK_INT < 26) {
            return true;
        }
        return ((MainTvPlayerActivity) this.activity).getPackageManager().canRequestPackageInstalls();
    }

    /**
     * A missing APK, or a path that is not a regular file, shows a message instead of launching
     * the installer.
     */
    public final void startInstall() {
        File file = (File) this.apkFile;
        if (file == null || !file.isFile()) {
            file = null;
        }
        if (file == null) {
            showUpdateDialog(Integer.valueOf(2131886280));
            return;
        }
        Context context = (MainTvPlayerActivity) this.activity;
        B.d_2 config = B.e_2.c(
            context,
            context.getPackageName() + ".updates"
        );
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException pathError) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        // Picks the configured root with the longest path containing the file
        Map.Entry match = null;
        // Longest matching root wins. With roots "/a" and "/a/b", the file "/a/b/c.apk" maps to
        // "/a/b".
        for (Map.Entry entry : (Set<Map.Entry>) config.b.entrySet()) {
            String rootPath = ((File) entry.getValue()).getPath();
            if (B.d_2.a(canonicalPath, rootPath) && (match == null || rootPath.length() > ((File) match.getValue()).getPath().length())) {
                match = entry;
            }
        }
        if (match == null) {
            throw new IllegalArgumentException(E5.i("Failed to find configured root that contains ", canonicalPath));
        }
        String matchPath = ((File) match.getValue()).getPath();
        // Strips the root and its separator: root "/a/b" and file "/a/b/c.apk" give "c.apk". A
        // root ending in "/" already includes the separator.
        String substring = matchPath.endsWith("/") ? canonicalPath.substring(matchPath.length()) : canonicalPath.substring(matchPath.length() + 1);
        // The root key is encoded fully, while the remainder keeps its "/" separators.
        String encodedPath = Uri.encode((String) match.getKey()) + '/' + Uri.encode(substring, "/");
        Uri.Builder builder = new Uri.Builder();
        Uri.Builder pathBuilder = builder.scheme("content").authority(config.a).encodedPath(encodedPath);
        Uri uri = pathBuilder.build();
        Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE", uri);
        // Flag 1 grants read access to the content URI. The ClipData carries the same URI so the
        // grant reaches the installer.
        intent.addFlags(1);
        intent.setClipData(ClipData.newRawUri("APK", uri));
        // Asks the installer to return a result so the install callback runs.
        intent.putExtra("android.intent.extra.RETURN_RESULT", true);
        Dialog alertDialog = (AlertDialog) this.dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        try {
            ((e.e_2) this.installLauncher).a(intent);
        } catch (ActivityNotFoundException | SecurityException launchError) {
            showUpdateDialog(Integer.valueOf(2131886283));
        }
    }

    /**
     * num is a message resource. Null means the plain update prompt with the changelog, and it
     * also switches the positive button text.
     */
    public final void showUpdateDialog(Integer num) {
        MainTvPlayerActivity context = (MainTvPlayerActivity) this.activity;
        BootstrapResponse response = (BootstrapResponse) this.bootstrap;
        // Without a bootstrap response nothing is shown.
        if (response == null) {
            return;
        }
        // Russian changelog only for a "ru" locale; English otherwise.
        String changelog = "ru".equals(context.getResources().getConfiguration().locale.getLanguage())
            ? response.getApkChangelogRu()
            : response.getApkChangelogEn();
        String versionName = response.getApkLatestVersionName();
        String versionLabel;
        // Version label falls back from the trimmed name to the latest code, then to the minimum
        // code.
        if (versionName == null || (versionLabel = R1.g_2.r0(versionName).toString()) == null || versionLabel.length() <= 0) {
            versionLabel = null;
        }
        if (versionLabel == null) {
            Long latestCode = response.getApkLatestVersionCode();
            versionLabel = String.valueOf(latestCode == null ? response.getApkMinVersionCode() : latestCode);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setTitle(context.getString(2131886278, versionLabel))
            .setPositiveButton(num == null ? 2131886288 : 2131886287, new ButtonListener(this, 0))
            .setCancelable(!requiresUpdate());
        // Message precedence: explicit message, then changelog plus the permission note separated
        // by a blank line, then changelog alone.
        if (num != null) {
            builder.setMessage(num.intValue());
        } else if (!canRequestInstalls()) {
            String permissionNote = context.getString(2131886282);
            builder.setMessage(changelog != null && !R1.g_2.i0(changelog)
                ? E5.c(changelog, "\n\n", permissionNote)
                : permissionNote);
        } else if (changelog != null && !R1.g_2.i0(changelog)) {
            builder.setMessage(changelog);
        }
        // A required update gets no dismiss button or cancel handling, and the dialog is not
        // cancelable.
        if (!requiresUpdate()) {
            builder.setNegativeButton(2131886285, new ButtonListener(this, 1));
            builder.setOnCancelListener(new CancelListener(this, 0));
        }
        // The old dialog is dismissed even when the new one will not be shown.
        Dialog previous = (AlertDialog) this.dialog;
        if (previous != null) {
            previous.dismiss();
        }
        // Showing a dialog on a finishing or destroyed activity would fail, so it is skipped.
        if (context.isFinishing() || context.isDestroyed()) {
            return;
        }
        this.dialog = builder.show();
    }

    /**
     * Any minimum version code above 19 forces the update. A missing response or code counts as 0,
     * so the update stays optional.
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
        // Read before the fields are cleared so the callback can still run last.
        R1.e_2 onCancel = (R1.e_2) this.pendingCallback;
        S1.k0 subscription = (S1.k0) this.subscription;
        if (subscription != null) {
            S1.w_2.c(subscription);
        }
        e2.i task = (e2.i) this.task;
        if (task != null) {
            task.d();
        }
        // Cleared after cancelling so a later release() does nothing but run no callback twice.
        this.subscription = null;
        this.task = null;
        this.pendingCallback = null;
        this.bootstrap = null;
        if (onCancel != null) {
            onCancel.a();
        }
    }

    // In this form the fields hold views instead of updater state
    public AppUpdater(LinearLayout root, TextView firstText, ImageView image, FrameLayout container, TextView secondText,
            ProgressBar progress, TextView thirdText, TextView fourthText, TextView fifthText, TextView sixthText) {
        this.activity = root;
        this.bootstrap = firstText;
        this.pendingCallback = image;
        this.dialog = container;
        this.subscription = secondText;
        this.task = progress;
        this.apkFile = thirdText;
        this.permissionLauncher$delegate = fourthText;
        this.settingsLauncher = fifthText;
        this.installLauncher = sixthText;
    }
}
