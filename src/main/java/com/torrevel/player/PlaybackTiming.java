/*
 * Plain holder of rendered counts, positions and progress times; all start at zero.
 */
package com.torrevel.player;

public final class PlaybackTiming {
    public int lastAudioRendered;
    public long lastPositionMs;
    public long lastSampleMs;
    public int lastVideoRendered;
    public long audioProgressMs;
    public long videoProgressMs;
}
