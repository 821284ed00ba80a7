package com.torrevel.player;

import android.widget.ProgressBar;

/**
 * Shows the given download progress on the bar.
 */
public final class ProgressResetCoroutine extends D1.j_2 implements K1.p_2 {
    public final ProgressBar bar;
    public final Integer progress;

    /**
     * progress is measured against the bar max of 100, e.g. 42 fills 42 percent. A null value
     * shows 0.
     */
    public ProgressResetCoroutine(ProgressBar bar, Integer num, B1.d_2 completion) {
        super(2, completion);
        this.bar = bar;
        this.progress = num;
    }

    @Override
    public final B1.d_2 create(Object obj, B1.d_2 completion) {
        return new ProgressResetCoroutine(bar, progress, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The body runs at once and Unit is returned, because the body never suspends.
        ProgressResetCoroutine coroutine = (ProgressResetCoroutine) create((S1.t_2) p1, (B1.d_2) p2);
        y1.g_2 unit = y1.g_2.c;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        C1.a_2 suspendMarker = C1.a_2.COROUTINE_SUSPENDED;
        android.support.v4.media.session.b_2.D(obj);
        // Indeterminate mode is switched off first, otherwise the value would not be visible.
        bar.setIndeterminate(false);
        bar.setProgress(progress != null ? progress : 0);
        return y1.g_2.c;
    }

}
