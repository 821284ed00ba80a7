/*
 * Activity result callback for the updater. Both modes do nothing once the updater's bootstrap is
 * null. Mode 0 starts the install if the app may now request installs, and otherwise shows the
 * permission error. Other modes finish the player activity on RESULT_OK, and otherwise show the
 * install-failed error.
 */
package com.torrevel.player;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class BootstrapCallback implements ActivityResultCallback {
    public final int mode;
    public final AppUpdater owner;

    public BootstrapCallback(AppUpdater appUpdater, int mode) {
        this.mode = mode;
        this.owner = appUpdater;
    }

    @Override
    public final void onActivityResult(Object obj) {
        int mode = this.mode;
        // The result is cast for every mode, but only the non-zero branch reads its result code.
        ActivityResult result = (ActivityResult) obj;
        switch (mode) {
            case 0: {
                AppUpdater updater = this.owner;
                if (updater.bootstrap != null) {
                    if (updater.canRequestInstalls()) {
                        updater.startInstall();
                    } else {
                        updater.showUpdateDialog(R.string.update_error_permission);
                    }
                }
                return;
            }
            default: {
                AppUpdater updater = this.owner;
                if (updater.bootstrap != null) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        ((MainTvPlayerActivity) updater.activity).finish();
                    } else {
                        updater.showUpdateDialog(R.string.update_error_install_failed);
                    }
                }
                return;
            }
        }
    }
}
