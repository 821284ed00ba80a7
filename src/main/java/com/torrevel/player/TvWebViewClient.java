/*
 * Confines a WebView that plays a VAST ad page to its allowed origin and feeds page events into a
 * WebViewSession. Until the player script is injected, main-frame navigations go through only if
 * the URL filter allows them. Once the first allowed page finishes loading, the script is
 * evaluated with the VAST URL, and every later main-frame navigation is blocked; a navigation made
 * by a user gesture is taken as the signal to proceed. Main-frame load failures, HTTP errors,
 * disallowed redirects and a lost renderer are all reported to the session, which passes on only
 * the first.
 */
package com.torrevel.player;

import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.CancellationException;

import org.json.JSONObject;

import I.SameOriginFilter;

public final class TvWebViewClient extends WebViewClient {
    public final String injectedScript;
    public final SameOriginFilter urlFilter;
    public final String vastUrl;
    public final WebViewSession session;

    public TvWebViewClient(WebViewSession data, SameOriginFilter urlFilter, String injectedScript, String vastUrl) {
        this.session = data;
        this.urlFilter = urlFilter;
        this.injectedScript = injectedScript;
        this.vastUrl = vastUrl;
    }

    /**
     * The return value follows shouldOverrideUrlLoading: false lets the WebView load the URL, true
     * cancels it. Before injection a disallowed URL fails the session; after injection nothing
     * navigates, and a gesture calls proceedIfLoaded instead.
     */
    public final boolean handleUrl(String url, boolean gesture) {
        WebViewSession data = this.session;
        if (!data.scriptInjected) {
            if (this.urlFilter.allows(url)) {
                return false;
            }
            data.reportError("player redirect");
            return true;
        }
        if (gesture) {
            data.proceedIfLoaded();
        }
        return true;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView view, String url) {
        WebViewSession data = this.session;
        // about:blank is skipped because the session loads it while tearing down; scriptInjected
        // makes injection happen once per session.
        if (data.destroyed || data.failed || data.scriptInjected || "about:blank".equals(url)) {
            return;
        }
        if (!this.urlFilter.allows(url)) {
            data.reportError("player redirect");
            return;
        }
        // The player page has loaded, so its start and completion count from now on
        data.loaded = true;
        // Set before evaluating, so a second page-finished callback cannot inject again, even if
        // evaluation throws.
        data.scriptInjected = true;
        try {
            // JSONObject.quote turns the VAST URL into an escaped, double-quoted string literal,
            // so quotes inside it cannot break the script; the wrapper ends with return true,
            // which ScriptResultCallback checks for.
            String script = "(function(){\n" + this.injectedScript + "\nwindow.startVast(" + JSONObject.quote(this.vastUrl) + ");return true;})()";
            view.evaluateJavascript(script, new ScriptResultCallback(data));
        } catch (CancellationException e) {
            throw e;
        } catch (Throwable th) {
            data.reportError("webview " + th.getClass().getSimpleName());
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors on subresources are ignored; only a failure of the page itself ends the session.
        if (request.isForMainFrame()) {
            this.session.reportError("page error");
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (request.isForMainFrame()) {
            this.session.reportError("page HTTP " + errorResponse.getStatusCode());
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        WebViewSession data = this.session;
        try {
            // The error is reported before destroy because reportError does nothing once the
            // session is destroyed; returning true tells the WebView that the app handled the
            // renderer loss, so the app process is not killed.
            data.reportError("renderer gone");
            return true;
        } finally {
            data.destroy();
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Subframe navigations always proceed and are not checked against the filter.
        if (!request.isForMainFrame()) {
            return false;
        }
        String url = request.getUrl().toString();
        return handleUrl(url, request.hasGesture());
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older callback is acted on only below API 23, where the request-based overload is
        // not delivered, so an error is not reported twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.session.reportError("page error " + errorCode);
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        // A plain link is treated as a user gesture
        return handleUrl(url, hitTestResult != null && hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE);
    }
}
