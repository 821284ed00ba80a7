/*
 * Wraps two DefaultLoadControl instances that are built on one shared allocator, one from the
 * value 2500 and one from 6000, and lets a volatile flag choose which one decides when playback
 * may start. Loading, preloading, back-buffer and keyframe decisions, and the allocator itself,
 * all come from the short control. Lifecycle and track-selection callbacks that carry a PlayerId
 * or Parameters go to both controls so each keeps its own state current. The older overloads
 * without those arguments are left to the LoadControl interface defaults and reach neither wrapped
 * control.
 */
package com.torrevel.player;

import androidx.media3.common.C;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.upstream.Allocator;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import kotlin.jvm.internal.Intrinsics;

public final class DualLoadControl implements LoadControl {
    /**
     * The flag is volatile, so a write from any thread is seen by the next shouldStartPlayback
     * call. Changing it affects only start decisions made after the change.
     */
    public volatile boolean useLongBuffer;
    public final DefaultLoadControl shortBufferControl;
    public final DefaultLoadControl longBufferControl;

    public DualLoadControl() {
        // Both controls share one allocator; only the start-of-playback decision switches between them.
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // Both controls get the same allocator, so they share one memory pool. They differ only in
        // the value passed to LoadControlFactory.
        shortBufferControl = LoadControlFactory.createLoadControl(allocator, 2500);
        // The long control's settings are consulted only in shouldStartPlayback.
        longBufferControl = LoadControlFactory.createLoadControl(allocator, 6000);
    }

    @Override
    public final long getBackBufferDurationUs(PlayerId playerId) {
        Intrinsics.checkNotNullParameter(playerId, "playerId");
        // Only the short control is asked, so the long control's back-buffer setting has no
        // effect.
        return this.shortBufferControl.getBackBufferDurationUs(playerId);
    }

    @Override
    public final Allocator getAllocator() {
        // The short control's allocator is returned; both controls were handed the same
        // DefaultAllocator at construction.
        Allocator allocator = this.shortBufferControl.getAllocator();
        Intrinsics.checkNotNullExpressionValue(allocator, "getAllocator(...)");
        return allocator;
    }

    @Override
    public final void onPrepared(PlayerId playerId) {
        Intrinsics.checkNotNullParameter(playerId, "playerId");
        // Both controls are notified so that either can be asked for a start decision with
        // prepared state.
        this.shortBufferControl.onPrepared(playerId);
        this.longBufferControl.onPrepared(playerId);
    }

    @Override
    public final void onReleased(PlayerId playerId) {
        Intrinsics.checkNotNullParameter(playerId, "playerId");
        // Both controls get the release, matching onPrepared.
        this.shortBufferControl.onReleased(playerId);
        this.longBufferControl.onReleased(playerId);
    }

    @Override
    public final void onStopped(PlayerId playerId) {
        Intrinsics.checkNotNullParameter(playerId, "playerId");
        this.shortBufferControl.onStopped(playerId);
        this.longBufferControl.onStopped(playerId);
    }

    @Override
    public final void onTracksSelected(PlayerId playerId, Timeline timeline, MediaSource.MediaPeriodId mediaPeriodId, Renderer[] rendererArr, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelections) {
        // Left to the interface default; neither wrapped control is called from this overload.
        LoadControl.super.onTracksSelected(playerId, timeline, mediaPeriodId, rendererArr, trackGroups, trackSelections);
    }

    @Override
    public final boolean retainBackBufferFromKeyframe(PlayerId playerId) {
        Intrinsics.checkNotNullParameter(playerId, "playerId");
        return this.shortBufferControl.retainBackBufferFromKeyframe(playerId);
    }

    @Override
    public final boolean shouldContinueLoading(LoadControl.Parameters parameters) {
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        // Whether to keep loading is decided by the short control alone, whatever the value of
        // useLongBuffer.
        return this.shortBufferControl.shouldContinueLoading(parameters);
    }

    @Override
    public final boolean shouldStartPlayback(LoadControl.Parameters parameters) {
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        // The flag is read once per call; for example, true lets the control built from 6000
        // decide, and false lets the one built from 2500 decide.
        return (this.useLongBuffer ? this.longBufferControl : this.shortBufferControl).shouldStartPlayback(parameters);
    }

    @Override
    public final void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelections) {
        LoadControl.super.onTracksSelected(renderers, trackGroups, trackSelections);
    }

    @Override
    public final void onPrepared() {
        // The parameterless lifecycle overloads use the interface defaults and reach neither
        // wrapped control.
        LoadControl.super.onPrepared();
    }

    @Override
    public final void onReleased() {
        LoadControl.super.onReleased();
    }

    @Override
    public final void onStopped() {
        LoadControl.super.onStopped();
    }

    @Override
    public final void onTracksSelected(Timeline timeline, MediaSource.MediaPeriodId mediaPeriodId, Renderer[] renderers, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelections) {
        LoadControl.super.onTracksSelected(timeline, mediaPeriodId, renderers, trackGroups, trackSelections);
    }

    @Override
    public final boolean shouldContinuePreloading(Timeline timeline, MediaSource.MediaPeriodId mediaPeriodId, long bufferedDurationUs) {
        Intrinsics.checkNotNullParameter(timeline, "timeline");
        Intrinsics.checkNotNullParameter(mediaPeriodId, "mediaPeriodId");
        // Preloading follows the short control, as loading does.
        return this.shortBufferControl.shouldContinuePreloading(timeline, mediaPeriodId, bufferedDurationUs);
    }

    @Override
    public final boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs) {
        return LoadControl.super.shouldStartPlayback(bufferedDurationUs, playbackSpeed, rebuffering, targetLiveOffsetUs);
    }

    @Override
    public final void onTracksSelected(LoadControl.Parameters parameters, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelections) {
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        Intrinsics.checkNotNullParameter(trackGroups, "trackGroups");
        Intrinsics.checkNotNullParameter(trackSelections, "trackSelections");
        // Both controls receive the selected tracks, so each sizes its target buffer from the same
        // track selection.
        this.shortBufferControl.onTracksSelected(parameters, trackGroups, trackSelections);
        this.longBufferControl.onTracksSelected(parameters, trackGroups, trackSelections);
    }

    @Override
    public final long getBackBufferDurationUs() {
        return LoadControl.super.getBackBufferDurationUs();
    }

    @Override
    public final boolean retainBackBufferFromKeyframe() {
        return LoadControl.super.retainBackBufferFromKeyframe();
    }

    @Override
    public final boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        return LoadControl.super.shouldContinueLoading(playbackPositionUs, bufferedDurationUs, playbackSpeed);
    }

    @Override
    public final boolean shouldStartPlayback(Timeline timeline, MediaSource.MediaPeriodId mediaPeriodId, long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs) {
        return LoadControl.super.shouldStartPlayback(timeline, mediaPeriodId, bufferedDurationUs, playbackSpeed, rebuffering, targetLiveOffsetUs);
    }
}
