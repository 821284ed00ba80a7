/*
 * Builds one of three app services for a TvApp on each invoke, chosen by kind: 0 creates
 * preferences, 1 a network helper and any other value the TV API.
 */
package com.torrevel.player;

import com.torrevel.player.api.TvApi;
import app.torrevel.PlayerPrefs;

import kotlin.jvm.functions.Function0;

public final class AppServiceFactory implements Function0 {

    public final int kind;

    public final TvApp app;

    public AppServiceFactory(TvApp tvApp, int kind) {
        this.kind = kind;
        this.app = tvApp;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return new PlayerPrefs(this.app);
            case 1:
                // Dependencies come from the app's own getters, so the helper and the API use
                // whatever instances the app supplies.
                return new NetworkHelper(this.app, this.app.getPlayerPrefs());
            default:
                return new TvApi(this.app.getNetworkHelper());
        }
    }
}
