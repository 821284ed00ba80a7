/*
 * A Runnable that does one of four jobs for a DualPlayerManager, chosen by the kind given at
 * construction: kind 0 runs the stability timer, 1 prepares the current stream from position 0, 2
 * handles a stream timeout, and any other value runs an ad-break progress tick. Every branch reads
 * and writes the manager's fields directly and keeps no state of its own. Branch 0 and the
 * ad-start path both stop the timer by folding the time since resumedAt into remainingMs and then
 * clearing resumedAt. The ad tick may build a pod of direct creatives and VAST tags, switch views
 * to the ad player and launch coroutine jobs in the manager's scope.
 */
package com.torrevel.player;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.media3.common.MediaItem;

import com.torrevel.player.api.AdCreative;
import com.torrevel.player.api.AdPodResponse;
import com.torrevel.player.api.Channel;
import com.torrevel.player.api.VastTag;

import databinding.ActivityBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * Each instance is fixed to one branch by kind, so one manager can post several of these as
 * separate callbacks.
 */
public final class PlaybackTask implements Runnable {
    /**
     * Values 0, 1 and 2 pick their own branches, and every other value falls through to the ad
     * tick in the default branch.
     */
    public final int kind;
    public final DualPlayerManager manager;

    public PlaybackTask(DualPlayerManager dualPlayerManager, int kind) {
        this.kind = kind;
        this.manager = dualPlayerManager;
    }

    /**
     * Nothing is returned; each branch ends by returning, scheduling its next step through the
     * manager, or doing nothing when its preconditions fail.
     */
    @Override // java.lang.Runnable
    public final void run() {
        boolean canShow;
        boolean stable;
        List ads;
        int kind = this.kind;
        DualPlayerManager dualPlayerManager = this.manager;
        switch (kind) {
            case 0:
                // The timer stores the time still left in remainingMs and the uptime when it was
                // resumed in resumedAt. A null resumedAt means it is paused.
                if (!dualPlayerManager.isStabilityCounting()) {
                    // The pending stability callback is removed before the timer is frozen, so it
                    // cannot fire while counting is off.
                    dualPlayerManager.mainHandler.removeCallbacks(dualPlayerManager.stabilityCheck);
                    // Pause the stability timer, keeping the time still left on it
                    NetworkInfo networkInfo = dualPlayerManager.stabilityTimer;
                    long uptimeMillis = SystemClock.uptimeMillis();
                    Long mark = networkInfo.resumedAt;
                    if (mark != null) {
                        // Example: remainingMs 30000, resumedAt 1000 and now 21000 give 30000 -
                        // 20000 = 10000 ms still left.
                        long remaining = networkInfo.remainingMs - (uptimeMillis - mark.longValue());
                        // Clamping stops an overdue tick from leaving a negative remainder; with
                        // now 40000 in the example above, -9000 becomes 0.
                        if (remaining < 0) {
                            remaining = 0;
                        }
                        networkInfo.remainingMs = remaining;
                        // Clearing resumedAt marks the timer as paused, so a second pause leaves
                        // remainingMs unchanged.
                        networkInfo.resumedAt = null;
                        return;
                    }
                    return;
                }
                // While counting, the elapsed time is also folded into remainingMs and resumedAt
                // cleared, so the timer is stopped whether or not it has expired.
                NetworkInfo networkInfo2 = dualPlayerManager.stabilityTimer;
                long uptimeMillis2 = SystemClock.uptimeMillis();
                boolean expired = false;
                // If the timer was already paused, nothing is subtracted, expired is left
                // unchanged, and the check is simply scheduled again.
                if (networkInfo2.resumedAt != null) {
                    long minimum = 0;
                    long remaining = networkInfo2.remainingMs - (uptimeMillis2 - networkInfo2.resumedAt.longValue());
                    networkInfo2.remainingMs = remaining >= 0 ? remaining : minimum;
                    networkInfo2.resumedAt = null;
                    // expired is true only when the clamped remainder is exactly 0, which covers
                    // overdue ticks because of the clamp above.
                    if (networkInfo2.remainingMs == 0) {
                        expired = true;
                    }
                    networkInfo2.expired = expired;
                    stable = expired;
                } else {
                    stable = false;
                }
                if (stable) {
                    String url = dualPlayerManager.currentUrl;
                    if (url != null) {
                        // The current URL is stored as pending only when one exists; a null URL
                        // leaves any earlier pending value in place.
                        dualPlayerManager.requestState.pendingUrl = url;
                    }
                    // Seen URLs, retry and resolver counters and the backoff index are all reset
                    // together, so later failures count from zero again.
                    dualPlayerManager.seenUrls.clear();
                    dualPlayerManager.retryCount = 0;
                    dualPlayerManager.resolving = false;
                    dualPlayerManager.resolverAttempts = 0;
                    dualPlayerManager.backoffIndex = 0;
                    Log.i("DualPlayerManager", "Стабильный эфир 30 с: подключения и резолверы разрешены заново");
                    return;
                }
                // Not expired yet, so another check is scheduled through the manager instead of
                // finishing here.
                dualPlayerManager.scheduleStabilityCheck();
                return;
            case 1:
                dualPlayerManager.prepareStream(0L);
                return;
            case 2:
                // The flag is cleared first on every run, so a new timeout can be scheduled even
                // when the checks below skip the restart.
                dualPlayerManager.refreshScheduled = false;
                // The restart happens only if the manager is enabled, not paused, not showing an
                // ad, marked as playing and the main player still wants to play.
                if (dualPlayerManager.enabled && !dualPlayerManager.paused && !dualPlayerManager.adActive && dualPlayerManager.playing && dualPlayerManager.getMainPlayer().getPlayWhenReady()) {
                    Channel channel = dualPlayerManager.channel;
                    Integer channelId = channel != null ? Integer.valueOf(channel.getChannelId()) : null;
                    int candidateIndex = dualPlayerManager.candidate;
                    boolean firstFrame = dualPlayerManager.firstFrameShown;
                    StringBuilder sb = new StringBuilder("Stream timeout channel=");
                    sb.append(channelId);
                    sb.append(" candidate=");
                    sb.append(candidateIndex);
                    sb.append(" firstFrame=");
                    sb.append(firstFrame);
                    Log.w("DualPlayerManager", sb.toString());
                    // The log line above records the channel id (null when no channel is set),
                    // candidate index and first-frame flag before the restart.
                    dualPlayerManager.restartStream();
                    return;
                }
                return;
            default:
                CoroutineScope appScope = dualPlayerManager.scope;
                UpdateInstaller updateInstaller = dualPlayerManager.callback;
                // With no ad clock running the tick just returns and does not reschedule itself,
                // which ends the progress loop.
                if (dualPlayerManager.adStartedAt != null) {
                    boolean secure = dualPlayerManager.secureStream;
                    Boolean lastSecure = dualPlayerManager.lastArchiveState;
                    // 120000 * 5 is 600000 ms. Ad jobs are cleared when the stream's secure flag
                    // has changed since the last prefetch or ten minutes have passed since then;
                    // before any prefetch lastSecure is null and nothing is cleared.
                    if (lastSecure != null && (lastSecure.booleanValue() != secure || SystemClock.elapsedRealtime() - dualPlayerManager.lastPlayTime >= 120000 * 5)) {
                        dualPlayerManager.clearAdJobs();
                    }
                    long elapsedMs = dualPlayerManager.getElapsedMs();
                    // A prefetch starts only once the elapsed time reaches the prefetch delay and
                    // no prefetch job is held.
                    if (elapsedMs >= dualPlayerManager.getPrefetchDelayMs() && dualPlayerManager.prefetchJob == null) {
                        // The secure flag and time recorded here are what the staleness check
                        // above compares against on later ticks.
                        dualPlayerManager.lastArchiveState = dualPlayerManager.secureStream;
                        dualPlayerManager.lastPlayTime = SystemClock.elapsedRealtime();
                        dualPlayerManager.prefetchJob = BuildersKt.launch(appScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new DelayedManagerCall(dualPlayerManager).run(continuation));
                    }
                    final AdPodResponse adPodResponse = dualPlayerManager.adPod;
                    // Mid-roll logic runs only after its delay, and only while the activity has
                    // window focus and is neither paused nor shutting down.
                    if (elapsedMs >= dualPlayerManager.getMidRollDelayMs()) {
                        MainTvPlayerActivity mainTvPlayerActivity = updateInstaller.activity;
                        if (mainTvPlayerActivity.hasWindowFocus() && !mainTvPlayerActivity.isPaused && !mainTvPlayerActivity.isShuttingDown) {
                            if (adPodResponse != null) {
                                canShow = true;
                            } else {
                                // Without a pod, go on only once the prefetch job has completed
                                Job launchedJob = dualPlayerManager.prefetchJob;
                                canShow = launchedJob != null && launchedJob.isCompleted();
                            }
                            // Once showing is allowed, playedMillis and adStartedAt are reset
                            // before the pod is checked, so the clock restarts even when no ad
                            // ends up playing.
                            if (canShow) {
                                dualPlayerManager.playedMillis = 0L;
                                dualPlayerManager.adStartedAt = Long.valueOf(SystemClock.elapsedRealtime());
                                if (adPodResponse != null) {
                                    View view = dualPlayerManager.container;
                                    // The pod is built only when no ad is active, the manager is
                                    // enabled, cached media URLs exist, the main player is playing
                                    // and the activity checks still pass.
                                    if (!dualPlayerManager.adActive && dualPlayerManager.enabled && !dualPlayerManager.cachedMediaUrls.isEmpty() && dualPlayerManager.getMainPlayer().isPlaying() && mainTvPlayerActivity.hasWindowFocus() && !mainTvPlayerActivity.isPaused && !mainTvPlayerActivity.isShuttingDown) {
                                        // Example: pod 5 ads, settings 3 and a cap of 9 give
                                        // min(5, min(3, 9)) = 3.
                                        int podMaxAdsCount = adPodResponse.getPodMaxAdsCount();
                                        int settingsMaxAds = dualPlayerManager.adSettings.getPodMaxAdsCount();
                                        // The limits are the smallest of the pod value, the
                                        // settings value and a hard cap. Example: pod 60 s and
                                        // settings 30 s give 30 s, so breakDurationMs is 30000 ms.
                                        int maxAds = Math.min(podMaxAdsCount, Math.min(settingsMaxAds, 9));
                                        int maxDurationSec = Math.min(adPodResponse.getPodMaxDurationSec(), Math.min(dualPlayerManager.adSettings.getPodMaxDurationSec(), 45));
                                        dualPlayerManager.breakDurationMs = maxDurationSec * 1000L;
                                        // A limit of zero or less in either value disables the
                                        // pod, but breakDurationMs has already been set above.
                                        if (maxAds <= 0 || maxDurationSec <= 0) {
                                            Log.i("DualPlayerManager", "Video pod disabled: limit=" + maxAds + " duration=" + maxDurationSec);
                                        } else {
                                            // The remaining seconds sit in a shared IntRef, so the
                                            // filter below can use the same counter that needVast
                                            // reads afterwards.
                                            final Ref.IntRef remainingSec = new Ref.IntRef();
                                            remainingSec.element = maxDurationSec;
                                            List<AdCreative> podAds = adPodResponse.getAds();
                                            if (podAds == null) {
                                                podAds = CollectionsKt.emptyList();
                                            }
                                            // Duplicates are removed first. Then only non-VAST
                                            // creatives with a non-blank primary URL count as
                                            // directly playable.
                                            ArrayList dedupeCreatives = DualPlayerManager.dedupeCreatives(podAds);
                                            ArrayList playable = new ArrayList();
                                            for (Object item : dedupeCreatives) {
                                                AdCreative adCreative = (AdCreative) item;
                                                if (!adCreative.isVast()) {
                                                    String mediaUrlPrimary = adCreative.getMediaUrlPrimary();
                                                    if (mediaUrlPrimary != null && !StringsKt.isBlank(mediaUrlPrimary)) {
                                                        playable.add(item);
                                                    }
                                                }
                                            }
                                            Sequence playableSequence = CollectionsKt.asSequence(playable);
                                            // The sequence is lazy. take stops pulling after
                                            // maxAds accepted items, and toList forces the filter
                                            // to run before remainingSec is read.
                                            ads = SequencesKt.toList(SequencesKt.take(SequencesKt.filter(playableSequence, new MultiCaseFunction(remainingSec, 1)), maxAds));
                                            List<VastTag> vastTags = adPodResponse.orderedVastTags();
                                            // VAST is needed only when direct ads leave free
                                            // slots, seconds remain and at least one tag exists.
                                            // Example: 2 ads with maxAds 3 leave 1 slot.
                                            boolean needVast = ads.size() < maxAds ? remainingSec.element > 0 && vastTags.size() > 0 : false;
                                            dualPlayerManager.vastIterator = vastTags.iterator();
                                            // Example: maxAds 3 and 2 direct ads leave 1 slot for
                                            // VAST.
                                            dualPlayerManager.remainingSlots = maxAds - ads.size();
                                            // The timeout is clamped to 500..45000 ms. For
                                            // example, 100 becomes 500 and 60000 becomes 45000.
                                            dualPlayerManager.vastTimeoutMs = RangesKt.coerceIn(adPodResponse.getVastTimeoutMs(), 500L, 45000L);
                                            dualPlayerManager.loadingNextVast = needVast;
                                            // With nothing to play the pod is dropped, adActive
                                            // stays false, and the cleanup below runs.
                                            if (ads.isEmpty() && !needVast) {
                                                Log.i("DualPlayerManager", "Нечего показывать: пауза пропущена");
                                                dualPlayerManager.adPod = null;
                                            } else {
                                                // The ad is marked active before anything else, and
                                                // the stability timer is then frozen the same way as
                                                // in branch 0, so ad time is not counted as stable
                                                // playback.
                                                dualPlayerManager.adActive = true;
                                                dualPlayerManager.mainHandler.removeCallbacks(dualPlayerManager.stabilityCheck);
                                                NetworkInfo networkInfo3 = dualPlayerManager.stabilityTimer;
                                                long uptimeMillis3 = SystemClock.uptimeMillis();
                                                if (networkInfo3.resumedAt != null) {
                                                    long pausedRemaining = networkInfo3.remainingMs - (uptimeMillis3 - networkInfo3.resumedAt.longValue());
                                                    if (pausedRemaining < 0) {
                                                        pausedRemaining = 0;
                                                    }
                                                    networkInfo3.remainingMs = pausedRemaining;
                                                    networkInfo3.resumedAt = null;
                                                }
                                                dualPlayerManager.updateAdTimer();
                                                AdOverlayController adOverlay = mainTvPlayerActivity.adOverlay;
                                                if (adOverlay != null) {
                                                    adOverlay.hideAll();
                                                }
                                                ActivityBinding activityBinding = mainTvPlayerActivity.binding;
                                                if (activityBinding == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                    throw null;
                                                }
                                                // binding must be initialised by now; if it is not,
                                                // the call above throws.
                                                activityBinding.adContainer.setVisibility(View.GONE);
                                                dualPlayerManager.impressionSent.clear();
                                                dualPlayerManager.adCreatives = ads;
                                                dualPlayerManager.currentVastSession = null;
                                                // The container is shown at alpha 0, and the action
                                                // label is hidden.
                                                view.setAlpha(0.0f);
                                                dualPlayerManager.actionLabel.setVisibility(View.GONE);
                                                view.setVisibility(View.VISIBLE);
                                                dualPlayerManager.adPlayerView.setVisibility(View.VISIBLE);
                                                // With only VAST tags the break starts from the next
                                                // tag, and the main player is left running here.
                                                if (ads.isEmpty()) {
                                                    dualPlayerManager.nextVast();
                                                } else {
                                                    dualPlayerManager.getMainPlayer().pause();
                                                    ArrayList<MediaItem> mediaItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ads, 10));
                                                    Iterator iterator = ads.iterator();
                                                    while (iterator.hasNext()) {
                                                        String mediaUrl = ((AdCreative) iterator.next()).getMediaUrlPrimary();
                                                        // The playable filter kept only non-blank primary
                                                        // URLs, so this check holds for each item.
                                                        Intrinsics.checkNotNull(mediaUrl);
                                                        mediaItems.add(MediaItem.fromUri(Uri.parse(mediaUrl)));
                                                    }
                                                    // All direct creatives are queued as one playlist,
                                                    // starting at index 0 and position 0.
                                                    dualPlayerManager.getAdPlayer().setMediaItems(mediaItems, 0, 0L);
                                                    dualPlayerManager.getAdPlayer().prepare();
                                                    dualPlayerManager.getAdPlayer().setPlayWhenReady(true);
                                                    // Only one watchdog job is launched per break; an
                                                    // existing job is kept.
                                                    if (dualPlayerManager.breakWatchdogJob == null) {
                                                        dualPlayerManager.breakWatchdogJob = BuildersKt.launch(appScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new PauseWatchdog(dualPlayerManager).watch(continuation));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // If no ad became active after showing was allowed, vastMode is
                                // set and ad jobs are cleared.
                                if (!dualPlayerManager.adActive) {
                                    dualPlayerManager.vastMode = true;
                                    dualPlayerManager.clearAdJobs();
                                }
                            }
                        }
                    }
                    // As long as adStartedAt is set, each tick reschedules itself here, whatever
                    // happened above.
                    dualPlayerManager.scheduleProgressUpdate();
                    return;
                }
                return;
        }
    }
}
