package app.api;

import com.google.android.gms.common.api.Api;

/**
 * The client builder of a Play services API; kind 1 is App Set. AppSetIdClient makes no API call,
 * so the inherited buildClient, which throws, is never reached.
 */
public final class ClientFactory extends Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions> {
    public final int kind;

    public ClientFactory(int kind) {
        this.kind = kind;
    }
}
