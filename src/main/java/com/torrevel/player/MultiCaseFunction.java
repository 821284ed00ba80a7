/*
 * One Function1 type whose behaviour is chosen by kind and bound to a payload: cookie identity
 * matching, a running ad-duration budget, a case-insensitive channel-name search, or conversion of
 * an element to text.
 */
package com.torrevel.player;

import app.channels.TvBrowseFragment;
import com.torrevel.player.api.AdCreative;
import com.torrevel.player.api.Channel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import okhttp3.Cookie;

public final class MultiCaseFunction implements Function1 {

    public final int kind;

    public final Object payload;

    public MultiCaseFunction(Object obj, int kind) {
        this.kind = kind;
        this.payload = obj;
    }

    @Override
    public Object invoke(Object obj) {
        int kind = this.kind;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                Cookie entry = (Cookie) payload;
                Cookie it = (Cookie) obj;
                // Kind 0 matches cookies whose name, domain and path agree with the payload cookie.
                return Boolean.valueOf(Intrinsics.areEqual(it.name(), entry.name()) && Intrinsics.areEqual(it.domain(), entry.domain()) && Intrinsics.areEqual(it.path(), entry.path()));
            case 1:
                // Kind 1 keeps creatives while their durations fit the shared remaining budget,
                // and each accepted one lowers it; negative durations count as 0. Example: budget
                // 30 with durations 15, 20, 10 accepts 15 (15 left), rejects 20, then accepts 10
                // (5 left). Each call changes the budget, so elements must be visited once and in
                // order.
                Ref.IntRef remainingRef = (Ref.IntRef) payload;
                AdCreative creative = (AdCreative) obj;
                int duration = creative.getDurationSec();
                if (duration < 0) {
                    duration = 0;
                }
                int remaining = remainingRef.element;
                boolean fits = duration <= remaining;
                if (fits) {
                    remainingRef.element = remaining - duration;
                }
                return Boolean.valueOf(fits);
            case 2:
                TvBrowseFragment tvBrowseFragment = (TvBrowseFragment) payload;
                Channel channel = (Channel) obj;
                // Kind 2 reads searchQuery from the fragment on each call, so a changed query
                // applies to later calls.
                return Boolean.valueOf(StringsKt.contains(channel.getName(), tvBrowseFragment.searchQuery, true));
            default:
                // Any other kind renders an element as text, printing the payload itself as "(this
                // Collection)" rather than recursing into it.
                if (obj == payload) {
                    obj = "(this Collection)";
                }
                return String.valueOf(obj);
        }
    }
}
