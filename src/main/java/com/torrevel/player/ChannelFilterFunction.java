package com.torrevel.player;

import app.channels.MenuEntry;
import app.channels.TvBrowseFragment;
import com.torrevel.player.api.Channel;
import com.torrevel.player.api.ChannelFolder;
import app.catalog.AdultFilter;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import okhttp3.Cookie;

/**
 * A single function type whose behaviour is chosen by kind. Kinds 1–3 depend on
 * AdultFilter.adultUnlocked at the time of the call.
 */
public final class ChannelFilterFunction implements Function1 {

    public final int kind;

    public ChannelFilterFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object obj) {
        int kind = this.kind;
        boolean filter = true;
        switch (kind) {
            case 0: {
                Cookie entry = (Cookie) obj;

                // Kind 0 keeps entries whose expiresAt time, in epoch milliseconds, is now or in the past.
                filter = entry.expiresAt() <= System.currentTimeMillis();

                return Boolean.valueOf(filter);
            }
            case 1: {
                ChannelFolder channelFolder = (ChannelFolder) obj;
                // Adult folders pass only while AdultFilter.adultUnlocked is true. Non-adult folders
                // always pass.
                filter = !channelFolder.getAdult() || AdultFilter.adultUnlocked;

                return Boolean.valueOf(filter);
            }
            case 2: {
                Channel channel = (Channel) obj;
                filter = !channel.getAdult() || AdultFilter.adultUnlocked;

                return Boolean.valueOf(filter);
            }
            case 3: {
                ChannelFolder channelFolder = (ChannelFolder) obj;

                // Kind 3 returns a lazy sequence of the folder's channels filtered by the kind 2
                // rule. The adult check therefore runs when the sequence is read, not when it is
                // created.
                Sequence sequence = CollectionsKt.asSequence(channelFolder.getChannels());
                ChannelFilterFunction channelFilterFunction = new ChannelFilterFunction(2);

                Sequence filteredSequence = SequencesKt.filter(sequence, channelFilterFunction);
                return filteredSequence;
            }
            case 4: {
                Channel channel = (Channel) obj;
                // Kind 4 maps a channel to its id.
                return channel.getChannelId();
            }
            default: {
                Channel channel = (Channel) obj;

                // The default kind wraps a channel in a MenuEntry titled with its name.
                return new MenuEntry(channel.getName(), channel, null, 12);
            }
        }
    }
}
