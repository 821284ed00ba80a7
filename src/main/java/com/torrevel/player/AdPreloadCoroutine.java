package com.torrevel.player;

import android.util.Log;

import com.torrevel.player.api.AdCreative;

import java.util.ArrayList;

/**
 * Caches the primary media URL of each creative in list order. Creatives without one are skipped.
 */
public final class AdPreloadCoroutine extends D1.j_2 implements K1.p_2 {
    public Object value;

    public final ArrayList creatives;

    public final DualPlayerManager manager;

    public AdPreloadCoroutine(ArrayList creatives, DualPlayerManager manager, B1.d_2 continuation) {
        super(2, continuation);
        this.creatives = creatives;
        this.manager = manager;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        // Builds a fresh copy bound to the given scope and runs it at once.
        AdPreloadCoroutine coroutine = (AdPreloadCoroutine) create((S1.t_2) scope, (B1.d_2) continuation);
        y1.g_2 unit = y1.g_2.c;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final B1.d_2 create(Object obj, B1.d_2 continuation) {
        AdPreloadCoroutine coroutine = new AdPreloadCoroutine(this.creatives, this.manager, continuation);
        coroutine.value = obj;

        return coroutine;
    }

    @Override
    public Object invokeSuspend(Object result) {
        y1.g_2 unit = y1.g_2.c;
        android.support.v4.media.session.b_2.D(result);

        for (Object element : this.creatives) {
            AdCreative creative = (AdCreative) element;
            String url = creative.getMediaUrlPrimary();
            if (url == null) {
                continue;
            }

            DualPlayerManager manager = this.manager;
            Object outcome;
            // Each failure is caught per creative, so one bad URL does not stop the rest. Only the
            // exception class name is logged.
            try {
                DualPlayerManager.cacheMedia(manager, url);
                outcome = unit;
            } catch (Throwable th) {
                outcome = android.support.v4.media.session.b_2.l(th);
            }

            Throwable exceptionOrNull = y1.e_2.a(outcome);
            if (exceptionOrNull == null) continue;
            String str = "Предзагрузка не удалась: " + exceptionOrNull.getClass().getSimpleName();
            Log.w("DualPlayerManager", str);
        }

        return unit;
    }
}
