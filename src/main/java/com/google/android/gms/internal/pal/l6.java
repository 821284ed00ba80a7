package com.google.android.gms.internal.pal;

import java.util.Collections;
import java.util.List;

/**
 * Audio track state of the main player (the project's own class, placed here by R8): both lists
 * hold one TrackSelectionOverride per audio track and are replaced on every tracks change.
 */
public final class l6 {
    // Overrides of the audio tracks the device can play
    public List b = Collections.emptyList();
    // Overrides of the audio tracks now selected
    public List c = Collections.emptyList();
}
