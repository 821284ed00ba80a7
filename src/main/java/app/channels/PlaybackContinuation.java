/*
 * Coroutine state for TvBrowseFragment.startPlayback. The fields keep its locals across
 * suspensions, and invokeSuspend resumes the function with this object.
 */
package app.channels;

import androidx.media3.exoplayer.ExoPlayer;

import com.google.android.gms.internal.atv_ads_framework.n0;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import tasks.TaskRunnable;

public final class PlaybackContinuation extends ContinuationImpl {
    public TaskRunnable hideRunnable;
    public PlayerListener listener;
    public ExoPlayer player;
    public final TvBrowseFragment fragment;
    public n0 sessionKey;
    public Object result;
    public int label;

    public PlaybackContinuation(TvBrowseFragment fragment, ContinuationImpl continuation) {
        super(continuation);
        this.fragment = fragment;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label tells startPlayback to reuse this continuation rather than
        // wrap a new one. result carries the resumed value.
        this.label |= Integer.MIN_VALUE;
        return this.fragment.startPlayback(null, null, this);
    }
}
