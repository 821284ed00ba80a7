/*
 * Wraps the TV backend's JSON endpoints over OkHttp as suspend functions that run on the IO
 * dispatcher. Each JSON call goes through execute, which tries the primary base URL and then the
 * optional fallback one. It parses the first non-blank successful body with Gson and records in
 * network.connectState which host answered. resolveStream reads that state to choose its host and
 * uses a separate client that does not follow redirects, so it can capture the Location header.
 * While demoFallbackActive is true, the public calls answer from DemoBackend or return early
 * without any network request.
 */
package com.torrevel.player.api

import android.util.Log
import com.google.gson.Gson
import com.torrevel.player.NetworkHelper
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Клиент к backend. Использует OkHttp через [NetworkHelper.httpClient].
 *
 * Если основной хост недоступен — автоматически переключаемся на
 * резервный (см. [NetworkHelper.fallbackBaseUrl]).
 */
class TvApi(private val network: NetworkHelper) {
    private val gson = Gson()

    /**
     * OkHttp-клиент для резолва потока (`resolve-stream`) — читаем `Location` редиректа
     * без следования по нему. Короткий таймаут и без повторов при ошибке соединения.
     */
    private val resolverClient by lazy {
        // Built from the shared client so it keeps that client's settings. Redirects are disabled
        // so the 3xx response itself reaches the callback, and the 7-second call timeout bounds
        // the whole call, including reading the response.
        network.httpClient().newBuilder().apply {
            followRedirects(false)
            followSslRedirects(false)
            retryOnConnectionFailure(false)
            callTimeout(7, TimeUnit.SECONDS)
        }.build()
    }

    /**
     * Volatile so that a value written on one thread is seen by coroutines reading it on IO
     * threads. Every public call checks it before doing any network work.
     */
    @Volatile
    var demoFallbackActive: Boolean = false
        private set

    /**
     * Тянет запрос с автоматическим fallback. [block] получает полный URL запроса
     * (base-URL хоста + [path]) и строит по нему запрос.
     * При 401/403 возвращает [fallback], если он задан.
     * Возвращает распарсенное тело или null, если ни один хост не ответил успешно.
     */
    private fun <T : Any> execute(
        path: String,
        type: Class<T>,
        fallback: T? = null,
        block: (url: String) -> Request,
    ): T? {
        // Сначала основной хост, затем резервный (если есть)
        val attempts = sequence {
            // The sequence is lazy, so fallbackBaseUrl() is only consulted when the primary
            // attempt did not return a value.
            yield(network.baseUrl)
            val alt = network.fallbackBaseUrl()
            if (alt != null) {
                yield(alt)
            }
        }

        for ((index, base) in attempts.withIndex()) {
            // Every path starts with '/', so trimming the base's trailing slashes leaves exactly
            // one slash at the join.
            val attemptUrl = "${base.trimEnd('/')}${path}"

            val result = runCatching {
                network.httpClient().newCall(block(attemptUrl)).execute().use { response ->
                    if (fallback != null && (response.code == 401 || response.code == 403)) {
                        // This non-local return leaves both the use lambda and execute, and use
                        // still closes the response. It only applies when a fallback value is
                        // given. For post calls a 401 or 403 falls through to the unsuccessful
                        // branch, and the next host is tried.
                        return fallback
                    }

                    val string: String? = response.body?.string()
                    // A 2xx with an empty or blank body is treated like a non-2xx: the attempt
                    // yields null and the loop moves on to the next host.
                    if (response.isSuccessful && string != null && !string.isBlank()) {
                        // A malformed body makes Gson throw. runCatching captures the exception,
                        // it is logged below, and the next host is tried.
                        gson.fromJson(string, type)
                    } else {
                        Log.w(TAG, "${path} -> HTTP ${response.code}")
                        null
                    }
                }
            }

            val value = result.getOrNull()
            if (value != null) {
                // 0 means the primary host answered and 1 means the fallback did. The value is
                // left unchanged when every host fails.
                network.connectState = if (index > 0) 1 else 0
                return value
            }

            val error = result.exceptionOrNull()
            if (error != null) {
                Log.w(TAG, "${path} failed on ${base}: ${error.javaClass.simpleName}")
            }
        }
        // Reached when every host threw, answered non-2xx or returned a blank body.
        return null
    }

    private suspend fun <T : Any> post(path: String, body: Any?, type: Class<T>): T? {
        return withContext(Dispatchers.IO) {
            execute(path, type) { url ->
                val requestBuilder =
                    Request.Builder()
                        .url(url)
                // Add User-Agent header for ad pod requests
                if (path == PATH_REQUEST_AD_POD) {
                    requestBuilder.header("User-Agent", network.userAgent)
                }

                // Serialize body to JSON
                val jsonPayload = gson.toJson(body)

                requestBuilder
                    .method("POST", jsonPayload.toRequestBody(JSON))
                    .build()
            }
        }
    }

    suspend fun initPairing(request: InitPairingRequest): InitPairingResponse? {
        if (demoFallbackActive) return DemoBackend.initPairing(request)
        return post(PATH_INIT_PAIRING, request, InitPairingResponse::class.java)
    }

    suspend fun bootstrap(sessionToken: String): BootstrapResponse? {
        if (demoFallbackActive) return DemoBackend.bootstrap()
        return withContext(Dispatchers.IO) {
            // При 401/403 — недействительная сессия
            execute(PATH_BOOTSTRAP, BootstrapResponse::class.java, BootstrapResponse("INVALID_SESSION")) { url ->
                val httpUrl =
                    url.toHttpUrl().newBuilder()
                        .addQueryParameter("session_token", sessionToken)
                        .build()
                // The session token travels as a query parameter, not as a header.
                Request.Builder()
                    .url(httpUrl)
                    .method("GET", null)
                    .build()
            }
        }
    }

    suspend fun heartbeat(request: HeartbeatRequest): HeartbeatResponse? {
        if (demoFallbackActive) return DemoBackend.heartbeat(request)
        return post(PATH_HEARTBEAT, request, HeartbeatResponse::class.java)
    }

    suspend fun requestAdPod(request: RequestAdPodRequest): AdPodResponse? {
        if (demoFallbackActive) return DemoBackend.requestAdPod(request)
        val response = post(PATH_REQUEST_AD_POD, request, AdPodResponse::class.java)
        if (response != null) {
            // Only logged on success. A null response is returned silently.
            Log.i(
                TAG,
                "Реклама: тип=${request.slotType}" +
                    ", статус=${response.status}" +
                    ", материалов=${response.ads?.size ?: 0}",
            )
        }
        return response
    }

    suspend fun adEvent(request: AdEventRequest): AdEventResponse? {
        if (demoFallbackActive) return DemoBackend.adEvent(request)
        val response = post(PATH_AD_EVENT, request, AdEventResponse::class.java)
        // Logged even when every host failed, in which case the status prints as null.
        Log.i(
            TAG,
            "ad-event type=${request.eventType} network=${request.networkId} " +
                "status=${response?.status}",
        )
        return response
    }

    /**
     * Запрашивает резолвленный URL потока. Возвращает финальный URL
     * из заголовка `Location` редиректа, либо `null`.
     * Во время демо-режима запросы не отправляются вообще.
     *
     * [token] — токен сессии для заголовка `Authorization: Bearer`.
     */
    suspend fun resolveStream(channelId: Int, token: String): String? {
        if (demoFallbackActive) return null

        // В режиме резервного хоста берём сохранённый резервный base-URL
        val baseUrlToUse =
            if (network.connectState == 1) {
                NetworkHelper.normalizeBaseUrl(network.fallbackBaseUrl())
                    ?: "https://backup.example".ifBlank { null } ?: network.baseUrl
            } else {
                network.baseUrl
            }

        // addPathSegments appends to any path the base URL already has, rather than concatenating
        // strings as execute does.
        val url =
            baseUrlToUse.toHttpUrl().newBuilder()
                .addPathSegments("api/v1/tv/resolve-stream")
                .addQueryParameter("channel_id", channelId.toString())
                .build()

        val request =
            Request.Builder()
                .url(url)
                .method("GET", null)
                .header("Authorization", "Bearer $token")
                .build()

        // Execute request
        return suspendCancellableCoroutine { continuation ->
            val enqueue: Call =
                resolverClient.newCall(request)
            // Cancelling the coroutine cancels the OkHttp call, so no resume happens after
            // cancellation.
            continuation.invokeOnCancellation { enqueue.cancel() }
            enqueue.enqueue(
                object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        val code = response.code

                        val location: HttpUrl? =
                            response.use {
                                Log.i(TAG, "resolve-stream: channel_id=$channelId, HTTP $code")
                                // Any other code, including 200, resolves to null.
                                if (code in listOf(301, 302, 303, 307, 308)) {
                                    // url.resolve makes a relative Location absolute against the
                                    // request URL. A Location that cannot be parsed, or that
                                    // resolves back to the request URL itself, gives null.
                                    response.header("Location")
                                        ?.let { url.resolve(it) }
                                        ?.takeIf { it != url } // Take if different
                                } else {
                                    null
                                }
                            }

                        continuation.resume(location?.toString())
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        // Connection errors and the 7-second timeout resume with null instead of
                        // throwing into the caller.
                        continuation.resume(null)
                    }
                },
            )
        }
    }

    suspend fun streamFailed(channelId: Int, token: String) {
        if (demoFallbackActive) return
        val request = StreamFailedRequest(token, channelId)
        // The response is parsed as AdEventResponse only to read its status for the log line.
        val response = post("/api/v1/tv/stream-failed", request, AdEventResponse::class.java)
        Log.i(TAG, "stream-failed channel=$channelId status=${response?.status}")
    }

    companion object {
        const val PATH_INIT_PAIRING = "/api/v1/tv/init-pairing"
        const val PATH_BOOTSTRAP = "/api/v1/tv/bootstrap"
        const val PATH_REQUEST_AD_POD = "/api/v1/tv/request-ad-pod"
        const val PATH_AD_EVENT = "/api/v1/tv/ad-event"
        const val PATH_HEARTBEAT = "/api/v1/tv/heartbeat"
        private const val TAG = "TvApi"
        /**
         * The content type for every POST body built in post.
         */
        private val JSON: MediaType = "application/json; charset=utf-8".toMediaType()
    }
}
