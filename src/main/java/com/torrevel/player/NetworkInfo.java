package com.torrevel.player;

/**
 * Plain holder; networkId is boxed, so it may be null. Fields start false, null and 0.
 */
public final class NetworkInfo {
    public boolean active;
    public Long networkId;
    public long startedAt;
}
