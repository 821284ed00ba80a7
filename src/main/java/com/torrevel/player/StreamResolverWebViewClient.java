/*
 * Resolves a page to a playable stream by watching the requests a WebView makes. At the first http
 * or https URL containing .m3u8 or .mpd, it completes the deferred with a WebViewStream built from
 * that URL and the request's headers. A main-frame page error completes it with null instead. The
 * resolved flag makes the first of these outcomes the only one this client delivers.
 */
package com.torrevel.player;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tasks.TaskRunnable;
import util.HttpHeaders;

import java.util.Locale;
import java.util.Map;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CompletableDeferred;

public final class StreamResolverWebViewClient extends WebViewClient {

    /**
     * Set before the deferred is completed; once it is true, every callback here does nothing.
     */
    public boolean resolved;

    public final String userAgent;

    public final String referer;

    public final CompletableDeferred callback;

    public StreamResolverWebViewClient(String userAgent, String referer, CompletableDeferred callback) {
        this.userAgent = userAgent;
        this.referer = referer;
        this.callback = callback;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        if (!resolved && (StringsKt.startsWith(url, "http://", false) || 
            StringsKt.startsWith(url, "https://", false))) {
            
            String urlLower = url.toLowerCase(Locale.ROOT);
            
            if (StringsKt.contains(urlLower, ".m3u8", false)
                    || StringsKt.contains(urlLower, ".mpd", false)) {
                resolved = true;

                Map requestHeaders = request.getRequestHeaders();
                if (requestHeaders == null) {
                    requestHeaders = MapsKt.emptyMap();
                }

                // A request User-Agent is sanitized; if it is missing, or sanitizing returns null,
                // the constructor's value is used.
                String userAgent = HttpHeaders.getHeader("User-Agent", requestHeaders);
                String finalUserAgent = userAgent != null ? HttpHeaders.sanitizeHeader(userAgent) : null;
                if (finalUserAgent == null) {
                    finalUserAgent = this.userAgent;
                }

                String referer = HttpHeaders.getHeader("Referer", requestHeaders);
                String finalReferer = referer != null ? referer : this.referer;

                String cookie = HttpHeaders.getHeader("Cookie", requestHeaders);
                // Without a Cookie header, the WebView cookie store is asked for the URL's
                // cookies; an exception there leaves cookie null.
                if (cookie == null) {
                    Object cookieResult;
                    try {
                        cookieResult = CookieManager.getInstance().getCookie(url);
                    } catch (Throwable th) {
                        cookieResult = ResultKt.createFailure(th);
                    }
                    cookie = (String) (cookieResult instanceof Result.Failure ? null : cookieResult);
                }

                // Origin has no fallback and may be null.
                String origin = HttpHeaders.getHeader("Origin", requestHeaders);

                WebViewStream stream = new WebViewStream(
                    url, 
                    finalUserAgent, 
                    finalReferer, 
                    cookie, 
                    origin
                );

                // view.post queues the TaskRunnable on the view's UI thread, while the deferred is
                // completed directly on this callback's thread.
                view.post(new TaskRunnable(this, view));
                callback.complete(stream);
            }
        }

        // Returning null lets the WebView load every request itself, including the matched one.
        return null;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures end resolution; failed subresources are ignored.
        if (!resolved && request.isForMainFrame()) {
            resolved = true;
            String errorMessage = "resolver_urls: ошибка страницы, код=" + error.getErrorCode();
            Log.w("WebViewStreamResolver", errorMessage);
            callback.complete(null);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The older overload fails resolution only when the failing URL equals the referer given
        // to the constructor.
        if (!resolved && Intrinsics.areEqual(failingUrl, referer)) {
            resolved = true;
            String errorMessage = "resolver_urls: ошибка страницы, код=" + errorCode;
            Log.w("WebViewStreamResolver", errorMessage);
            callback.complete(null);
        }
    }
}
