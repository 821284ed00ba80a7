/*
 * Reacts to IMA ad events for one ad slot. On start it picks the click entry that belongs to the
 * playing ad and shows the overlay. On completion it records an impression, and on skip it resets
 * the slot and hides ad views. When all ads are complete or content resume is requested, it ends
 * the slot through the timeout path. Events count only while this slot is the manager's current
 * session and is not finished.
 */
package com.torrevel.player;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import vast2.LinearClick;
import vast2.VastClick;
import vast2.VastContext;

public final class AdEventHandler implements AdEvent.AdEventListener {
    public final DualPlayerManager manager;
    public final AdState slot;

    public AdEventHandler(DualPlayerManager dualPlayerManager, AdState adState) {
        this.manager = dualPlayerManager;
        this.slot = adState;
    }

    @Override // com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener
    public void onAdEvent(AdEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Late events from a replaced or already finished slot are dropped.
        if (manager.currentVastSession == slot && !slot.finished) {
            switch (event.getType()) {
                case STARTED:
                    VastClick click = null;
                    VastContext vastContext = slot.vastAd;
                    if (vastContext != null) {
                        Ad ad = event.getAd();
                        String adId = ad != null ? ad.getAdId() : null;
                        Ad ad2 = event.getAd();
                        String creativeId = ad2 != null ? ad2.getCreativeId() : null;
                        ArrayList candidates = vastContext.clicks;
                        // Prefer the entries of the ad that started, if there are any
                        ArrayList matching = new ArrayList();
                        int size = candidates.size();
                        for (int j = 0; j < size; j++) {
                            Object node = candidates.get(j);
                            // equals is called on the entry's id, so a null ad id from the event
                            // matches no entry.
                            if (((LinearClick) node).adId.equals(adId)) {
                                matching.add(node);
                            }
                        }
                        // If no entry carries the started ad's id, every entry stays a candidate;
                        // e.g. entries with ad ids A, A, B and a started ad B leave just the B
                        // entry.
                        if (!matching.isEmpty()) {
                            candidates = matching;
                        }
                        // The single entry with this creative id; none when zero or several match
                        Object single = null;
                        boolean found = false;
                        int count = candidates.size();
                        for (int j = 0; j < count; j++) {
                            Object next = candidates.get(j);
                            // Entries with an empty creative id never match, even when the event's
                            // creative id is empty too.
                            if (((LinearClick) next).creativeId.length() > 0 && ((LinearClick) next).creativeId.equals(creativeId)) {
                                // A second match clears the pick and stops the loop, so an
                                // ambiguous creative id yields no creative match.
                                if (found) {
                                    single = null;
                                    break;
                                }
                                single = next;
                                found = true;
                            }
                        }
                        LinearClick chosen = (LinearClick) single;
                        // Without a single creative match, fall back to the only candidate, if just one;
                        // chosen stays null when that yields none.
                        if (chosen == null) {
                            // E.g. two candidates that share the started creative id give no
                            // creative pick, and with two candidates singleOrNull also gives null,
                            // so no click is used.
                            chosen = (LinearClick) CollectionsKt.singleOrNull(candidates);
                        }
                        if (chosen != null) {
                            click = chosen.click;
                        }
                    }
                    // The overlay is shown even when no entry was chosen or the slot has no VAST
                    // context; click is then null.
                    manager.showAdOverlay(slot, click);
                    break;
                case COMPLETED:
                    manager.markImpression(slot);
                    break;
                case SKIPPED:
                    AdState adState = slot;
                    // After a skip the slot is flagged playing and unprepared and the views are
                    // hidden, but the slot is not ended here.
                    adState.playing = true;
                    adState.prepared = false;
                    manager.hideAdViews();
                    break;
                case ALL_ADS_COMPLETED:
                case CONTENT_RESUME_REQUESTED:
                    // Both events end the slot the same way a timeout does.
                    manager.onAdTimeout(slot);
                    break;
                default:
                    break;
            }
        }
    }
}
