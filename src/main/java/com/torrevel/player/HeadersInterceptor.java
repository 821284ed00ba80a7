package com.torrevel.player;

/**
 * Sets a default User-Agent when the request has none, and an Accept-Language
 * header matching the app language.
 */
public final class HeadersInterceptor implements Z1.w_2 {
    public final NetworkHelper settings;

    public HeadersInterceptor(NetworkHelper settings) {
        this.settings = settings;
    }

    @Override
    public final Z1.E_2 a(f2.e_2 chain) {
        Z1.B_2 request;
        Z1.B_2 requestBuild = chain.e;

        I.e_2 builder = requestBuild.a();

        boolean noUserAgent;
        // A User-Agent set by the caller is left alone. Only a missing one gets the fixed TV
        // string.
        String userAgent = requestBuild.c.c("User-Agent");
        if (userAgent == null || R1.g_2.i0(userAgent)) {
            noUserAgent = true;
        } else {
            noUserAgent = false;
        }
        String lang = settings.store.getLanguage();
        // Any language other than "en" gets Russian, e.g. "de" sends "ru-RU,ru;q=0.9".
        // getLanguage() must not return null.
        String acceptLang = lang.equals("en") ? "en-US,en;q=0.9" : "ru-RU,ru;q=0.9";

        if (noUserAgent) {
            builder.b("User-Agent", "Mozilla/5.0 (SMART-TV; Linux; Tizen 6.5) AppleWebKit/537.36 (KHTML, like Gecko) Version/6.5 TV Safari/537.36");
        }
        // Accept-Language follows the in-app language selection
        builder.b("Accept-Language", acceptLang);

        request = builder.a();
        return chain.b(request);
    }
}
