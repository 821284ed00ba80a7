/*
 * Immutable value that holds a stream URL with the user agent, referer, cookie and origin to send
 * with it, compared by all five fields.
 */
package com.torrevel.player;

import java.util.Objects;

public final class WebViewStream {
    public final String cookie;
    public final String origin;
    public final String referer;
    public final String url;
    public final String userAgent;

    public WebViewStream(String url, String userAgent, String referer, String cookie, String origin) {
        this.url = url;
        this.userAgent = userAgent;
        this.referer = referer;
        this.cookie = cookie;
        this.origin = origin;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WebViewStream)) {
            return false;
        }
        WebViewStream webViewStream = (WebViewStream) other;
        // Objects.equals treats two nulls as equal, so optional fields match when both are absent.
        return Objects.equals(this.url, webViewStream.url) && Objects.equals(this.userAgent, webViewStream.userAgent) && Objects.equals(this.referer, webViewStream.referer) && Objects.equals(this.cookie, webViewStream.cookie) && Objects.equals(this.origin, webViewStream.origin);
    }

    @Override
    public final int hashCode() {
        // Combines the fields in the same order equals compares them, multiplying by 31 at each
        // step; url is dereferenced directly, so a null url makes hashCode throw, while any other
        // null field counts as 0.
        int urlHash = this.url.hashCode() * 31;
        String userAgent = this.userAgent;
        int userAgentHash = (urlHash + (userAgent == null ? 0 : userAgent.hashCode())) * 31;
        String referer = this.referer;
        int refererHash = (userAgentHash + (referer == null ? 0 : referer.hashCode())) * 31;
        String cookie = this.cookie;
        int cookieHash = (refererHash + (cookie == null ? 0 : cookie.hashCode())) * 31;
        String origin = this.origin;
        return cookieHash + (origin != null ? origin.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "WebViewStream(url=" + this.url + ", userAgent=" + this.userAgent + ", referer=" + this.referer + ", cookie=" + this.cookie + ", origin=" + this.origin + ")";
    }
}
