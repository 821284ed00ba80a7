package app.appset;

import android.content.Context;

import app.api.ClientFactory;
import app.availability.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.c_2;
import com.google.android.gms.common.api.f_2;
import com.google.android.gms.common.api.i;

/**
 * GoogleApi client for the "AppSet.API" service.
 */
public final class AppSetIdClient extends GoogleApi {

    public static final Api API;
    public final Context context;
    public final Settings settings;

    static {
        f_2 clientKey = new f_2();
        API = new Api("AppSet.API", new ClientFactory(1), clientKey);
    }

    public AppSetIdClient(Context context, Settings settings) {
        super(context, API, c_2.a, i.c);
        this.context = context;
        this.settings = settings;
    }
}
