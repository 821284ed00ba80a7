package com.torrevel.player

import android.content.Context
import android.content.res.Configuration
import app.torrevel.PlayerPrefs
import epg.EpgData
import java.net.InetAddress
import java.util.Locale
import okhttp3.Dns
import okhttp3.OkHttpClient

/**
 * The app's network and language services (callers also know it as the repository and the locale
 * manager): the OkHttp clients, the backend hosts, the UI language and the EPG store.
 *
 * The hosts are settings: the preferences `base_url`, `fallback_base_url`, `doh_url` and
 * `doh_bootstrap` win, then the system properties of the same names prefixed with `torrevel.`
 * (e.g. `-Dtorrevel.base_url=http://127.0.0.1:8080`), then the app's built-in values.
 */
class NetworkHelper(app: TvApp, @JvmField val prefs: PlayerPrefs) {
    @JvmField val context: Context = app

    @JvmField val interceptor = HeadersInterceptor(this)

    /** 0 while the primary host answers, 1 once the fallback host answered (sent as used_fallback_domain). */
    @JvmField @Volatile var connectState: Int = 0

    private val mainClient = lazy { HttpClientFactory(this, 3).invoke() as OkHttpClient }

    private val adClient = lazy { HttpClientFactory(this, 1).invoke() as OkHttpClient }

    /** DNS-over-HTTPS, asked by the client DNS when the system resolver fails. */
    val dnsOverHttps: Dns by lazy { HttpClientFactory(this, 2).invoke() as Dns }

    val userAgent: String by lazy { HttpClientFactory(this, 0).invoke() as String }

    /** The EPG store over the main client; its value also carries the EPG settings. */
    @JvmField val epgStore: Lazy<EpgData> = lazy { HttpClientFactory(this, 4).invoke() as EpgData }

    /** The same store, read for its settings (default catch-up days). */
    @JvmField val epgSettings: Lazy<EpgData> = epgStore

    val baseUrl: String
        get() = normalizeBaseUrl(setting("base_url")) ?: DEFAULT_BASE_URL

    /** The DNS-over-HTTPS endpoint. */
    val dohUrl: String
        get() = setting("doh_url") ?: DEFAULT_DOH_URL

    /** Addresses of the DNS-over-HTTPS host (comma-separated setting); null keeps the built-in ones. */
    val dohBootstrapHosts: List<InetAddress>?
        get() = setting("doh_bootstrap")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
            ?.map { InetAddress.getByName(it) }?.takeIf { it.isNotEmpty() }

    fun httpClient(): OkHttpClient = mainClient.value

    /** The client of ad requests, keeping the ad servers' cookies across runs. */
    fun adHttpClient(): OkHttpClient = adClient.value

    fun fallbackBaseUrl(): String? = normalizeBaseUrl(setting("fallback_base_url")) ?: DEFAULT_FALLBACK_BASE_URL

    /** [base] under the app's language (ru or en). */
    fun withAppLocale(base: Context): Context {
        val locale = Locale(prefs.language)
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        return base.createConfigurationContext(config)
    }

    /** Stores the UI language (anything but "en" is Russian); screens created from now on use it. */
    fun setLanguage(language: String) {
        val lang = if (language == "en") "en" else "ru"
        prefs.preferences.edit().putString("language", lang).apply()
        Locale.setDefault(Locale(lang))
    }

    private fun setting(key: String): String? =
        prefs.preferences.getString(key, null)?.takeIf { it.isNotBlank() }
            ?: System.getProperty("torrevel.$key")?.takeIf { it.isNotBlank() }

    companion object {
        /** The app's own backend host; the fallback is TvApi's built-in backup host. */
        const val DEFAULT_BASE_URL = "https://api.example"
        const val DEFAULT_FALLBACK_BASE_URL = "https://backup.example"
        const val DEFAULT_DOH_URL = "https://cloudflare-dns.com/dns-query"

        /** Trimmed http(s) URL without a trailing slash, or null for anything else. */
        @JvmStatic
        fun normalizeBaseUrl(url: String?): String? {
            val trimmed = url?.trim()?.trimEnd('/') ?: return null
            val scheme = trimmed.substringBefore("://", "").lowercase()
            return if ((scheme == "http" || scheme == "https") && trimmed.length > scheme.length + 3) trimmed else null
        }
    }
}
