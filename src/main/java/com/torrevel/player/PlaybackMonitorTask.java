/*
 * Runs one of two repeating checks on a DualPlayerManager's main-thread handler, chosen by kind:
 * kind 0 reports ad quartiles and progress, and any other kind watches the main player's renderers
 * for a stall. Each run reschedules itself only while its preconditions still hold, so the loop
 * stops by itself once the ad ends or playback pauses. The watchdog keeps its history in the
 * manager's shared PlaybackTiming. It compares rendered buffer counts and position with the
 * previous sample to tell a stuck video or audio renderer apart from a seek, a gap or a full
 * pause.
 */
package com.torrevel.player;

import android.os.Handler;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.ranges.RangesKt;

public final class PlaybackMonitorTask implements Runnable {
    /**
     * 0 selects the ad loop; every other value selects the watchdog.
     */
    public final int kind;
    public final DualPlayerManager manager;

    public PlaybackMonitorTask(DualPlayerManager dualPlayerManager, int kind) {
        this.kind = kind;
        this.manager = dualPlayerManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DualPlayerManager dualPlayerManager = this.manager;
        switch (this.kind) {
            case 0:
                // Ad progress: report quartiles and tracking events every 200 ms while the ad plays
                AdState adState = dualPlayerManager.currentVastSession;
                // Stops without reposting once the ad has not started, has completed, is no longer
                // playing, or the session has been cleared.
                if (adState != null && adState.started && !adState.completed && DualPlayerManager.isAdPlaying(dualPlayerManager, adState)) {
                    long duration = dualPlayerManager.getAdPlayer().getDuration();
                    long currentPosition = dualPlayerManager.getAdPlayer().getCurrentPosition();
                    // A duration that is not positive means it is not yet known, so quartiles are
                    // skipped, but progress is still reported.
                    if (duration > 0) {
                        // Scales position to quarters: 30 s into a 60 s ad gives 30000*4/60000 =
                        // 2; at the very end the result would be 4, so it is clamped to 3.
                        int quartile = RangesKt.coerceIn((int) ((currentPosition * 4) / duration), 0, 3);
                        DualPlayerManager.trackQuartile(dualPlayerManager, adState, quartile);
                    }
                    DualPlayerManager.trackProgress(dualPlayerManager, adState, currentPosition, duration);
                    Handler handler = dualPlayerManager.mainHandler;
                    handler.postDelayed(this, 200L);
                }
                break;
            default:
                // Renderer watchdog for the main player, re-run every second while playing
                Handler handler2 = dualPlayerManager.mainHandler;
                PlaybackTiming samples = dualPlayerManager.rendererSamples;
                // If any condition fails, the loop ends with no repost, so a disabled, paused or
                // ad-showing state stops monitoring.
                if (dualPlayerManager.enabled && !dualPlayerManager.paused && !dualPlayerManager.adActive && dualPlayerManager.getMainPlayer().isPlaying()) {
                    ExoPlayer mainPlayer = dualPlayerManager.getMainPlayer();
                    Tracks currentTracks = mainPlayer.getCurrentTracks();
                    if (!currentTracks.isTypeSelected(C.TRACK_TYPE_VIDEO) || !currentTracks.isTypeSelected(C.TRACK_TYPE_AUDIO)) {
                        // Marks the history invalid, so the next sample with both tracks selected
                        // starts a fresh baseline instead of comparing against stale counts.
                        samples.lastSampleMs = -1L;
                    } else {
                        DecoderCounters videoDecoderCounters = mainPlayer.getVideoDecoderCounters();
                        if (videoDecoderCounters != null) {
                            // ensureUpdated makes the counters current before the rendered counts
                            // are read below.
                            videoDecoderCounters.ensureUpdated();
                        }
                        DecoderCounters audioDecoderCounters = mainPlayer.getAudioDecoderCounters();
                        if (audioDecoderCounters != null) {
                            audioDecoderCounters.ensureUpdated();
                        }
                        long now = SystemClock.elapsedRealtime();
                        long position = mainPlayer.getCurrentPosition();
                        int videoRendered = videoDecoderCounters != null ? videoDecoderCounters.renderedOutputBufferCount : 0;
                        int audioRendered = audioDecoderCounters != null ? audioDecoderCounters.renderedOutputBufferCount : 0;
                        long lastSampleTime = samples.lastSampleMs;
                        // On the first sample, or when more than 2.5 s have passed since the last
                        // one (a delayed tick), both progress times reset to now, so no stall can
                        // be reported from that gap.
                        if (lastSampleTime < 0 || now - lastSampleTime > 2500) {
                            samples.videoProgressMs = now;
                            samples.audioProgressMs = now;
                        } else {
                            long lastPosition = samples.lastPositionMs;
                            // Counts as normal playback only if position moved forward by at most
                            // 3 s and neither rendered count went down; a seek, a jump or a
                            // decoder reset falls to the else branch and rebases both clocks.
                            if (position > lastPosition && position - lastPosition <= 3000 && videoRendered >= samples.lastVideoRendered && audioRendered >= samples.lastAudioRendered) {
                                int lastVideoRendered = samples.lastVideoRendered;
                                int lastAudioRendered = samples.lastAudioRendered;
                                if (videoRendered > lastVideoRendered) {
                                    samples.videoProgressMs = now;
                                }
                                if (audioRendered > lastAudioRendered) {
                                    samples.audioProgressMs = now;
                                }
                                // If neither stream has rendered for over 2 s, both clocks
                                // restart, so a stall is counted only while the other stream keeps
                                // advancing.
                                if (now - Math.max(samples.videoProgressMs, samples.audioProgressMs) > 2000) {
                                    samples.videoProgressMs = now;
                                    samples.audioProgressMs = now;
                                }
                            } else {
                                samples.videoProgressMs = now;
                                samples.audioProgressMs = now;
                            }
                        }
                        // Audio advances while video has not for 4 s: the video renderer is stuck
                        boolean videoStalled = audioRendered > samples.lastAudioRendered && now - samples.videoProgressMs > 4000;
                        // Video advances while audio has not for 8 s: the audio renderer is stuck
                        boolean audioStalled = videoRendered > samples.lastVideoRendered && now - samples.audioProgressMs > 8000;
                        // Saved only after the stall flags, which compare against the previous
                        // counts held in lastVideoRendered and lastAudioRendered.
                        samples.lastSampleMs = now;
                        samples.lastPositionMs = position;
                        samples.lastVideoRendered = videoRendered;
                        samples.lastAudioRendered = audioRendered;
                        // Example: video last advanced at 10000 ms while audio rises on every
                        // tick; at 14000 the gap is exactly 4000 and not over, but at 15000 it is
                        // 5000, so video recovery runs. Video is checked first, so one tick
                        // triggers at most one recovery.
                        if (videoStalled) {
                            dualPlayerManager.recoverVideoRenderer();
                        } else if (audioStalled) {
                            DualPlayerManager.selectNextAudioTrack(dualPlayerManager);
                        }
                    }
                    // Checked again after any recovery call; if playback has stopped, the loop
                    // ends. removeCallbacks keeps at most one pending run of this task on the
                    // handler.
                    if (mainPlayer.isPlaying()) {
                        handler2.removeCallbacks(this);
                        handler2.postDelayed(this, 1000L);
                    }
                }
                break;
        }
    }
}
