package com.torrevel.player;

import activityresult.LaunchResult;
import activityresult.ResultCallback;

/**
 * Both modes do nothing once bootstrap is null. Mode 0 installs if installs are allowed, else
 * shows an update dialog; other modes finish the activity on RESULT_OK.
 */
public final class BootstrapCallback implements ResultCallback {
    public final int mode;
    public final AppUpdater owner;

    public BootstrapCallback(AppUpdater appUpdater, int i2) {
        this.mode = i2;
        this.owner = appUpdater;
    }

    @Override
    public final void onActivityResult(Object obj) {
        int mode = this.mode;
        LaunchResult result = (LaunchResult) obj;
        switch (mode) {
            case 0: {
                AppUpdater updater = this.owner;
                if (updater.bootstrap != null) {
                    if (updater.canRequestInstalls()) {
                        updater.startInstall();
                    } else {
                        updater.showUpdateDialog(2131886286);
                    }
                }
                return;
            }
            default: {
                AppUpdater updater = this.owner;
                if (updater.bootstrap != null) {
                    // -1 == Activity.RESULT_OK
                    if (result.resultCode == -1) {
                        ((MainTvPlayerActivity) updater.activity).finish();
                    } else {
                        updater.showUpdateDialog(2131886283);
                    }
                }
                return;
            }
        }
    }
}
