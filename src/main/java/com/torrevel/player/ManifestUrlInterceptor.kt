package com.torrevel.player

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network interceptor of the stream client built for the manifest the WebView resolver caught.
 * The page's cookie belongs to the manifest's host, so requests to other hosts (segments on a
 * CDN) go without it. Kind 0 is the only kind; a null manifestUrl changes nothing.
 */
class ManifestUrlInterceptor(private val manifestUrl: HttpUrl?, kind: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (manifestUrl == null || request.url.host == manifestUrl.host) return chain.proceed(request)
        return chain.proceed(request.newBuilder().removeHeader("Cookie").build())
    }
}
