/*
 * Coroutine body that retitles the updater's current dialog to the permission title and sets the
 * bar back to indeterminate. It keeps the updater and bar it was created with, and create copies
 * both into a new instance for each run.
 */
package com.torrevel.player;

import android.app.AlertDialog;
import android.widget.ProgressBar;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Switches the update dialog title and puts the progress bar back into indeterminate mode.
 */
public final class LifecycleLoadPermission extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AppUpdater owner;
    public final ProgressBar bar;

    public LifecycleLoadPermission(AppUpdater owner, ProgressBar bar, Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.bar = bar;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new LifecycleLoadPermission(owner, bar, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // invoke builds a fresh instance and runs its body at once. The body never suspends, so
        // Unit is returned directly.
        LifecycleLoadPermission coroutine = (LifecycleLoadPermission) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object suspendMarker = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        AlertDialog dialog = (AlertDialog) owner.dialog;

        // When the updater has no dialog, only the bar is changed.
        if (dialog != null) {
            dialog.setTitle(R.string.dialog_title_permission);
        }
        bar.setIndeterminate(true);
        return Unit.INSTANCE;
    }

}
