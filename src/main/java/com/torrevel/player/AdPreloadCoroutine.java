/*
 * Caches media for a list of ad creatives, one after another, through
 * DualPlayerManager.cacheMedia. invoke builds a fresh copy through create and runs its body once.
 * A failure on one creative is caught and logged, so one failed download doesn't stop the rest.
 */
package com.torrevel.player;

import android.util.Log;

import com.torrevel.player.api.AdCreative;

import java.util.ArrayList;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class AdPreloadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object value;

    public final ArrayList creatives;

    public final DualPlayerManager manager;

    public AdPreloadCoroutine(ArrayList creatives, DualPlayerManager manager, Continuation continuation) {
        super(2, continuation);
        this.creatives = creatives;
        this.manager = manager;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        AdPreloadCoroutine coroutine = (AdPreloadCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        // The body has no suspension point and always returns Unit, so invoke returns Unit itself
        // rather than the body's result.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        AdPreloadCoroutine coroutine = new AdPreloadCoroutine(this.creatives, this.manager, continuation);
        coroutine.value = obj;

        return coroutine;
    }

    @Override
    public Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        // Rethrows if the coroutine was resumed with a failure, before any caching starts.
        ResultKt.throwOnFailure(result);

        for (Object element : this.creatives) {
            AdCreative creative = (AdCreative) element;
            String url = creative.getMediaUrlPrimary();
            // Only the primary URL is cached; a creative without one is skipped rather than
            // counted as a failure.
            if (url == null) {
                continue;
            }

            DualPlayerManager manager = this.manager;
            Object outcome;
            try {
                DualPlayerManager.cacheMedia(manager, url);
                outcome = unit;
            } catch (Throwable th) {
                outcome = ResultKt.createFailure(th);
            }

            Throwable exceptionOrNull = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
            if (exceptionOrNull == null) continue;
            // Only the exception's class name is logged, not its message.
            Log.w("DualPlayerManager", "Предзагрузка не удалась: " + exceptionOrNull.getClass().getSimpleName());
        }

        return unit;
    }
}
