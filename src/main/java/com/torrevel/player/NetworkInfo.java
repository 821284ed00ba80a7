package com.torrevel.player;

/**
 * Plain holder; resumedAt is boxed, so it may be null. Fields start false, null and 0.
 */
public final class NetworkInfo {
    public boolean expired;
    public Long resumedAt;
    public long remainingMs;
}
