/*
 * Handles clicks on the update dialogs. Mode 0 either retries the install of an APK already saved
 * on the updater, or checks the bootstrap response's version and URL and starts a download. To
 * download, it builds an OkHttp call, shows a progress dialog in place of the current one, and
 * stores the call and a lifecycle-scoped coroutine on the updater. Mode 1 and any other value
 * release the updater. The updater's activity, apkFile, bootstrap, dialog, task and subscription
 * fields are the shared state read and written here.
 */
package com.torrevel.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.lifecycle.LifecycleOwnerKt;

import com.torrevel.player.api.BootstrapResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Click listener of the update dialogs: starts the APK download or releases the updater.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * 0 starts or retries the update; any other value releases the updater.
     */
    public final int mode; // selects the action performed on click
    public final AppUpdater owner;

    public DialogClickHandler(AppUpdater owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {

        switch (mode) {
            case 0:
                MainTvPlayerActivity activity = (MainTvPlayerActivity) owner.activity;
                File apk = (File) owner.apkFile;

                // If APK file already downloaded, retry install
                if (apk != null && apk.isFile()) {
                    owner.requestInstallPermission();
                } else {
                    BootstrapResponse bootstrap = (BootstrapResponse) owner.bootstrap;

                    // Without a bootstrap response the click does nothing.
                    if (bootstrap != null) {
                        Long latestVer = bootstrap.getApkLatestVersionCode();
                        String apkUrl = bootstrap.getApkUrl();
                        HttpUrl url = null;
                        if (apkUrl != null) {
                            try {
                                // HttpUrl.get throws IllegalArgumentException on strings it cannot
                                // parse, which leaves url null so the check below rejects it.
                                url = HttpUrl.get(apkUrl);
                            } catch (IllegalArgumentException e) {
                                // malformed URL: no download
                            }
                        }
                        Long minVer = bootstrap.getApkMinVersionCode();

                        // Only versions above 19 that meet the minimum and have a usable URL are downloaded
                        if (latestVer == null || latestVer <= 19L || latestVer < (minVer != null ? minVer : 0L) || url == null || !url.isHttps()) {
                            owner.showUpdateDialog(R.string.update_later);
                        } else {
                            // Start new download of APK file
                            OkHttpClient client = (OkHttpClient) ((Lazy) owner.downloadClientLazy).getValue();
                            final Call activeTask = client.newCall(new Request.Builder().url(url).build());
                            ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                            // The bar starts indeterminate with a 0 to 100 range, ready for
                            // percentage values later.
                            progressBar.setIndeterminate(true);
                            progressBar.setMax(100);

                            LinearLayout wrapper = new LinearLayout(activity);
                            // 24 dp converted to pixels: at density 2.0 the padding is 48 px on
                            // each side.
                            int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
                            wrapper.setPadding(padding, padding, padding, padding);
                            wrapper.addView(progressBar, new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            ));

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                    .setTitle(R.string.dialog_title_downloading)
                                    .setView(wrapper)
                                    .setCancelable(!owner.requiresUpdate());

                            if (!owner.requiresUpdate()) {
                                // Mode 2 reaches the default branch, which releases the updater;
                                // the cancel listener does the same.
                                builder.setNegativeButton(R.string.action_cancel, new DialogClickHandler(owner, 2));
                                builder.setOnCancelListener(new CancelHandler(owner, 1));
                            }
                            Intrinsics.checkNotNull(builder);

                            // The previous dialog is dismissed first so that only one update
                            // dialog is on screen.
                            AlertDialog dialog = (AlertDialog) owner.dialog;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The dialog is only shown while the activity is neither finishing nor
                            // destroyed.
                            if (!activity.isFinishing() && !activity.isDestroyed()) {
                                owner.dialog = builder.show();
                            }
                            owner.task = activeTask;
                            // The coroutine runs in the activity's lifecycle scope, so it is
                            // cancelled when the activity is destroyed. It receives the updater,
                            // the call, the latest version code and the bar.
                            owner.subscription = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> LifecycleLoadCoroutineKt.lifecycleLoad(owner, activeTask, latestVer, progressBar, continuation));
                        }
                    }
                }
                break;
            case 1: {
                owner.release();
                return;
            }
            default: {
                owner.release();
                return;
            }
        }
    }
}
