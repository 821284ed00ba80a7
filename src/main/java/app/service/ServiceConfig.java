package app.service;

import android.content.Context;

import I0.j_2;

/**
 * What a transport backend is created with: the app context, a wall clock and an uptime clock.
 */
public final class ServiceConfig {
    public final Context context;
    public final j_2 wallClock;
    public final j_2 uptimeClock;

    public ServiceConfig(Context context, j_2 wallClock, j_2 uptimeClock) {
        this.context = context;
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
    }
}
