/*
 * Listens to the ad player and drives DualPlayerManager's ad break from four events: media item
 * transition, playback state, player error and first frame. Every other callback falls through to
 * the Player.Listener default. The manager's currentVastSession separates two modes. When it is
 * null, the ad player runs a playlist and finished items are reported by index. Otherwise a single
 * VAST ad is in progress, and its tracking URLs are fired through the manager's tracker: on the
 * first frame and again when it ends. Endings and errors go back to the manager, which either
 * continues with the next VAST ad or ends the break.
 */
package com.torrevel.player;

import android.util.Log;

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
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import vast2.VastClick;
import vast2.VastContext;
import vast2.VastFetcher;
import vast2.VastMp4;

import java.util.LinkedHashMap;
import java.util.List;

public final class PlayerEventListener implements Player.Listener {
    public final DualPlayerManager manager;

    public PlayerEventListener(DualPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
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
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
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
        DualPlayerManager manager = this.manager;
        if (manager.adActive) {
            // While an ad break is active, the overlay is refreshed on every transition, whatever
            // the reason.
            manager.refreshAdOverlay();
        }
        // An automatic transition means the previous playlist item has played to its end.
        if (manager.adActive && manager.currentVastSession == null && reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
            // The player has already moved to the next item, so the one that finished is the
            // previous index; for example, an automatic move to index 2 reports index 1.
            DualPlayerManager.onPlaylistItemFinished(manager, manager.getAdPlayer().getCurrentMediaItemIndex() - 1);
        }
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
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        DualPlayerManager manager = this.manager;
        // Only STATE_ENDED during an ad break is handled; all other states are ignored.
        if (manager.adActive && state == Player.STATE_ENDED) {
            AdState adState = manager.currentVastSession;
            if (adState != null) {
                // If the ended ad is no longer current or is already finished, nothing happens and
                // the break is not ended here.
                if (DualPlayerManager.isCurrentAd(manager, adState) && !adState.finished) {
                    VastContext vastAd = adState.vastAd;
                    List list = null;
                    // Tracking is sent only for an ad that has media and has started. An ad that
                    // ends without either goes straight to onAdTimeout.
                    if ((vastAd != null ? vastAd.media : null) != null && adState.started) {
                        DualPlayerManager.trackQuartile(manager, adState, 3);
                        long duration = manager.getAdPlayer().getDuration();
                        // The position passed is the duration when the duration is greater than 0,
                        // and the current position otherwise. For example, a duration of 15000
                        // gives trackProgress(15000, 15000), while an unknown duration passes the
                        // current position with that duration.
                        DualPlayerManager.trackProgress(manager, adState, duration > 0L ? duration : manager.getAdPlayer().getCurrentPosition(), duration);
                        VastFetcher tracker = manager.getTracker();
                        VastContext ad = adState.vastAd;
                        if (ad != null) {
                            VastMp4 trackingData = ad.media;
                            if (trackingData != null) {
                                list = (List) trackingData.tracking.get("complete");
                            }
                        }
                        // A missing "complete" list is replaced by an empty list, so fireTrackers
                        // never receives null.
                        tracker.fireTrackers(list == null ? CollectionsKt.emptyList() : list);
                        manager.markImpression(adState);
                    }
                    // onAdTimeout is also how a finished VAST ad exits, whether or not tracking
                    // was sent.
                    manager.onAdTimeout(adState);
                    return;
                }
            } else {
                if (adState == null) {
                    // In playlist mode the item that ended is still current, so its own index is
                    // reported, without the minus one used in onMediaItemTransition.
                    DualPlayerManager.onPlaylistItemFinished(manager, manager.getAdPlayer().getCurrentMediaItemIndex());
                }
                // A pending next VAST request that is still loading continues the break; otherwise
                // the break ends.
                if (manager.nextAdRequest != null && manager.loadingNextVast && manager.currentVastSession == null) {
                    manager.nextVast();
                    return;
                }
                manager.endAdBreak();
            }
        }
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        DualPlayerManager manager = this.manager;
        if (manager.adActive) {
            // Errors are logged with their code name and handled only during an ad break; errors
            // outside an ad break are ignored by this listener.
            Log.w("DualPlayerManager",
                    "\u041e\u0448\u0438\u0431\u043a\u0430 \u0440\u0435\u043a\u043b\u0430\u043c\u043d\u043e\u0433\u043e \u0440\u043e\u043b\u0438\u043a\u0430: "
                    + error.getErrorCodeName());
            AdState adState = manager.currentVastSession;
            if (adState == null) {
                // In playlist mode a failing item is skipped. prepare() is needed because an error
                // leaves the player idle, and setPlayWhenReady(true) resumes playback.
                if (manager.getAdPlayer().hasNextMediaItem()) {
                    manager.getAdPlayer().seekToNextMediaItem();
                    manager.getAdPlayer().prepare();
                    manager.getAdPlayer().setPlayWhenReady(true);
                    return;
                }
                // With no playlist items left, a pending VAST load continues the break; otherwise
                // the break ends.
                if (manager.loadingNextVast) {
                    manager.nextVast();
                    return;
                }
                manager.endAdBreak();
                return;
            }
            MediaItem currentMediaItem = manager.getAdPlayer().getCurrentMediaItem();
            MediaItem.LocalConfiguration localConfiguration;
            Object tag;
            // The tag is read through two nullable links, so an item without a local configuration
            // yields null.
            if (currentMediaItem != null && (localConfiguration = currentMediaItem.localConfiguration) != null) {
                tag = localConfiguration.tag;
            } else {
                tag = null;
            }
            // Identity comparison means only an error on the item tagged with the current AdState
            // ends that ad; an error on any other item is ignored.
            if (tag == adState) {
                manager.onAdTimeout(adState);
            }
        }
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
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        DualPlayerManager manager = this.manager;
        AdState adState = manager.currentVastSession;
        VastClick click = null;
        VastContext vastAd;
        VastMp4 trackingData;
        if (adState != null && (vastAd = adState.vastAd) != null) {
            trackingData = vastAd.media;
        } else {
            trackingData = null;
        }
        // Only a current VAST ad with media that has neither started nor finished gets start
        // handling. Anything else falls through to the generic overlay path below.
        if (trackingData != null && DualPlayerManager.isCurrentAd(manager, adState) && !adState.started && !adState.finished) {
            VastContext ad = adState.vastAd;
            if (ad != null) {
                VastMp4 data = ad.media;
                if (data != null) {
                    click = data.click;
                }
            }
            // The overlay is shown before any tracker fires. The click passed is the media's
            // click, or null when the ad or media is missing.
            manager.showAdOverlay(adState, click);
            VastContext startedAd = adState.vastAd;
            if (startedAd != null) {
                VastMp4 data = startedAd.media;
                if (data != null) {
                    LinkedHashMap events = data.tracking;
                    // Impression and viewable lists are passed as they are. The start and
                    // creativeView lists are looked up in the tracking map, and one shared empty
                    // list replaces either when it is absent.
                    manager.getTracker().fireTrackers(data.impressions);
                    manager.getTracker().fireTrackers(data.viewable);
                    VastFetcher tracker = manager.getTracker();
                    List startTrackers = (List) events.get("start");
                    List empty = CollectionsKt.emptyList();
                    tracker.fireTrackers(startTrackers == null ? empty : startTrackers);
                    VastFetcher viewTracker = manager.getTracker();
                    List creativeViewTrackers = (List) events.get("creativeView");
                    viewTracker.fireTrackers(creativeViewTrackers != null ? creativeViewTrackers : empty);
                }
            }
            // Progress updates are posted to the main handler after start tracking, and the return
            // skips the generic overlay path.
            manager.mainHandler.post(manager.progressRunnable);
            return;
        }
        // For playlist items, or whenever the ad player reports it is playing an ad, the first
        // frame refreshes the overlay and sets the ad view's alpha to fully opaque.
        if (manager.adActive && (manager.currentVastSession == null || manager.getAdPlayer().isPlayingAd())) {
            manager.refreshAdOverlay();
            manager.adPlayerView.setAlpha(1.0F);
        }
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
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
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
