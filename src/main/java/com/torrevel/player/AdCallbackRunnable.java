package com.torrevel.player;

public final class AdCallbackRunnable implements Runnable {

    public final int kind;

    public final WebViewSession session;

    public final String message;

    public AdCallbackRunnable(WebViewSession webViewSession, String message, int i) {
        this.kind = i;
        this.session = webViewSession;
        this.message = message;
    }

    /**
     * Runs on the session's main handler. Kind 0 reports an ad start; any other kind reports a
     * failure.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    WebViewSession session = this.session;
                    // Report the start only once, and only after the page has loaded.
                    if (!session.released && !session.adFailed && !session.adStarted && session.pageLoaded) {
                        session.adStarted = true;
                        AdStartedCallback callback = session.startCallback;
                        String message = this.message;
                        // A null message reaches the callback as an empty string.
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
                    // Null becomes empty first; when the check on it holds, a fixed reason
                    // replaces the message.
                    String reason = R1.g_2.i0(message) ? "page failed" : message;
                    this.session.fail(reason);
                    return;
                }
        }
    }
}
