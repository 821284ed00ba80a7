package com.torrevel.player;

import android.content.DialogInterface;

/**
 * Cancel listener of the update dialogs; releases the updater.
 */
public final class CancelHandler implements DialogInterface.OnCancelListener {
    /**
     * Both modes release the updater. DialogClickHandler passes 1 for a cancellable download
     * dialog.
     */
    public final int mode; // selects the action performed on cancel
    public final AppUpdater owner;

    public CancelHandler(AppUpdater owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {

        switch (mode) {
            case 0: {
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
