/*
 * Holds the mutable state of one ad built from a VAST tag: the loaded VAST context and click data,
 * lifecycle flags, a retry counter and the set of events already tracked.
 */
package com.torrevel.player;

import com.torrevel.player.api.AdCreative;
import com.torrevel.player.api.VastTag;
import kotlin.jvm.internal.Intrinsics;
import vast2.VastClick;
import vast2.VastContext;

import java.util.LinkedHashSet;

public final class AdState {
    /**
     * Null until a VAST response is attached; the player listener checks it and its media before
     * sending any tracking.
     */
    public VastContext vastAd;
    public VastClick click;
    public boolean started;
    public boolean prepared;
    public boolean inWebView;
    public boolean playing;
    public boolean finished;
    public int retryCount;
    public boolean completed;
    public boolean skipped;
    public boolean failed;
    public final VastTag tag;
    public final AdCreative creative;
    public final LinkedHashSet trackedEvents;

    public AdState(VastTag tag) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        this.tag = tag;
        // The creative is read from the tag once, at construction, and never changes after that.
        this.creative = tag.creative();
        // LinkedHashSet keeps events in insertion order and ignores duplicates.
        this.trackedEvents = new LinkedHashSet<>();
    }
}
