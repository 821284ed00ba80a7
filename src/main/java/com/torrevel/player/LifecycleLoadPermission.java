package com.torrevel.player;

import android.app.AlertDialog;
import android.widget.ProgressBar;

/**
 * Switches the update dialog title and puts the progress bar back into indeterminate mode.
 */
public final class LifecycleLoadPermission extends D1.j_2 implements K1.p_2 {
    public final AppUpdater owner;
    public final ProgressBar bar;

    /**
     * The bar comes from the download dialog. Nothing here reports progress, so the bar goes back
     * to indeterminate.
     */
    public LifecycleLoadPermission(AppUpdater owner, ProgressBar bar, B1.d_2 completion) {
        super(2, completion);
        this.owner = owner;
        this.bar = bar;
    }

    @Override
    public final B1.d_2 create(Object obj, B1.d_2 completion) {
        return new LifecycleLoadPermission(owner, bar, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The body runs at once and Unit is returned, because the body never suspends.
        LifecycleLoadPermission coroutine = (LifecycleLoadPermission) create((S1.t_2) p1, (B1.d_2) p2);
        y1.g_2 unit = y1.g_2.c;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        C1.a_2 suspendMarker = C1.a_2.COROUTINE_SUSPENDED;
        android.support.v4.media.session.b_2.D(obj);
        AlertDialog dialog = (AlertDialog) owner.dialog;

        // When no dialog is held, only the bar is reset.
        if (dialog != null) {
            dialog.setTitle(R.string.dialog_title_permission);
        }
        bar.setIndeterminate(true);
        return y1.g_2.c;
    }

}
