package com.torrevel.player;

import com.torrevel.player.api.Channel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Mode 0 plays the channel and any other mode previews it; index is passed through unchanged with
 * the channel.
 */
public final class ChannelAction implements Function0 {
    public final int mode;
    public final MainTvPlayerActivity activity;
    public final Channel channel;
    public final int index;

    public ChannelAction(MainTvPlayerActivity mainTvPlayerActivity, Channel channel, int i2, int i3) {
        this.mode = i3;
        this.activity = mainTvPlayerActivity;
        this.channel = channel;
        this.index = i2;
    }

    @Override
    public final Object invoke() {
        int i2 = this.mode;
        int i3 = this.index;
        Channel channel = this.channel;
        MainTvPlayerActivity mainTvPlayerActivity = this.activity;
        switch (i2) {
            case 0: {
                mainTvPlayerActivity.playChannel(channel, i3);
                break;
            }
            default: {
                mainTvPlayerActivity.previewChannel(channel, i3);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
