package com.torrevel.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PlaybackToggleAction implements Function0 {
    public final boolean adMode;
    public final DualPlayerManager manager;

    public PlaybackToggleAction(boolean adMode, DualPlayerManager dualPlayerManager) {
        this.adMode = adMode;
        this.manager = dualPlayerManager;
    }

    @Override
    public final Object invoke() {
        boolean adMode = this.adMode;
        DualPlayerManager dualPlayerManager = this.manager;
        // In ad mode this moves to the next stream. Otherwise the current stream is prepared from
        // position 0.
        if (adMode) {
            dualPlayerManager.resolveNextStream();
        } else {
            dualPlayerManager.prepareStream(0L);
        }
        return Unit.INSTANCE;
    }
}
