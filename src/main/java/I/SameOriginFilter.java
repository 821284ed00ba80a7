package I;

import okhttp3.HttpUrl;

/**
 * URL filter of the WebView VAST player: only pages of the player page's own origin (scheme, host
 * and port) may load, so a redirect elsewhere fails the ad.
 */
public final class SameOriginFilter {
    public final HttpUrl page;

    public SameOriginFilter(String playerUrl) {
        this.page = HttpUrl.parse(playerUrl);
    }

    // An unparsable URL (null, about:blank, data:) is refused
    public final boolean allows(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        HttpUrl page = this.page;
        return parsed != null && page != null && parsed.scheme().equals(page.scheme()) && parsed.host().equals(page.host()) && parsed.port() == page.port();
    }
}
