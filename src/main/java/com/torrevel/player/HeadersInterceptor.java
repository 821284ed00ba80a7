/*
 * Rewrites each outgoing request's headers before passing it down the chain. A fixed User-Agent is
 * added only when the request lacks one. Accept-Language is always set from the language stored in
 * the helper's preferences.
 */
package com.torrevel.player;

import java.io.IOException;

import kotlin.text.StringsKt;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets a default User-Agent when the request has none, and an Accept-Language
 * header matching the app language.
 */
public final class HeadersInterceptor implements Interceptor {
    public final NetworkHelper settings;

    public HeadersInterceptor(NetworkHelper settings) {
        this.settings = settings;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request;
        Request requestBuild = chain.request();

        Request.Builder builder = requestBuild.newBuilder();

        boolean noUserAgent;
        String userAgent = requestBuild.header("User-Agent");
        // A blank value such as "  " counts as missing, just like null.
        if (userAgent == null || StringsKt.isBlank(userAgent)) {
            noUserAgent = true;
        } else {
            noUserAgent = false;
        }
        String lang = settings.prefs.getLanguage();
        // Only "en" maps to English; any other stored language, not only "ru", gets the Russian
        // list.
        String acceptLang = lang.equals("en") ? "en-US,en;q=0.9" : "ru-RU,ru;q=0.9";

        if (noUserAgent) {
            builder.header("User-Agent", "Mozilla/5.0 (SMART-TV; Linux; Tizen 6.5) AppleWebKit/537.36 (KHTML, like Gecko) Version/6.5 TV Safari/537.36");
        }
        // Accept-Language follows the in-app language selection
        builder.header("Accept-Language", acceptLang);

        request = builder.build();
        return chain.proceed(request);
    }
}
