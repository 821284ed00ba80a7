/*
 * Holds the lifecycle flags of one ad WebView and turns them into single-shot outcomes for its
 * callers. reportError fires the error handler at most once and never after destroy.
 * proceedIfLoaded fires the completion handler only for a session that is loaded, not failed and
 * not destroyed, and destroy tears the WebView down once. The flags are plain fields that the
 * WebView client and its callbacks read and write directly. Pending work on the main-looper
 * handler is cancelled by destroy.
 */
package com.torrevel.player;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.concurrent.CancellationException;

import androidx.webkit.WebViewCompat;

public final class WebViewSession {
    public final FrameLayout container;
    /**
     * When true, destroy removes the TvAdBridgeChannel message listener before discarding the
     * WebView.
     */
    public boolean bridgeRegistered;
    public boolean destroyed;
    public boolean failed;
    public boolean finished;
    public boolean loaded;
    public final SlotTask completionHandler;
    public final WebViewVastCallback errorHandler;
    public final WebViewVastCallback startHandler;
    public final SlotTask clickHandler;
    public final Handler handler;
    public boolean scriptInjected;
    public WebView webView;

    public WebViewSession(MainTvPlayerActivity activity, FrameLayout frameLayout, WebViewVastCallback startHandler, SlotTask clickHandler, WebViewVastCallback errorHandler, SlotTask completionHandler) {
        this.container = frameLayout;
        this.startHandler = startHandler;
        this.clickHandler = clickHandler;
        this.errorHandler = errorHandler;
        this.completionHandler = completionHandler;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void destroy() {
        if (this.destroyed) {
            return;
        }
        this.destroyed = true;
        // Passing null removes every pending callback and message on this handler, so nothing
        // scheduled runs after teardown.
        this.handler.removeCallbacksAndMessages(null);
        WebView webView = this.webView;
        if (webView == null) {
            return;
        }
        this.webView = null;
        // Each teardown step sits in its own try, so a failure in one still lets the later steps
        // run; only CancellationException escapes.
        try {
            webView.onPause();
        } catch (CancellationException e) {
            throw e;
        } catch (Throwable ignored) {
        }
        try {
            webView.stopLoading();
        } catch (CancellationException e) {
            throw e;
        } catch (Throwable ignored) {
        }
        if (this.bridgeRegistered) {
            this.bridgeRegistered = false;
            // Remove the ad bridge message listener through the WebView support library
            try {
                WebViewCompat.removeWebMessageListener(webView, "TvAdBridgeChannel");
            } catch (CancellationException e) {
                throw e;
            } catch (Throwable ignored) {
            }
        }
        try {
            // Loading about:blank stops the ad page; the client ignores that URL when it finishes
            // loading.
            webView.loadUrl("about:blank");
        } catch (CancellationException e) {
            throw e;
        } catch (Throwable ignored) {
        }
        try {
            this.container.removeView(webView);
        } catch (CancellationException e) {
            throw e;
        } catch (Throwable ignored) {
        }
        try {
            webView.destroy();
        } catch (CancellationException e) {
            throw e;
        } catch (Throwable ignored) {
        }
    }

    public final void reportError(String reason) {
        if (this.destroyed || this.failed) {
            return;
        }
        // failed is set before the handler runs, so a handler that reports an error again
        // re-enters and returns at once.
        this.failed = true;
        this.errorHandler.invoke(reason);
    }

    public final void proceedIfLoaded() {
        if (this.loaded && !this.failed && !this.destroyed) {
            this.completionHandler.invoke();
        }
    }
}
