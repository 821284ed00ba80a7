package com.torrevel.player;

public final class PlaybackToggleAction implements K1.a_2 {
    public final boolean adMode;
    public final DualPlayerManager manager;

    public PlaybackToggleAction(boolean adMode, DualPlayerManager dualPlayerManager) {
        this.adMode = adMode;
        this.manager = dualPlayerManager;
    }

    @Override
    public final Object a() {
        boolean adMode = this.adMode;
        DualPlayerManager dualPlayerManager = this.manager;
        // In ad mode this moves to the next stream. Otherwise the current stream is prepared from
        // position 0.
        if (adMode) {
            dualPlayerManager.resolveNextStream();
        } else {
            dualPlayerManager.prepareStream(0L);
        }
        return y1.g_2.c;
    }
}
