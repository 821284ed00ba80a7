package app.torrevel;

import R1.g_2;
import R1.o_2;

import Z1.u_2;
import Z1.v_2;

import com.google.android.gms.internal.pal.E5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Код привязки и Telegram QR, которые прислал сервер. */
public final class PairingPrompt {

    /**
     * Either field may be null; equals, hashCode and findLinkFor all accept that.
     */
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
        // No payload means no link.
        if (raw == null) return null;
        String bot = g_2.l0(botUsername, "@");
        boolean tgScheme = o_2.Z(raw, "tg://", true);
        // tg:// разбирается как https://, чтобы распарсить ссылку как обычный URL
        String normalized = tgScheme ? "https://".concat(raw.substring(5)) : raw;
        v_2 uri = null;
        try {
            u_2 builder = new u_2();
            builder.d(null, normalized);
            uri = builder.b();
        } catch (IllegalArgumentException e) {
            // не URL — ссылку не строим
        }
        // A payload that fails to parse ends here with null.
        if (uri == null) return null;
        String host = uri.d;
        if (!(uri.i && uri.e == 443
                && uri.b.length() <= 0 && uri.c.length() <= 0)) return null;
        if (tgScheme) {
            if (!Objects.equals(host, "resolve") || !uri.b().equals("/")) return null;
            List queryNamesAndValues = uri.f;
            List domains;
            if (queryNamesAndValues == null) {
                domains = z1.o_2.c;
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
            String domain = (String) z1.g_2.e0(domains);
            // A missing domain parameter gives null here, since equalsIgnoreCase(null) is false.
            // The bot name match ignores letter case.
            return bot.equalsIgnoreCase(domain) ? E5.i("tg://resolve?", uri.d()) : null;
        }
        // https links are accepted only on these two hosts; any other host returns null instead of
        // a link.
        if (!Objects.equals(host, "t.me") && !Objects.equals(host, "telegram.me")) return null;
        return o_2.V(g_2.s0(uri.b(), '/'), "/" + bot)
                ? uri.h : null;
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
        // Uses the same fields as equals, so equal prompts hash alike; two null fields give 0.
        int result = code == null ? 0 : code.hashCode();
        result = 31 * result + (qrPayload == null ? 0 : qrPayload.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PairingPrompt(code=" + code + ", qrPayload=" + qrPayload + ")";
    }
}
