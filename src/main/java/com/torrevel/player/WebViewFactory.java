/*
 * Builds a WebView for loading pages, with JavaScript, DOM storage, media autoplay, mixed content
 * and popups enabled. It also gets a sanitized user agent, accepts cookies including third-party
 * ones, and uses a plain WebViewClient; removeWebView detaches such a view from its parent.
 */
package com.torrevel.player;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.ResultKt;

import util.HttpHeaders;

public final class WebViewFactory {
    public final Activity activity;

    public WebViewFactory(Activity activity) {
        this.activity = activity;
    }

    public final WebView createWebView() {
        // Accepting cookies on the CookieManager singleton applies to every WebView in the app,
        // not only this one.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        WebView webView = new WebView(this.activity);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // http resources also load inside https pages.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
        WebSettings settings2 = webView.getSettings();
        // The default user agent is sanitized; if sanitizing returns null, the unsanitized default
        // is kept.
        String userAgent = HttpHeaders.sanitizeHeader(webView.getSettings().getUserAgentString());
        if (userAgent == null) {
            userAgent = webView.getSettings().getUserAgentString();
        }
        settings2.setUserAgentString(userAgent);
        
        // A failure here is caught, so the WebView is still returned.
        try {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    /**
     * Does nothing when parent is null. Errors are swallowed.
     */
    public final void removeWebView(WebView webView, ViewGroup parent) {
        if (parent != null) {
            try {
                parent.removeView(webView);
                // The view is hidden only after removal succeeds; if removeView throws, its
                // visibility is left as it was.
                webView.setVisibility(View.GONE);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
    }
}
