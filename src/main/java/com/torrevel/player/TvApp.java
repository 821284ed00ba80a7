package com.torrevel.player;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.internal.pal.t1_2;
import com.torrevel.player.api.TvApi;

import app.torrevel.PlayerPrefs;
import epg.EpgData;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * instance is set only in onCreate, so it is null before the Application is created.
 */
public final class TvApp extends Application {

    public static volatile TvApp instance;

    public final Lazy prefsLazy;

    public final Lazy repositoryLazy;

    /**
     * Set by the player screen while it exists; the screen-off receiver runs it after locking adult
     * content again, so the screen can refresh as ChannelRefreshTask(0) does.
     */
    public Function0 screenOffListener;

    public final Lazy apiLazy;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The receiver is registered only for ACTION_SCREEN_OFF.
        t1_2 receiver = new t1_2(this, 1);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    /**
     * The Application is the app's service container, so any context of this app leads to it.
     */
    public static TvApp from(Context context) {
        return (TvApp) context.getApplicationContext();
    }

    public final TvApi getApi() {
        return (TvApi) this.apiLazy.getValue();
    }

    public final NetworkHelper getNetworkHelper() {
        return (NetworkHelper) this.repositoryLazy.getValue();
    }

    public final PlayerPrefs getPlayerPrefs() {
        return (PlayerPrefs) this.prefsLazy.getValue();
    }

    /** The service graph is the Application itself. */
    public final TvApp getGraph() {
        return this;
    }

    public final EpgData getEpgRepository() {
        return getNetworkHelper().epgStore.getValue();
    }

    /**
     * Factory kinds 0, 1 and 2 feed prefs, repository and api. The getters cast to those types, so
     * the numbering must stay in step with them.
     */
    public TvApp() {
        AppServiceFactory prefsFactory = new AppServiceFactory(this, 0);

        this.prefsLazy = LazyKt.lazy(prefsFactory);
        AppServiceFactory repositoryFactory = new AppServiceFactory(this, 1);

        this.repositoryLazy = LazyKt.lazy(repositoryFactory);
        AppServiceFactory apiFactory = new AppServiceFactory(this, 2);

        this.apiLazy = LazyKt.lazy(apiFactory);
    }
}
