/*
 * Lazy provider for the player activity. Mode 0 returns the app component and mode 1 builds a
 * programme info dialog. Any other mode returns the current channel's id, or -1 while the guide or
 * settings are open or no channel is set.
 */
package com.torrevel.player;

import com.torrevel.player.api.Channel;

import epg.EpgData;
import kotlin.jvm.functions.Function0;
import app.channels.ProgramInfoDialog;

public final class PlayerLazyProvider implements Function0 {
    public final int mode;
    public final MainTvPlayerActivity activity;

    public PlayerLazyProvider(MainTvPlayerActivity mainTvPlayerActivity, int mode) {
        this.mode = mode;
        this.activity = mainTvPlayerActivity;
    }

    @Override
    public final Object invoke() {
        MainTvPlayerActivity mainTvPlayerActivity = this.activity;
        switch (this.mode) {
            case 0: {
                return TvApp.from(mainTvPlayerActivity);
            }
            case 1: {
                // The EPG settings are read once, when the dialog is created.
                return new ProgramInfoDialog(mainTvPlayerActivity, (EpgData) mainTvPlayerActivity.getAppComponent().getNetworkHelper().epgSettings.getValue());
            }
            default: {
                // No current channel while the guide or settings are open
                Channel channel = mainTvPlayerActivity.currentChannel;
                if (mainTvPlayerActivity.guideVisible || mainTvPlayerActivity.settingsVisible || channel == null) {
                    // -1 is returned as a boxed Integer, just like the channel id.
                    return -1;
                }
                return channel.getChannelId();
            }
        }
    }
}
