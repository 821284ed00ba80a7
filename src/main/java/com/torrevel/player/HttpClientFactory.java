/*
 * Builds one network object on demand, chosen by mode from the shared helper. Mode 0 gives a
 * User-Agent string, mode 1 a cookie-keeping copy of the main client, mode 2 a DNS-over-HTTPS
 * resolver and mode 3 a newly configured client. Any other mode gives an EPG object that wraps the
 * main client. Modes 1, 2 and the default reuse provider.httpClient(), while mode 3 builds a new
 * client wired to the helper's header interceptor and a fallback resolver. Errors, checked ones
 * included, leave invoke unchanged.
 */
package com.torrevel.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebSettings;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.appset.MultiTypeHolder;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import okhttp3.ConnectionSpec;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.dnsoverhttps.DnsOverHttps;
import util.HttpHeaders;

/**
 * Возвращает экземпляр [OkHttpClient] или иной класс
 */
public final class HttpClientFactory implements Function0 {
    public final int mode; // selects the object that is built
    public final NetworkHelper provider;

    public HttpClientFactory(NetworkHelper provider, int mode) {
        this.mode = mode;
        this.provider = provider;
    }

    @Override
    public final Object invoke() {
        try {
            switch (mode) {
                case 0: {
                    Context context = provider.context;
                    // The TV check masks uiMode with UI_MODE_TYPE_MASK and compares it to the
                    // television type; the result only changes the OS label in the fallback
                    // string.
                    boolean isAndroidTv = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
                    String os = isAndroidTv ? "Android TV" : "Android";
                    Object result;
                    try {
                        // getDefaultUserAgent can throw, for example when WebView is unavailable.
                        // The failure is wrapped in a Result, so the code below treats it as null.
                        result = WebSettings.getDefaultUserAgent(context);
                    } catch (Throwable th) {
                        result = ResultKt.createFailure(th);
                    }
                    Object defaultUa = result instanceof Result.Failure ? null : result;
                    String systemUa = (String) defaultUa;
                    if (systemUa != null) {
                        // keep printable ASCII characters only
                        StringBuilder printable = new StringBuilder();
                        for (int i = 0; i < systemUa.length(); i++) {
                            char ch = systemUa.charAt(i);
                            // Keeps characters 0x20 through 0x7E, so a tab, a newline or a
                            // non-ASCII letter is dropped from the header value.
                            if (' ' <= ch && ch < '\u007f') {
                                printable.append(ch);
                            }
                        }
                        String sanitized = printable.toString();
                        // A string that is blank after filtering, or that mentions Dalvik in any
                        // letter case, is rejected, which leads to the built fallback.
                        if (sanitized == null || StringsKt.isBlank(sanitized) || StringsKt.contains(sanitized, "Dalvik", true)) {
                            sanitized = null;
                        }
                        systemUa = sanitized;
                    } else {
                        systemUa = null;
                    }
                    if (systemUa != null) {
                        String userAgent = HttpHeaders.normalizeUserAgent(systemUa);
                        // A null from normalizeUserAgent also falls through to the fallback below.
                        if (userAgent != null) {
                            return userAgent;
                        }
                    }
                    // The fallback is built from the device: with Android TV, release 12 and model
                    // X it reads "...(Linux; Android TV 12; X)...".
                    return "Mozilla/5.0 (Linux; " + os + " " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36";
                }

                case 1: {
                    OkHttpClient.Builder newBuilder = provider.httpClient().newBuilder();
                    SharedPreferences sharedPreferences = provider.context.getSharedPreferences("ad_cookies", Context.MODE_PRIVATE);
                    // Cookies persist in the private "ad_cookies" preferences file through
                    // MultiTypeHolder. newBuilder keeps the main client's settings and shares its
                    // pool.
                    newBuilder.cookieJar(new MultiTypeHolder(sharedPreferences));

                    return newBuilder.build();
                }

                case 2: {
                    OkHttpClient httpClient = provider.httpClient();
                    Intrinsics.checkNotNullParameter(httpClient, "client");
                    // HttpUrl.get throws on a malformed DoH URL, and that exception leaves invoke
                    // through sneakyThrow.
                    HttpUrl dohUrl = HttpUrl.get(provider.getDohUrl());
                    InetAddress byName = InetAddress.getByName("1.1.1.1");
                    Intrinsics.checkNotNullExpressionValue(byName, "getByName(...)");
                    InetAddress byName2 = InetAddress.getByName("1.0.0.1");
                    Intrinsics.checkNotNullExpressionValue(byName2, "getByName(...)");
                    InetAddress byName3 = InetAddress.getByName("8.8.8.8");
                    Intrinsics.checkNotNullExpressionValue(byName3, "getByName(...)");
                    InetAddress byName4 = InetAddress.getByName("8.8.4.4");
                    Intrinsics.checkNotNullExpressionValue(byName4, "getByName(...)");
                    // The four literal addresses are used only when the helper returns no
                    // bootstrap host list.
                    List addresses = provider.getDohBootstrapHosts() != null ? provider.getDohBootstrapHosts() : CollectionsKt.listOf(byName, byName2, byName3, byName4);
                    // The resolver's own lookups of the dns-query host use these fixed addresses.
                    return new DnsOverHttps.Builder().client(httpClient).url(dohUrl).bootstrapDnsHosts(addresses).build();
                }

                case 3: {
                    ConnectionSpec tlsSpec = ConnectionSpec.MODERN_TLS;
                    ConnectionSpec.Builder tlsBuilder = new ConnectionSpec.Builder(tlsSpec);
                    // The first spec allows only TLS 1.3 and 1.2, and it is listed ahead of
                    // ConnectionSpec.CLEARTEXT.
                    tlsBuilder.tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2);
                    ConnectionSpec tlsSpec2 = tlsBuilder.build();
                    OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
                    // Allows 10 s to connect and 20 s per read, with a 40 s cap on the whole call
                    // including redirects and retries.
                    okHttpBuilder.connectTimeout(10L, TimeUnit.SECONDS);
                    okHttpBuilder.readTimeout(20L, TimeUnit.SECONDS);
                    okHttpBuilder.callTimeout(40L, TimeUnit.SECONDS);
                    okHttpBuilder.retryOnConnectionFailure(true);
                    okHttpBuilder.followRedirects(true);
                    HeadersInterceptor interceptor = provider.interceptor;
                    Intrinsics.checkNotNullParameter(interceptor, "interceptor");
                    okHttpBuilder.addInterceptor(interceptor);

                    List specs = CollectionsKt.listOf(tlsSpec2, ConnectionSpec.CLEARTEXT);
                    okHttpBuilder.connectionSpecs(specs);
                    // DNS lookups go through FallbackDns, built with the helper and the value 25.
                    p0.FallbackDns dns = new p0.FallbackDns(provider, 25);
                    okHttpBuilder.dns(dns);

                    return okHttpBuilder.build();
                }

                default: {
                    OkHttpClient client = provider.httpClient();
                    // Any mode above 3, or a negative one, wraps the main client in an EpgData
                    // object.
                    return new epg.EpgData(client);
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions propagate unchanged, even though invoke() declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as from InetAddress.getByName) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as it is. The
        // declared RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
