package app.torrevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import okhttp3.HttpUrl;

/** Код привязки и Telegram QR, которые прислал сервер. */
public final class PairingPrompt {

    public final String code;

    public final String qrPayload;

    public PairingPrompt(String code, String qrPayload) {
        this.code = code;
        this.qrPayload = qrPayload;
    }

    /**
     * tg://resolve?domain=<bot> либо https://t.me/<bot> → готовая Telegram-ссылка, если
     * QR ведёт именно на этого бота; иначе null (не тыкаем неизвестно куда).
     */
    public final String findLinkFor(String botUsername) {
        String raw = qrPayload;
        if (raw == null) return null;
        // A leading "@" is dropped, so "@mybot" and "mybot" match the same links.
        String bot = StringsKt.removePrefix(botUsername, "@");
        boolean tgScheme = StringsKt.startsWith(raw, "tg://", true);
        // tg:// разбирается как https://, чтобы распарсить ссылку как обычный URL
        String normalized = tgScheme ? "https://".concat(raw.substring(5)) : raw;
        HttpUrl uri = null;
        try {
            uri = HttpUrl.get(normalized);
        } catch (IllegalArgumentException e) {
            // не URL — ссылку не строим
        }
        if (uri == null) return null;
        String host = uri.host();
        // Both shapes must be https on the default port 443 with no user name or password. A plain
        // http link or one with explicit credentials gives null.
        if (!(uri.isHttps() && uri.port() == 443
                && uri.username().length() <= 0 && uri.password().length() <= 0)) return null;
        if (tgScheme) {
            // After rewriting, "resolve" sits in the host position, and the path must be the bare
            // "/".
            if (!Objects.equals(host, "resolve") || !uri.encodedPath().equals("/")) return null;
            // A query with no parameters gives an empty domain list, which later makes
            // singleOrNull return null.
            List queryNamesAndValues = uri.querySize() == 0 ? null : queryPairs(uri);
            List domains;
            if (queryNamesAndValues == null) {
                domains = CollectionsKt.emptyList();
            } else {
                ArrayList list = new ArrayList<>();
                // список идёт парами имя/значение; собираем значения параметра domain
                for (int i = 0; i < queryNamesAndValues.size(); i += 2) {
                    if ("domain".equals(queryNamesAndValues.get(i))) {
                        list.add(queryNamesAndValues.get(i + 1));
                    }
                }
                domains = Collections.unmodifiableList(list);
            }
            // singleOrNull is non-null only when exactly one domain parameter exists. Two domain
            // parameters, or a domain without a value, end in null, and equalsIgnoreCase(null) is
            // false.
            String domain = (String) CollectionsKt.singleOrNull(domains);
            // The whole encoded query is kept in the returned link, so any extra parameters stay.
            return bot.equalsIgnoreCase(domain) ? "tg://resolve?" + uri.encodedQuery() : null;
        }
        if (!Objects.equals(host, "t.me") && !Objects.equals(host, "telegram.me")) return null;
        return StringsKt.equals(StringsKt.trimEnd(uri.encodedPath(), '/'), "/" + bot, true)
                ? uri.toString() : null;
    }

    /**
     * The query of uri as names and values in turn; a parameter without a value gives null.
     */
    private static List queryPairs(HttpUrl uri) {
        ArrayList pairs = new ArrayList<>();
        for (int i = 0; i < uri.querySize(); i++) {
            pairs.add(uri.queryParameterName(i));
            pairs.add(uri.queryParameterValue(i));
        }
        return pairs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PairingPrompt)) return false;
        PairingPrompt other = (PairingPrompt) o;
        return Objects.equals(this.code, other.code)
                && Objects.equals(this.qrPayload, other.qrPayload);
    }

    @Override
    public int hashCode() {
        // The 31 multiplier mixes the hashes of both fields, and null counts as 0. This matches
        // the two-field equals.
        int result = code == null ? 0 : code.hashCode();
        result = 31 * result + (qrPayload == null ? 0 : qrPayload.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PairingPrompt(code=" + code + ", qrPayload=" + qrPayload + ")";
    }
}
