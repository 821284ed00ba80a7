package app.service;

import android.content.Context;

/**
 * The registry of transport backends of the app, each created from config.
 */
public final class ServiceImpl {
    public final Context context;
    public final ServiceConfig config;

    public ServiceImpl(Context context, ServiceConfig config) {
        this.context = context;
        this.config = config;
    }
}
