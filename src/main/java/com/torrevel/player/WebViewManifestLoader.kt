/*
 * Loads one page in the given WebView and suspends until StreamResolverWebViewClient completes the
 * deferred with a captured stream or null. It has no timeout of its own.
 */
package com.torrevel.player

import android.webkit.WebView
import kotlinx.coroutines.CompletableDeferred
import util.userAgent

class WebViewManifestLoader(
    private val resolver: WebViewFactory,
    private val webView: WebView,
    private val url: String
) {
    suspend fun load(): WebViewStream? {
        // Completed by the WebView client
        val manifest = CompletableDeferred<WebViewStream?>()
        val ua = userAgent(webView.settings.userAgentString)
        webView.webViewClient = StreamResolverWebViewClient(ua, url, manifest)
        webView.loadUrl(url)
        return manifest.await()
    }
}
