/*
 * Relays player events for the main stream to DualPlayerManager m. Playing changes drive the
 * stability timer, the ad timer and a one-second renderer watchdog. State changes show loading
 * text or clear messages; at stream end they either reset the player or restart an archive stream.
 * Audio-type errors move to another audio track before the reset, and track changes record the
 * supported and selected audio overrides, choosing a new track when no selected one is supported.
 * All state lives in the manager and its activity; the listener keeps only the manager reference.
 */
package com.torrevel.player;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlaybackException;

import com.google.android.gms.internal.pal.l6;
import com.google.common.collect.ImmutableList;
import com.torrevel.player.api.Channel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

public final class DualPlayerListener implements Player.Listener {

    /**
     * The manager whose fields each callback reads and whose methods it calls.
     */
    public final DualPlayerManager m;

    public DualPlayerListener(DualPlayerManager manager) {
        this.m = manager;
    }
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        PlaybackMonitorTask watchdogTask = m.rendererWatchdog;
        Handler handler = m.mainHandler;
        // The ad timer is updated on both transitions, before the stability check is scheduled or
        // cancelled.
        m.updateAdTimer();
        if (isPlaying) {
            m.scheduleStabilityCheck();
        } else {
            // Cancelling the pending check keeps it from firing while playback is stopped.
            handler.removeCallbacks(m.stabilityCheck);
            // If resumedAt holds an uptime stamp, remainingMs is moved back by the time since that
            // stamp, floored at 0. resumedAt is then cleared so the shift is applied only once.
            // Example: remainingMs 5000, stamp 2000, now 3500 gives remainingMs 3500.
            NetworkInfo info = m.stabilityTimer;
            long currentTime = SystemClock.uptimeMillis();
            Long resumedAt = info.resumedAt;
            if (resumedAt != null) {
                long resumedAtMs = resumedAt;
                long elapsed = currentTime - resumedAtMs;
                long remaining = info.remainingMs - elapsed;
                info.remainingMs = remaining < 0 ? 0L : remaining;
                info.resumedAt = null;
            }
        }
        // Removing before posting keeps at most one watchdog run queued, whichever way playback
        // changed; lastSampleMs is reset to -1 on both transitions.
        handler.removeCallbacks(watchdogTask);
        m.rendererSamples.lastSampleMs = -1L;
        if (isPlaying) {
            // The watchdog first runs one second after playback starts, and it is not posted at
            // all when playback stops.
            handler.postDelayed(watchdogTask, 1000L);
        }
        if (isPlaying) {
            // Audio-only status is rechecked whenever playback starts.
            DualPlayerManager.checkAudioOnly(m);
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // Any change to playWhenReady, for any reason, refreshes the manager's playback state.
        m.updatePlaybackState();
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Messages go through m.callback, and the ended branch reaches the player activity through
        // that callback's activity field.
        UpdateInstaller notifier = m.callback;
        // Events are ignored while the manager is not playing, and STATE_IDLE is never handled.
        if (m.playing) {
            m.updatePlaybackState();
            if (playbackState == Player.STATE_BUFFERING) {
                m.showLoadingText();
            } else if (playbackState == Player.STATE_READY) {
                DualPlayerManager.checkAudioOnly(m);
                // The message is cleared only once the first frame has been drawn.
                if (m.firstFrameShown) {
                    notifier.showMessage(null);
                }
            } else if (playbackState == Player.STATE_ENDED) {
                // End of stream resets the player unless this is an archive stream that is enabled
                // and not paused.
                if (!m.archive || !m.enabled || m.paused) {
                    m.resetPlayer();
                    return;
                }
                MainTvPlayerActivity activity = notifier.activity;
                Channel channelInfo = activity.currentChannel;
                // For archive playback, the current channel is switched again using the current
                // stream URL and overrides built for it, and then playback restarts. A null URL
                // gives overrides built from an empty string. With no current channel, nothing
                // happens.
                if (channelInfo != null) {
                    String channelName = activity.currentStreamUrl;
                    activity.currentProgramme = null;
                    DualPlayerManager playerManager = activity.playerManager;
                    // Without a player manager the switch is skipped, but restartPlayback still
                    // runs.
                    if (playerManager != null) {
                        DualPlayerManager.switchChannel(playerManager, channelInfo, channelName,
                                activity.buildOverrides(channelInfo, channelName == null ? "" : channelName),
                                4);
                    }
                    activity.restartPlayback();
                    return;
                }
                return;
            }
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        boolean isAudioError;
        Log.w("DualPlayerManager", "Ошибка основного потока: " + error.getErrorCodeName());
        // Only ExoPlaybackException carries renderer details; other PlaybackException types are
        // classified by error code alone.
        ExoPlaybackException playbackException = error instanceof ExoPlaybackException ? (ExoPlaybackException) error : null;
        int errorCode = error.errorCode;
        // An error counts as audio when its code is an audio track init or write failure. A
        // renderer error also counts when its format has an audio sample mime type or, failing
        // that, when the renderer name contains Audio in any case. Example: a renderer error from
        // MediaCodecAudioRenderer with no format counts as audio.
        if (errorCode == PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED || errorCode == PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED) {
            isAudioError = true;
        } else if (playbackException != null && playbackException.type == ExoPlaybackException.TYPE_RENDERER) {
            Format format = playbackException.rendererFormat;
            String mimeType = format != null ? format.sampleMimeType : null;
            if (MimeTypes.isAudio(mimeType)) {
                isAudioError = true;
            } else {
                String rendererName = playbackException.rendererName;
                isAudioError = rendererName != null && StringsKt.contains(rendererName, "Audio", true);
            }
        } else {
            isAudioError = false;
        }
        // For audio errors the next audio track is chosen first, but only while the manager is
        // playing, enabled and not paused; every error then ends in resetPlayer.
        if (isAudioError) {
            if (m.playing && m.enabled && !m.paused) {
                DualPlayerManager.selectNextAudioTrack(m);
            }
            m.resetPlayer();
            return;
        }
        m.resetPlayer();
    }

    @Override
    public void onRenderedFirstFrame() {
        // The first drawn frame triggers the manager's ad request handling.
        m.handleAdRequest();
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        l6 trackOverride = m.trackOverrideState;
        // Audio-only status is rechecked on every track change, even when there are no audio
        // groups.
        DualPlayerManager.checkAudioOnly(m);
        ImmutableList<Tracks.Group> groups = tracks.getGroups();
        List audioGroups = new ArrayList();
        for (Object element : groups) {
            Tracks.Group group = (Tracks.Group) element;
            if (group.getType() == C.TRACK_TYPE_AUDIO) {
                audioGroups.add(element);
            }
        }
        List list = audioGroups.isEmpty() ? null : audioGroups;
        // With no audio groups the method returns before touching trackOverrideState, so its
        // previous lists stay in place.
        if (list == null) {
            return;
        }
        List supported = new ArrayList();
        List selected = new ArrayList();
        // One override is built per track index in each audio group; a track that is both
        // supported and selected appears in both lists as equal overrides.
        for (Object element : list) {
            Tracks.Group group = (Tracks.Group) element;
            int formatCount = group.length;
            int formatIndex = 0;
            while (formatIndex < formatCount) {
                TrackSelectionOverride override = new TrackSelectionOverride(group.getMediaTrackGroup(), formatIndex);
                if (group.isTrackSupported(formatIndex)) {
                    supported.add(override);
                }
                if (group.isTrackSelected(formatIndex)) {
                    selected.add(override);
                }
                formatIndex++;
            }
        }
        // The supported list replaces trackOverrideState.b and the selected list replaces .c.
        trackOverride.b = supported;
        trackOverride.c = selected;
        if (selected.isEmpty()) {
            DualPlayerManager.selectNextAudioTrack(m);
            return;
        }
        // Keep the current selection if any selected track is still supported
        List selectedOverrides = (List) trackOverride.c;
        Iterator iterator = selectedOverrides.iterator();
        while (iterator.hasNext()) {
            Object selectedOverride = iterator.next();
            // The match relies on TrackSelectionOverride equality, which compares the track group
            // and the track indices.
            if (((List) trackOverride.b).contains(selectedOverride)) {
                return;
            }
        }
        // Example: one group with two tracks, where track 0 is supported and track 1 is selected
        // but unsupported, gives supported [0] and selected [1]; nothing matches, so the next
        // audio track is chosen.
        DualPlayerManager.selectNextAudioTrack(m);
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        // Each override from here to the end only forwards to the Player.Listener default, so
        // these events have no effect here; to add behaviour for one of them, replace its super
        // call.
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onCues(List list) {
        Player.Listener.super.onCues(list);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException playbackException) {
        Player.Listener.super.onPlayerErrorChanged(playbackException);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }
}
