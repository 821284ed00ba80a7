package com.torrevel.player;

import android.webkit.ValueCallback;

public final class ScriptResultCallback implements ValueCallback {
    public final WebViewSession session;

    public ScriptResultCallback(WebViewSession session) {
        this.session = session;
    }

    /**
     * evaluateJavascript delivers the result JSON-encoded, so only a boolean true arrives as
     * "true". A null or a quoted string counts as failure.
     */
    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        WebViewSession data = this.session;
        // The injected script evaluates to true once the player bridge is available
        if (data.destroyed || data.failed || "true".equals(result)) {
            return;
        }
        data.reportError("player bridge unavailable");
    }
}
