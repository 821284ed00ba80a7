/*
 * Coroutine body that switches the bar to determinate mode and sets it to the given progress. Each
 * invoke creates a fresh instance with the same bar and value and runs it at once without
 * suspending.
 */
package com.torrevel.player;

import android.widget.ProgressBar;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Shows the given download progress on the bar.
 */
public final class ProgressResetCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ProgressBar bar;
    public final Integer progress;

    public ProgressResetCoroutine(ProgressBar bar, Integer num, Continuation completion) {
        super(2, completion);
        this.bar = bar;
        this.progress = num;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new ProgressResetCoroutine(bar, progress, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ProgressResetCoroutine coroutine = (ProgressResetCoroutine) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // Leaving indeterminate mode first makes the bar draw the value set on the next line.
        bar.setIndeterminate(false);
        // A null progress shows 0. With the 0 to 100 range set by the download dialog, 42 fills 42
        // percent of the bar.
        bar.setProgress(progress != null ? progress : 0);
        return Unit.INSTANCE;
    }

}
