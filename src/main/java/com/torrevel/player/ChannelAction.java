/*
 * Deferred channel action that captures a channel and its list index. When invoked, mode 0 plays
 * the channel on the activity and any other mode only previews it. Either way it returns Unit, so
 * it can be passed wherever a Kotlin no-argument function is expected.
 */
package com.torrevel.player;

import com.torrevel.player.api.Channel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ChannelAction implements Function0 {
    public final int mode;
    public final MainTvPlayerActivity activity;
    public final Channel channel;
    public final int index;

    /**
     * The index is the channel's position in the activity's list and is passed on unchanged.
     */
    public ChannelAction(MainTvPlayerActivity mainTvPlayerActivity, Channel channel, int index, int mode) {
        this.mode = mode;
        this.activity = mainTvPlayerActivity;
        this.channel = channel;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        int mode = this.mode;
        int index = this.index;
        Channel channel = this.channel;
        MainTvPlayerActivity mainTvPlayerActivity = this.activity;
        switch (mode) {
            case 0: {
                mainTvPlayerActivity.playChannel(channel, index);
                break;
            }
            default: {
                mainTvPlayerActivity.previewChannel(channel, index);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
