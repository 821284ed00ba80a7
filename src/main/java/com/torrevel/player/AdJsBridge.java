/*
 * Exposes three JavaScript-callable methods to an ad page. WebView runs these methods on a
 * background thread, so each one forwards to the host session by posting a runnable to the
 * session's handler.
 */
package com.torrevel.player;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import tasks.TaskRunnable;

public final class AdJsBridge {
    public final WebViewSession host;

    public AdJsBridge(WebViewSession host) {
        this.host = host;
    }

    @JavascriptInterface
    public final void onAdStarted(String message) {
        Handler handler = host.handler;
        // Kind 0 routes to AdCallbackRunnable's start path, and kind 1 in onAdFailed routes to its
        // error path.
        handler.post(new AdCallbackRunnable(host, message, 0));
    }

    @JavascriptInterface
    public final void onAdCompleted() {
        Handler handler = host.handler;
        handler.post(new TaskRunnable(host, 11));
    }

    @JavascriptInterface
    public final void onAdFailed(String message) {
        Handler handler = host.handler;
        handler.post(new AdCallbackRunnable(host, message, 1));
    }
}
