/*
 * Runs one JavaScript bridge callback against a WebViewSession; kind 0 reports an ad start to the
 * session's start handler, and any other kind reports a failure through the session's reportError.
 */
package com.torrevel.player;

import kotlin.text.StringsKt;

public final class AdCallbackRunnable implements Runnable {

    /**
     * 0 selects the start path; every other value selects the error path.
     */
    public final int kind;

    public final WebViewSession session;

    public final String message;

    public AdCallbackRunnable(WebViewSession webViewSession, String message, int kind) {
        this.kind = kind;
        this.session = webViewSession;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    WebViewSession session = this.session;
                    // Report the start only once, and only after the page has loaded.
                    if (!session.destroyed && !session.failed && !session.finished && session.loaded) {
                        // Setting finished before invoking the handler makes any later start post
                        // fail the guard above, so the handler is reached at most once per
                        // session.
                        session.finished = true;
                        WebViewVastCallback callback = session.startHandler;
                        String message = this.message;
                        // A null message reaches the handler as an empty string.
                        callback.invoke(message == null ? "" : message);
                    }
                    return;
                }
            default:
                {
                    String message = this.message;
                    if (message == null) {
                        message = "";
                    }
                    // Null, empty and whitespace-only messages all become "page failed", so
                    // reportError is always given non-blank text; for example, a message of "  "
                    // is reported as "page failed".
                    String reason = StringsKt.isBlank(message) ? "page failed" : message;
                    this.session.reportError(reason);
                    return;
                }
        }
    }
}
