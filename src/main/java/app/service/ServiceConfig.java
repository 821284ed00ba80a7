package app.service;

import android.content.Context;

import com.google.android.gms.common.util.Clock;

/**
 * What a transport backend is created with: the app context, a wall clock and an uptime clock.
 */
public final class ServiceConfig {
    public final Context context;
    public final Clock wallClock;
    public final Clock uptimeClock;

    public ServiceConfig(Context context, Clock wallClock, Clock uptimeClock) {
        this.context = context;
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
    }
}
