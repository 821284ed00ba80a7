package com.torrevel.player;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.internal.pal.t1_2;
import com.torrevel.player.api.TvApi;

import app.torrevel.PlayerPrefs;

/**
 * instance is set only in onCreate, so it is null before the Application is created.
 */
public final class TvApp extends Application {

    public static volatile TvApp instance;

    public final y1.f_2 prefsLazy;

    public final y1.f_2 repositoryLazy;

    public AppComponent component;

    public final y1.f_2 apiLazy;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The receiver is registered only for ACTION_SCREEN_OFF.
        t1_2 receiver = new t1_2(this, 1);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    public final TvApi getApi() {
        return (TvApi) this.apiLazy.a();
    }

    public final NetworkHelper getRepository() {
        return (NetworkHelper) this.repositoryLazy.a();
    }

    public final PlayerPrefs getPrefs() {
        return (PlayerPrefs) this.prefsLazy.a();
    }

    /**
     * Factory kinds 0, 1 and 2 feed prefs, repository and api. The getters cast to those types, so
     * the numbering must stay in step with them.
     */
    public TvApp() {
        AppServiceFactory factory = new AppServiceFactory(this, 0);

        this.prefsLazy = new y1.f_2(factory);
        AppServiceFactory factory2 = new AppServiceFactory(this, 1);

        this.repositoryLazy = new y1.f_2(factory2);
        AppServiceFactory factory3 = new AppServiceFactory(this, 2);

        this.apiLazy = new y1.f_2(factory3);
    }
}
