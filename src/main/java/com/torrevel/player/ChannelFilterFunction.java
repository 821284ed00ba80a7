package com.torrevel.player;

import app.channels.MenuEntry;
import app.channels.TvBrowseFragment;
import com.torrevel.player.api.Channel;
import com.torrevel.player.api.ChannelFolder;
import util.AdultFilter;

/**
 * A single function type whose behaviour is chosen by kind. Kinds 1–3 depend on
 * AdultFilter.enabled at the time of the call.
 */
public final class ChannelFilterFunction implements K1.l_2 {

    public final int kind;

    public ChannelFilterFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object obj) {
        Object menuEntry = null;
        int kind = this.kind;
        boolean filter = true;
        switch (kind) {
            case 0: {
                Z1.m_2 entry = (Z1.m_2) obj;

                // Kind 0 keeps entries whose c time, in epoch milliseconds, is now or in the past.
                filter = entry.c <= System.currentTimeMillis();

                return Boolean.valueOf(filter);
            }
            case 1: {
                ChannelFolder channelFolder = (ChannelFolder) obj;
                L1.m_2 delegatedProperties = TvBrowseFragment.$$delegatedProperties;
                // Adult folders pass only while AdultFilter.enabled is true. Non-adult folders
                // always pass.
                filter = !channelFolder.getAdult() || AdultFilter.enabled;

                return Boolean.valueOf(filter);
            }
            case 2: {
                Channel channel = (Channel) obj;
                L1.m_2 delegatedProperties = TvBrowseFragment.$$delegatedProperties;
                filter = !channel.getAdult() || AdultFilter.enabled;

                return Boolean.valueOf(filter);
            }
            case 3: {
                ChannelFolder channelFolder = (ChannelFolder) obj;
                L1.m_2 delegatedProperties = TvBrowseFragment.$$delegatedProperties;

                // Kind 3 returns a lazy sequence of the folder's channels filtered by the kind 2
                // rule. The adult check therefore runs when the sequence is read, not when it is
                // created.
                Q1.j_2 sequence = z1.g_2.V(channelFolder.getChannels());
                ChannelFilterFunction channelFilterFunction = new ChannelFilterFunction(2);

                Q1.c_2 filteredSequence = new Q1.c_2(sequence, channelFilterFunction, 1);
                return filteredSequence;
            }
            case 4: {
                Channel channel2 = (Channel) obj;
                L1.m_2 delegatedProperties = TvBrowseFragment.$$delegatedProperties;
                // Kind 4 maps a channel to its id.
                menuEntry = channel2.getChannelId();
                return menuEntry;
            }
            default: {
                Channel channel3 = (Channel) obj;
                L1.m_2 delegatedProperties = TvBrowseFragment.$$delegatedProperties;

                // The default kind wraps a channel in a MenuEntry titled with its name.
                MenuEntry menuEntry2 = new MenuEntry(channel3.getName(), channel3, null, 12);
                return menuEntry2;
            }
        }
    }
}
