package com.torrevel.player;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tasks.AdCompletedRunnable;
import util.HttpHeaders;

import java.util.Locale;
import java.util.Map;

/**
 * Watches a page's requests for the first HLS (.m3u8) or DASH (.mpd) URL and reports it once with
 * its headers. A main-page error reports null instead. resolved makes sure the callback fires only
 * once.
 */
public final class StreamResolverWebViewClient extends WebViewClient {

    public boolean resolved;

    public final String userAgent;

    public final String referer;

    public final S1.k_2 callback;

    public StreamResolverWebViewClient(String userAgent, String referer, S1.k_2 callback) {
        this.userAgent = userAgent;
        this.referer = referer;
        this.callback = callback;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        if (!resolved && (R1.o_2.Z(url, "http://", false) || 
            R1.o_2.Z(url, "https://", false))) {
            
            // The URL is lowercased before the checks so mixed-case URLs compare against the
            // lowercase extensions.
            String urlLower = url.toLowerCase(Locale.ROOT);
            
            if (android.support.v4.media.session.b_2.q(urlLower, ".m3u8")
                    || android.support.v4.media.session.b_2.q(urlLower, ".mpd")) {
                // resolved is set before reporting so later stream requests from the same page are
                // ignored.
                resolved = true;

                Map requestHeaders = request.getRequestHeaders();
                if (requestHeaders == null) {
                    requestHeaders = z1.p_2.c;
                }

                String userAgent = HttpHeaders.getHeader("User-Agent", requestHeaders);
                // The request's User-Agent is sanitized. The constructor's value is used when the
                // header is absent or sanitizing returns null.
                String finalUserAgent = userAgent != null ? HttpHeaders.sanitizeHeader(userAgent) : null;
                if (finalUserAgent == null) {
                    finalUserAgent = this.userAgent;
                }

                String referer = HttpHeaders.getHeader("Referer", requestHeaders);
                String finalReferer = referer != null ? referer : this.referer;

                String cookie = HttpHeaders.getHeader("Cookie", requestHeaders);
                // A Cookie header on the request wins. Otherwise CookieManager's cookie for the
                // URL is used, and any failure there leaves the cookie null.
                if (cookie == null) {
                    Object cookieResult;
                    try {
                        cookieResult = CookieManager.getInstance().getCookie(url);
                    } catch (Throwable th) {
                        cookieResult = android.support.v4.media.session.b_2.l(th);
                    }
                    cookie = (String) (cookieResult instanceof y1.d_2 ? null : cookieResult);
                }

                String origin = HttpHeaders.getHeader("Origin", requestHeaders);

                WebViewStream stream = new WebViewStream(
                    url, 
                    finalUserAgent, 
                    finalReferer, 
                    cookie, 
                    origin
                );

                // This callback runs off the UI thread, so work on the WebView is posted to its
                // own thread.
                view.post(new AdCompletedRunnable(this, view));
                callback.L(stream);
            }
        }

        // Returning null lets the WebView load every request itself, including the matched stream.
        return null;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only a main-frame failure ends resolution. Errors on subresources are ignored.
        if (!resolved && request.isForMainFrame()) {
            resolved = true;
            String errorMessage = "resolver_urls: ошибка страницы, код=" + error.getErrorCode();
            Log.w("WebViewStreamResolver", errorMessage);
            callback.L(null);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // In this overload, only a failing URL that passes the check against referer ends
        // resolution.
        if (!resolved && L1.h_2.a(failingUrl, referer)) {
            resolved = true;
            String errorMessage = "resolver_urls: ошибка страницы, код=" + errorCode;
            Log.w("WebViewStreamResolver", errorMessage);
            callback.L(null);
        }
    }
}
