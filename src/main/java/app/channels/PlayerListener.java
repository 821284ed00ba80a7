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

import databinding.ChannelPanel;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import tasks.HideRunnable;

import java.util.List;

/**
 * Listener tied to one playback session. Most callbacks act only while the fragment's playerHandle
 * is still this sessionKey, so a replaced player's events leave the screen alone.
 */
public final class PlayerListener implements Player.Listener {
    public final n0 $sessionKey;
    public final ExoPlayer $player;
    public final HideRunnable $toggleOverlay;
    public final S1.k_2 $toggleOverlayOnPlaybackState;
    public final Ref.BooleanRef $toggleStatsOnBufferingChanged;
    public final ChannelPanel $toggleStatsOnRenderedFirstFrame;
    public final TvBrowseFragment fragment;

    public PlayerListener(TvBrowseFragment tvBrowseFragment, n0 n0Var, S1.k_2 continuation, Ref.BooleanRef keyState, HideRunnable hideRunnable, ChannelPanel channelPanel, ExoPlayer exoPlayer) {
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
        androidx.media3.common.f_2.a(this, audioAttributes);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onAudioSessionIdChanged(int i2) {
        androidx.media3.common.f_2.b(this, i2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onAvailableCommandsChanged(Player.Commands commands) {
        androidx.media3.common.f_2.c(this, commands);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onCues(CueGroup cueGroup) {
        androidx.media3.common.f_2.d(this, cueGroup);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        androidx.media3.common.f_2.f(this, deviceInfo);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onDeviceVolumeChanged(int i2, boolean z) {
        androidx.media3.common.f_2.g(this, i2, z);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onEvents(Player player, Player.Events events) {
        androidx.media3.common.f_2.h(this, player, events);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onIsLoadingChanged(boolean z) {
        androidx.media3.common.f_2.i(this, z);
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
            HideRunnable hideRunnable = this.$toggleOverlay;
            ChannelPanel channelPanel = this.$toggleStatsOnRenderedFirstFrame;
            TvBrowseFragment.onPlaybackReady(exoPlayer, tvBrowseFragment, n0Var, keyState, hideRunnable, channelPanel);
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public void onLoadingChanged(boolean z) {
        androidx.media3.common.f_2.k(this, z);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onMaxSeekToPreviousPositionChanged(long j2) {
        androidx.media3.common.f_2.l(this, j2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onMediaItemTransition(MediaItem mediaItem, int i2) {
        androidx.media3.common.f_2.m(this, mediaItem, i2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        androidx.media3.common.f_2.n(this, mediaMetadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onMetadata(Metadata metadata) {
        androidx.media3.common.f_2.o(this, metadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlayWhenReadyChanged(boolean z, int i2) {
        androidx.media3.common.f_2.p(this, z, i2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        androidx.media3.common.f_2.q(this, playbackParameters);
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
            this.$toggleOverlayOnPlaybackState.L(y1.g_2.c);
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlaybackSuppressionReasonChanged(int i2) {
        androidx.media3.common.f_2.s(this, i2);
    }

    /**
     * Runs for every error without comparing session keys, and ends the same way as STATE_ENDED.
     */
    @Override // androidx.media3.common.Player.Listener
    public void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        this.$toggleOverlayOnPlaybackState.L(y1.g_2.c);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlayerErrorChanged(PlaybackException playbackException) {
        androidx.media3.common.f_2.u(this, playbackException);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlayerStateChanged(boolean z, int i2) {
        androidx.media3.common.f_2.v(this, z, i2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        androidx.media3.common.f_2.w(this, mediaMetadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPositionDiscontinuity(int i2) {
        androidx.media3.common.f_2.x(this, i2);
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
        androidx.media3.common.f_2.A(this, i2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSeekBackIncrementChanged(long j2) {
        androidx.media3.common.f_2.B(this, j2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSeekForwardIncrementChanged(long j2) {
        androidx.media3.common.f_2.C(this, j2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onShuffleModeEnabledChanged(boolean z) {
        androidx.media3.common.f_2.D(this, z);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSkipSilenceEnabledChanged(boolean z) {
        androidx.media3.common.f_2.E(this, z);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onSurfaceSizeChanged(int i2, int i3) {
        androidx.media3.common.f_2.F(this, i2, i3);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onTimelineChanged(Timeline timeline, int i2) {
        androidx.media3.common.f_2.G(this, timeline, i2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        androidx.media3.common.f_2.H(this, trackSelectionParameters);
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
        HideRunnable hideRunnable = this.$toggleOverlay;
        ChannelPanel channelPanel = this.$toggleStatsOnRenderedFirstFrame;
        TvBrowseFragment.onPlaybackReady(exoPlayer, tvBrowseFragment, n0Var, keyState, hideRunnable, channelPanel);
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
        androidx.media3.common.f_2.K(this, f2);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onCues(List list) {
        androidx.media3.common.f_2.e(this, list);
    }

    @Override // androidx.media3.common.Player.Listener
    public void onPositionDiscontinuity(Player.PositionInfo positionInfo, Player.PositionInfo positionInfo2, int i2) {
        androidx.media3.common.f_2.y(this, positionInfo, positionInfo2, i2);
    }
}
