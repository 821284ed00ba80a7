/*
 * Google API client for the app set ID service. It is built on the single API descriptor that the
 * static block creates, and it stores the context and the availability checker it is given.
 */
package app.appset;

import android.content.Context;

import app.api.ClientFactory;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

public final class AppSetIdClient extends GoogleApi {

    public static final Api API;
    public final Context context;
    public final GoogleApiAvailabilityLight availability;

    static {
        Api.ClientKey clientKey = new Api.ClientKey();
        API = new Api("AppSet.API", new ClientFactory(1), clientKey);
    }

    public AppSetIdClient(Context context, GoogleApiAvailabilityLight availability) {
        super(context, API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
        this.context = context;
        this.availability = availability;
    }
}
