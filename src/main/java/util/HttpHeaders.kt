package util

/**
 * Header helpers for values that come from a WebView or the system, which may hold characters
 * OkHttp refuses in a header.
 */
object HttpHeaders {
    /**
     * Keeps printable ASCII only (space to '~') and trims; null when nothing is left.
     */
    @JvmStatic
    fun sanitizeHeader(value: String?): String? =
        value?.filter { it in ' '..'~' }?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Turns a WebView user agent into the plain Chrome form ad servers expect: the "; wv" marker
     * and the "Version/x.y" token go. Null when the result is not a Mozilla user agent.
     */
    @JvmStatic
    fun normalizeUserAgent(userAgent: String): String? =
        sanitizeHeader(userAgent.replace("; wv)", ")").replace(Regex("""Version/[0-9.]+ """), ""))
            ?.takeIf { it.startsWith("Mozilla/") }

    /** Header names are case-insensitive, so the first key matching [name] in any case wins. */
    @JvmStatic
    fun getHeader(name: String, headers: Map<String, String>?): String? =
        headers?.entries?.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value
}

/** The WebView's own user agent, made safe to send in a header. */
fun userAgent(webViewUserAgent: String?): String? = HttpHeaders.sanitizeHeader(webViewUserAgent)
