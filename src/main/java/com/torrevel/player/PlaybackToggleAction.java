package com.torrevel.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PlaybackToggleAction implements Function0 {
    public final boolean nextStream;
    public final DualPlayerManager manager;

    public PlaybackToggleAction(boolean nextStream, DualPlayerManager dualPlayerManager) {
        this.nextStream = nextStream;
        this.manager = dualPlayerManager;
    }

    @Override
    public final Object invoke() {
        boolean nextStream = this.nextStream;
        DualPlayerManager dualPlayerManager = this.manager;
        // With nextStream this moves to the next stream. Otherwise the current stream is prepared
        // from position 0.
        if (nextStream) {
            dualPlayerManager.resolveNextStream();
        } else {
            dualPlayerManager.prepareStream(0L);
        }
        return Unit.INSTANCE;
    }
}
