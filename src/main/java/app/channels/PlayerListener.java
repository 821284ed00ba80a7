/*
 * Media3 listener bound to one preview playback session of TvBrowseFragment. It drives the preview
 * panel and a buffering watchdog. The first rendered frame marks playback as started and reveals
 * the player, later buffering posts timeoutRunnable after 7 seconds, and the end of the stream or
 * an error completes finished. Most state callbacks do nothing unless sessionKey is still the
 * fragment's playerHandle, so events from a replaced session are ignored. Playing and track
 * changes hand off to checkAudioOnly.
 */
package app.channels;

import android.os.Handler;
import android.view.View;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;

import com.google.android.gms.internal.atv_ads_framework.n0;

import app.binding.ChannelPanel;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CompletableDeferred;
import tasks.TaskRunnable;

import java.util.List;

public final class PlayerListener implements Player.Listener {
    /**
     * Identity token for this session, compared by reference with fragment.playerHandle.
     */
    public final n0 sessionKey;
    public final ExoPlayer player;
    /**
     * Removed on the first frame and on every later non-ENDED state change, then posted again only
     * for BUFFERING.
     */
    public final TaskRunnable timeoutRunnable;
    /**
     * Completed on STATE_ENDED or on any player error. A later complete call returns false and
     * changes nothing.
     */
    public final CompletableDeferred<Unit> finished;
    /**
     * False until the first frame, which keeps the watchdog off during the initial load. It is
     * also passed to checkAudioOnly.
     */
    public final Ref.BooleanRef playbackStarted;
    /**
     * Holds the preview views: previewHint, previewPlayer and previewOverlay are updated here.
     */
    public final ChannelPanel panel;
    public final TvBrowseFragment fragment;

    public PlayerListener(TvBrowseFragment fragment, n0 sessionKey, CompletableDeferred<Unit> finished, Ref.BooleanRef playbackStarted, TaskRunnable timeoutRunnable, ChannelPanel panel, ExoPlayer player) {
        this.fragment = fragment;
        this.sessionKey = sessionKey;
        this.finished = finished;
        this.playbackStarted = playbackStarted;
        this.timeoutRunnable = timeoutRunnable;
        this.panel = panel;
        this.player = player;
    }

    /**
     * Overrides that only call Player.Listener.super keep the interface default, so those events
     * are not handled here.
     */
    @Override // androidx.media3.common.Player.Listener
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onEvents(Player player, Player.Events events) {
        // onEvents is left to the default. The individual callbacks in this class do the work.
        Player.Listener.super.onEvents(player, events);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onIsPlayingChanged(boolean isPlaying) {
        // Only a change into playing triggers the check. Pausing or stopping does nothing here.
        if (isPlaying) {
            // checkAudioOnly receives the same session objects this listener holds.
            TvBrowseFragment.checkAudioOnly(player, fragment, sessionKey, playbackStarted, timeoutRunnable, panel);
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlaybackStateChanged(int playbackState) {
        Handler handler = this.fragment.handler;
        // When this session is no longer current, every state change is ignored, including
        // STATE_ENDED.
        if (this.fragment.playerHandle == this.sessionKey) {
            if (playbackState != Player.STATE_ENDED) {
                // No watchdog runs before the first frame, however long the initial load takes.
                if (this.playbackStarted.element) {
                    // Clearing first means each BUFFERING entry starts a fresh 7 s countdown,
                    // while READY or IDLE just stops it. For example, buffering at 0 s and ready
                    // at 3 s gives no timeout, but buffering that lasts past 7 s runs
                    // timeoutRunnable.
                    handler.removeCallbacks(this.timeoutRunnable);
                    if (playbackState == Player.STATE_BUFFERING) {
                        // 7000 ms is the buffering time allowed once playback has started.
                        handler.postDelayed(this.timeoutRunnable, 7000L);
                        return;
                    }
                    return;
                }
                return;
            }
            // Only the first completion counts, so an error after the end (or the reverse) leaves
            // finished as it was.
            this.finished.complete(Unit.INSTANCE);
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // Errors complete finished without the session check, unlike STATE_ENDED.
        this.finished.complete(Unit.INSTANCE);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlayerErrorChanged(PlaybackException playbackException) {
        Player.Listener.super.onPlayerErrorChanged(playbackException);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    /**
     * The first frame enables the buffering timer, cancels any pending hide task, clears the
     * status text and makes the preview player VISIBLE.
     */
    @Override // androidx.media3.common.Player.Listener
    public void onRenderedFirstFrame() {
        // A stale session's first frame changes neither the flag nor the panel.
        if (this.fragment.playerHandle != this.sessionKey) {
            return;
        }
        // The flag is set before the callback is removed, so any later BUFFERING state arms the
        // watchdog.
        this.playbackStarted.element = true;
        this.fragment.handler.removeCallbacks(this.timeoutRunnable);
        this.panel.previewHint.setText("");
        this.panel.previewPlayer.setVisibility(View.VISIBLE);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onTracksChanged(Tracks tracks) {
        Intrinsics.checkNotNullParameter(tracks, "tracks");
        // Runs on every tracks change, whether or not the player is playing, with the same
        // arguments as onIsPlayingChanged.
        TvBrowseFragment.checkAudioOnly(player, fragment, sessionKey, playbackStarted, timeoutRunnable, panel);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onVideoSizeChanged(VideoSize videoSize) {
        // The label "size" only names the parameter in the null-check message.
        Intrinsics.checkNotNullParameter(videoSize, "size");
        // The HD badge is VISIBLE from 720 lines up and GONE below. For example,
        // 1280x720 shows it and 854x480 hides it.
        if (this.fragment.playerHandle == this.sessionKey) {
            // The comparison is >=, so a height of exactly 720 counts, while 719 hides the badge.
            this.panel.previewOverlay.setVisibility(videoSize.height >= 720 ? View.VISIBLE : View.GONE);
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    /**
     * The List overload of onCues is also left to the default.
     */
    @Override // androidx.media3.common.Player.Listener
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }
}
