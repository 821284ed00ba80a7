/*
 * Tries a list of page URLs one by one in a single hidden WebView to capture a stream manifest.
 * The URLs are normalised first, and the WebView is attached to the activity's decor view at 1x1.
 * Each page gets up to 11 seconds through WebViewManifestLoader, and the first non-null stream is
 * returned. Once a WebView has been created, the finally block detaches and destroys it whatever
 * the outcome.
 */
package com.torrevel.player

import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlinx.coroutines.withTimeoutOrNull

class WebViewStreamResolver(
    private val urls: MutableList<String>,
    private val resolver: WebViewFactory
) {
    suspend fun resolve(): WebViewStream? {
        val activity = resolver.activity
        val list = urls
        val candidates = list
            .map { it.trim() }
            .filter { it.startsWith("http://") || it.startsWith("https://") }
            .distinct()
        if (candidates.isEmpty() || activity.isFinishing || activity.isDestroyed) return null

        // An exception from createWebView becomes a null result instead of propagating.
        val webViewOrNull = runCatching { resolver.createWebView() }.getOrNull()
        val webView = webViewOrNull ?: return null
        var attachedDecor: ViewGroup? = null
        try {
            val decor = runCatching { activity.window?.decorView }.getOrNull()
            if (decor is ViewGroup) {
                // attachedDecor stays null when adding the view fails, and removeWebView then
                // receives that null.
                attachedDecor = runCatching {
                    decor.addView(webView, FrameLayout.LayoutParams(1, 1).apply {
                        gravity = android.view.Gravity.TOP or android.view.Gravity.START
                    })
                    decor
                }.getOrNull()
            }
            Log.i("WebViewStreamResolver", "resolver_urls: скрытый WebView, страниц=${candidates.size}")
            for (pageUrl in candidates) {
                // A page that yields null or exceeds 11 s is stopped, and the loop moves on to the
                // next candidate.
                val stream = withTimeoutOrNull(11_000L) {
                    WebViewManifestLoader(resolver, webView, pageUrl).load()
                }
                if (stream != null) {
                    Log.i("WebViewStreamResolver", "resolver_urls: манифест получен")
                    return stream
                }
                runCatching { webView.stopLoading() }
                // Stops early if the activity starts finishing or is destroyed between pages.
                if (activity.isFinishing || activity.isDestroyed) return null
            }
            Log.i("WebViewStreamResolver", "resolver_urls: манифест не перехвачен")
            return null
        } finally {
            resolver.removeWebView(webView, attachedDecor)
            runCatching { webView.destroy() }
        }
    }
}
