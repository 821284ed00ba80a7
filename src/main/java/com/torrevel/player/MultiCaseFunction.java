package com.torrevel.player;

import app.channels.TvBrowseFragment;
import com.torrevel.player.api.AdCreative;
import com.torrevel.player.api.Channel;

/**
 * A single function type whose behaviour is chosen by kind. The type of payload depends on kind.
 */
public final class MultiCaseFunction implements K1.l_2 {

    public final int kind;

    public final Object payload;

    public MultiCaseFunction(Object obj, int kind) {
        this.kind = kind;
        this.payload = obj;
    }

    @Override
    public Object invoke(Object obj) {
        int i = this.kind;
        boolean allMatch = false;
        Object obj2 = this.payload;
        switch (i) {
            case 0:
                Z1.m_2 entry = (Z1.m_2) obj2;
                Z1.m_2 it = (Z1.m_2) obj;
                // Kind 0 matches entries whose a, d and e fields agree with the payload entry.
                return Boolean.valueOf(L1.h_2.a(it.a, entry.a) && L1.h_2.a(it.d, entry.d) && L1.h_2.a(it.e, entry.e));
            case 1:
                L1.l_2 remainingRef = (L1.l_2) obj2;
                AdCreative it2 = (AdCreative) obj;
                // Kind 1 accepts creatives while they fit in the remaining seconds and subtracts
                // each accepted duration, so results depend on call order. Negative durations
                // count as 0. Example: remaining 30 with durations 15, 20, 10 accepts 15, rejects
                // 20, accepts 10, leaving 5.
                int duration = it2.getDurationSec();
                if (duration < 0) {
                    duration = 0;
                }
                int remaining = remainingRef.c;
                boolean z = duration <= remaining;
                if (z) {
                    remainingRef.c = remaining - duration;
                }
                return Boolean.valueOf(z);
            case 2:
                TvBrowseFragment tvBrowseFragment = (TvBrowseFragment) obj2;
                Channel it3 = (Channel) obj;
                L1.m_2 delegatedProperties = TvBrowseFragment.$$delegatedProperties;
                // Kind 2 filters channels by name against the fragment's searchQuery.
                return Boolean.valueOf(R1.g_2.a0(it3.getName(), tvBrowseFragment.searchQuery, true));
            default:
                // The default kind renders an element as a string. The collection itself becomes
                // "(this Collection)", so a collection that contains itself does not recurse.
                if (obj == ((z1.c_2) obj2)) {
                    obj = "(this Collection)";
                }
                return String.valueOf(obj);
        }
    }
}
