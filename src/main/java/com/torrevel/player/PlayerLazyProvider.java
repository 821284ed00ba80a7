package com.torrevel.player;

import com.torrevel.player.api.Channel;

import di.AppGraph;
import epg.EpgSettings;
import functions.ActionCallback;
import app.channels.ProgramInfoDialog;

/**
 * Mode 0 returns the app graph, 1 a new ProgramInfoDialog with the current EPG settings, and any
 * other mode the current channel id.
 */
public final class PlayerLazyProvider implements ActionCallback {
    public final int mode;
    public final MainTvPlayerActivity activity;

    public PlayerLazyProvider(MainTvPlayerActivity mainTvPlayerActivity, int i2) {
        this.mode = i2;
        this.activity = mainTvPlayerActivity;
    }

    @Override
    public final Object invoke() {
        MainTvPlayerActivity mainTvPlayerActivity = this.activity;
        switch (this.mode) {
            case 0: {
                int instanceId = MainTvPlayerActivity.INSTANCE_ID;
                TvApp app = TvApp.instance;
                return AppGraph.from(mainTvPlayerActivity);
            }
            case 1: {
                int instanceId = MainTvPlayerActivity.INSTANCE_ID;
                return new ProgramInfoDialog(mainTvPlayerActivity, (EpgSettings) mainTvPlayerActivity.graph().repository().epgSettings.getValue());
            }
            default: {
                // No current channel while the guide or settings are open
                Channel channel = mainTvPlayerActivity.currentChannel;
                // -1 stands for no channel, so callers must not treat it as an id.
                if (mainTvPlayerActivity.guideVisible || mainTvPlayerActivity.settingsVisible || channel == null) {
                    return -1;
                }
                return channel.getChannelId();
            }
        }
    }
}
