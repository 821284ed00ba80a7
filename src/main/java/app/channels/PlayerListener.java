package app.channels;

import android.os.Handler;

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

/**
 * Listener tied to one playback session. Most callbacks act only while the fragment's playerHandle
 * is still this sessionKey, so a replaced player's events leave the screen alone.
 */
public final class PlayerListener implements Player.Listener {
    public final n0 $sessionKey;
    public final ExoPlayer $player;
    public final TaskRunnable $toggleOverlay;
    public final CompletableDeferred<Unit> $toggleOverlayOnPlaybackState;
    public final Ref.BooleanRef $toggleStatsOnBufferingChanged;
    public final ChannelPanel $toggleStatsOnRenderedFirstFrame;
    public final TvBrowseFragment fragment;

    public PlayerListener(TvBrowseFragment tvBrowseFragment, n0 n0Var, CompletableDeferred<Unit> continuation, Ref.BooleanRef keyState, TaskRunnable hideRunnable, ChannelPanel channelPanel, ExoPlayer exoPlayer) {
        this.fragment = tvBrowseFragment;
        this.$sessionKey = n0Var;
        this.$toggleOverlayOnPlaybackState = continuation;
        this.$toggleStatsOnBufferingChanged = keyState;
        this.$toggleOverlay = hideRunnable;
        this.$toggleStatsOnRenderedFirstFrame = channelPanel;
        this.$player = exoPlayer;
    }

    @Override // androidx.media3.common.Player.Listener
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onAudioSessionIdChanged(int i2) {
        Player.Listener.super.onAudioSessionIdChanged(i2);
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
    public void onDeviceVolumeChanged(int i2, boolean z) {
        Player.Listener.super.onDeviceVolumeChanged(i2, z);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onIsLoadingChanged(boolean z) {
        Player.Listener.super.onIsLoadingChanged(z);
    }

    /**
     * Only the switch into playing calls onPlaybackReady. A pause does nothing here.
     */
    @Override // androidx.media3.common.Player.Listener
    public void onIsPlayingChanged(boolean isPlaying) {
        if (isPlaying) {
            TvBrowseFragment tvBrowseFragment = this.fragment;
            ExoPlayer exoPlayer = this.$player;
            n0 n0Var = this.$sessionKey;
            Ref.BooleanRef keyState = this.$toggleStatsOnBufferingChanged;
            TaskRunnable hideRunnable = this.$toggleOverlay;
            ChannelPanel channelPanel = this.$toggleStatsOnRenderedFirstFrame;
            TvBrowseFragment.checkAudioOnly(exoPlayer, tvBrowseFragment, n0Var, keyState, hideRunnable, channelPanel);
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public void onLoadingChanged(boolean z) {
        Player.Listener.super.onLoadingChanged(z);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onMaxSeekToPreviousPositionChanged(long j2) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(j2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onMediaItemTransition(MediaItem mediaItem, int i2) {
        Player.Listener.super.onMediaItemTransition(mediaItem, i2);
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
    public void onPlayWhenReadyChanged(boolean z, int i2) {
        Player.Listener.super.onPlayWhenReadyChanged(z, i2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlaybackStateChanged(int playbackState) {
        // Media3 states: 2 is STATE_BUFFERING and 4 is STATE_ENDED.
        Handler handler = this.fragment.handler;
        if (this.fragment.playerHandle == this.$sessionKey) {
            // Any state other than ended only affects the pending hide task. Ended playback is
            // passed to the same call as onPlayerError.
            if (playbackState != 4) {
                // The timer logic starts only after onRenderedFirstFrame has set this flag. Before
                // the first frame, state changes leave the runnable alone.
                if (this.$toggleStatsOnBufferingChanged.element) {
                    // Any state cancels the pending task. Buffering then re-arms it 7000 ms later,
                    // so a stall shorter than 7 s never fires it.
                    handler.removeCallbacks(this.$toggleOverlay);
                    if (playbackState == 2) {
                        handler.postDelayed(this.$toggleOverlay, 7000L);
                        return;
                    }
                    return;
                }
                return;
            }
            this.$toggleOverlayOnPlaybackState.complete(Unit.INSTANCE);
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlaybackSuppressionReasonChanged(int i2) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(i2);
    }

    /**
     * Runs for every error without comparing session keys, and ends the same way as STATE_ENDED.
     */
    @Override // androidx.media3.common.Player.Listener
    public void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        this.$toggleOverlayOnPlaybackState.complete(Unit.INSTANCE);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlayerErrorChanged(PlaybackException playbackException) {
        Player.Listener.super.onPlayerErrorChanged(playbackException);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlayerStateChanged(boolean z, int i2) {
        Player.Listener.super.onPlayerStateChanged(z, i2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPositionDiscontinuity(int i2) {
        Player.Listener.super.onPositionDiscontinuity(i2);
    }

    /**
     * The first frame enables the buffering timer, cancels any pending hide task, clears the
     * status text and makes the status view VISIBLE (0).
     */
    @Override // androidx.media3.common.Player.Listener
    public void onRenderedFirstFrame() {
        if (this.fragment.playerHandle != this.$sessionKey) {
            return;
        }
        this.$toggleStatsOnBufferingChanged.element = true;
        this.fragment.handler.removeCallbacks(this.$toggleOverlay);
        this.$toggleStatsOnRenderedFirstFrame.statusText.setText("");
        this.$toggleStatsOnRenderedFirstFrame.statusView.setVisibility(0);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onRepeatModeChanged(int i2) {
        Player.Listener.super.onRepeatModeChanged(i2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSeekBackIncrementChanged(long j2) {
        Player.Listener.super.onSeekBackIncrementChanged(j2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSeekForwardIncrementChanged(long j2) {
        Player.Listener.super.onSeekForwardIncrementChanged(j2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onShuffleModeEnabledChanged(boolean z) {
        Player.Listener.super.onShuffleModeEnabledChanged(z);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSkipSilenceEnabledChanged(boolean z) {
        Player.Listener.super.onSkipSilenceEnabledChanged(z);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSurfaceSizeChanged(int i2, int i3) {
        Player.Listener.super.onSurfaceSizeChanged(i2, i3);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onTimelineChanged(Timeline timeline, int i2) {
        Player.Listener.super.onTimelineChanged(timeline, i2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
    }

    /**
     * Every track change reruns onPlaybackReady, whether or not the player is playing and with no
     * session check here.
     */
    @Override // androidx.media3.common.Player.Listener
    public void onTracksChanged(Tracks tracks) {
        Intrinsics.checkNotNullParameter(tracks, "tracks");
        TvBrowseFragment tvBrowseFragment = this.fragment;
        ExoPlayer exoPlayer = this.$player;
        n0 n0Var = this.$sessionKey;
        Ref.BooleanRef keyState = this.$toggleStatsOnBufferingChanged;
        TaskRunnable hideRunnable = this.$toggleOverlay;
        ChannelPanel channelPanel = this.$toggleStatsOnRenderedFirstFrame;
        TvBrowseFragment.checkAudioOnly(exoPlayer, tvBrowseFragment, n0Var, keyState, hideRunnable, channelPanel);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onVideoSizeChanged(VideoSize videoSize) {
        Intrinsics.checkNotNullParameter(videoSize, "size");
        // The frame view is VISIBLE (0) from 720 lines up and GONE (8) below. For example,
        // 1280x720 shows it and 854x480 hides it.
        if (this.fragment.playerHandle == this.$sessionKey) {
            this.$toggleStatsOnRenderedFirstFrame.frameView.setVisibility(videoSize.height >= 720 ? 0 : 8);
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public void onVolumeChanged(float f2) {
        Player.Listener.super.onVolumeChanged(f2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onCues(List list) {
        Player.Listener.super.onCues(list);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPositionDiscontinuity(Player.PositionInfo positionInfo, Player.PositionInfo positionInfo2, int i2) {
        Player.Listener.super.onPositionDiscontinuity(positionInfo, positionInfo2, i2);
    }
}
