package com.torrevel.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebSettings;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import util.HttpHeaders;

/**
 * Возвращает экземпляр [Z1.z_2] или иной класс
 */
public final class HttpClientFactory implements K1.a_2 {
    /**
     * 0 builds the User-Agent string, 1 a client with the "ad_cookies" store, 2 the object built
     * over the dns-query URL, 3 a new client with TLS, timeout and interceptor settings. Other
     * values build the EPG data object.
     */
    public final int mode; // selects the object that is built
    public final NetworkHelper provider;

    public HttpClientFactory(NetworkHelper provider, int mode) {
        this.mode = mode;
        this.provider = provider;
    }

    @Override
    public final Object a() {
        try {
            switch (mode) {
                case 0: {
                    Context context = provider.context;
                    // uiMode is masked with the type mask (15) and compared with the television
                    // type (4).
                    boolean isAndroidTv = (context.getResources().getConfiguration().uiMode & 15) == 4;
                    String os = isAndroidTv ? "Android TV" : "Android";
                    Object result;
                    // Any throwable from the WebView lookup is caught, so a device without a
                    // usable WebView falls back to the fixed string below.
                    try {
                        result = WebSettings.getDefaultUserAgent(context);
                    } catch (Throwable th) {
                        result = android.support.v4.media.session.b_2.l(th);
                    }
                    Object defaultUa = result instanceof y1.d_2 ? null : result;
                    String systemUa = (String) defaultUa;
                    if (systemUa != null) {
                        // keep printable ASCII characters only
                        StringBuilder printable = new StringBuilder();
                        // Only chars from space to '~' are kept, e.g. "Mozilla/5.0\n(Linux)"
                        // becomes "Mozilla/5.0(Linux)". Control chars are not valid in a header
                        // value.
                        for (int i = 0; i < systemUa.length(); i++) {
                            char ch = systemUa.charAt(i);
                            if (' ' <= ch && ch < '\u007f') {
                                printable.append(ch);
                            }
                        }
                        String sanitized = printable.toString();
                        if (sanitized == null || R1.g_2.i0(sanitized) || R1.g_2.a0(sanitized, "Dalvik", true)) {
                            sanitized = null;
                        }
                        systemUa = sanitized;
                    } else {
                        systemUa = null;
                    }
                    if (systemUa != null) {
                        String userAgent = HttpHeaders.normalizeUserAgent(systemUa);
                        if (userAgent != null) {
                            return userAgent;
                        }
                    }
                    // This fallback is used when no system string survives or normalizing returns
                    // null. Release and model come from the device.
                    return E.f_2.p(E.f_2.r("Mozilla/5.0 (Linux; ", os, " ", Build.VERSION.RELEASE, "; "), Build.MODEL, ") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36");
                }

                case 1: {
                    Z1.y_2 newBuilder = provider.getHttpClient().a();
                    Object cookieJarCompanion = S0.e_2.f;
                    // Mode 0 is MODE_PRIVATE.
                    SharedPreferences sharedPreferences = provider.context.getSharedPreferences("ad_cookies", 0);
                    newBuilder.j = new S0.e_2(sharedPreferences);

                    return new Z1.z_2(newBuilder);
                }

                case 2: {
                    Z1.z_2 httpClient = provider.httpClient;
                    L1.h_2.e(httpClient, "client");
                    Z1.u_2 urlBuilder = new Z1.u_2();
                    urlBuilder.d(null, "https://cloudflare-dns.com/dns-query");
                    Z1.v_2 dohUrl = urlBuilder.b();
                    // Literal IP addresses are parsed without a network lookup, so the checked
                    // exception is not expected here.
                    InetAddress byName = InetAddress.getByName("1.1.1.1");
                    L1.h_2.d(byName, "getByName(...)");
                    InetAddress byName2 = InetAddress.getByName("1.0.0.1");
                    L1.h_2.d(byName2, "getByName(...)");
                    InetAddress byName3 = InetAddress.getByName("8.8.8.8");
                    L1.h_2.d(byName3, "getByName(...)");
                    InetAddress byName4 = InetAddress.getByName("8.8.4.4");
                    L1.h_2.d(byName4, "getByName(...)");
                    List addresses = z1.f_2.L(new InetAddress[]{byName, byName2, byName3, byName4});
                    Z1.y_2 bootstrapBuilder = httpClient.a();
                    Z1.x_2 dnsMessageType = a2.a_2.e;
                    Object dnsCompanion = S0.e_2.f;
                    String host = dohUrl.d;
                    S0.e_2 bootstrapDns = new S0.e_2(host, addresses);
                    // A is cleared whenever k changes to a different value. Mode 3 keeps the same
                    // pairing for q and k, so keep it when setting these fields.
                    if (!bootstrapDns.equals(bootstrapBuilder.k)) {
                        bootstrapBuilder.A = null;
                    }
                    bootstrapBuilder.k = bootstrapDns;
                    Z1.z_2 client = new Z1.z_2(bootstrapBuilder);
                    return new a2.a_2(client, dohUrl);
                }

                case 3: {
                    Z1.l_2 tlsSpec = Z1.l_2.e;
                    Z1.k_2 tlsBuilder = new Z1.k_2(tlsSpec);
                    // The first spec allows only TLS 1.3 and 1.2, and it is listed ahead of
                    // Z1.l_2.f.
                    tlsBuilder.d(Z1.I_2.TLS_1_3, Z1.I_2.TLS_1_2);
                    Z1.l_2 tlsSpec2 = tlsBuilder.a();
                    Z1.y_2 okHttpBuilder = new Z1.y_2();
                    // Durations are in seconds: 10, 20 and 40.
                    okHttpBuilder.w = b2.b_2.b(10L, TimeUnit.SECONDS);
                    okHttpBuilder.x = b2.b_2.b(20L, TimeUnit.SECONDS);
                    TimeUnit unit = TimeUnit.SECONDS;
                    okHttpBuilder.a(40L, unit);
                    okHttpBuilder.f = true;
                    okHttpBuilder.h = true;
                    HeadersInterceptor interceptor = provider.interceptor;
                    L1.h_2.e(interceptor, "interceptor");
                    // Every request of this client passes the provider's interceptor, which fills
                    // User-Agent and Accept-Language.
                    okHttpBuilder.c.add(interceptor);

                    List specs = z1.h_2.R(new Z1.l_2[]{tlsSpec2, Z1.l_2.f});
                    if (!specs.equals(okHttpBuilder.q)) {
                        okHttpBuilder.A = null;
                    }
                    okHttpBuilder.q = b2.b_2.w(specs);
                    p0.k_2 dns = new p0.k_2(provider, 25);
                    if (!dns.equals(okHttpBuilder.k)) {
                        okHttpBuilder.A = null;
                    }
                    okHttpBuilder.k = dns;

                    return new Z1.z_2(okHttpBuilder);
                }

                default: {
                    Z1.z_2 client2 = provider.getHttpClient();
                    // The EPG object uses the provider's shared client.
                    return new epg.EpgData(client2);
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions propagate unchanged, even though a() declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as from InetAddress.getByName) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
