package app.channels;

import kotlin.jvm.functions.Function1;

import epg.EpgProgram;

public final class ThresholdPredicate implements Function1 {
    public final long threshold;

    public ThresholdPredicate(long threshold) {
        this.threshold = threshold;
    }

    @Override
    public final Object invoke(Object item) {
        EpgProgram program = (EpgProgram) item;
        // The comparison is strict: an item whose end equals the threshold is rejected.
        return program.end > threshold;
    }
}
