package com.torrevel.player;

/**
 * Plain mutable holder with no logic; every field starts at zero.
 */
public final class PlaybackTiming {
    public int phase;
    public long endTimeMs;
    public long startTimeMs;
    public int attempts;
    public long totalDurationMs;
    public long lastEventMs;
}
