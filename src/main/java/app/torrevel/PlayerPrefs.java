/*
 * Reads player settings from the private "torrevel_player" SharedPreferences file: favourite
 * channel numbers, an ad-free flag, a session token and a UI language. The language falls back to
 * the system locale, reduced to "ru" or "en".
 */
package app.torrevel;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

/** Тонкая обёртка над SharedPreferences плеера. */
public final class PlayerPrefs {

    public static final Set cyrillicLanguages =
            SetsKt.setOf(new String[]{"ru", "uk", "be", "kk"});

    public final SharedPreferences preferences;

    public PlayerPrefs(Context context) {
        this.preferences = context.getSharedPreferences("torrevel_player", Context.MODE_PRIVATE);
    }

    /** Избранные каналы: номера хранятся строками, нечисловые пропускаются. */
    public final Set getFavoriteChannels() {
        // Channel numbers are stored as a string set. A missing key yields the empty default, and
        // a null result is also mapped to empty.
        Set fav = this.preferences.getStringSet("favorite_channels", SetsKt.emptySet());
        if (fav == null) return SetsKt.emptySet();
        ArrayList parsed = new ArrayList();
        Iterator iterator = fav.iterator();
        while (iterator.hasNext()) {
            String next = (String) iterator.next();
            // Entries that do not parse as integers are skipped. Converting the list to a set
            // merges strings with the same value, so "5" and "05" become one channel.
            Integer number = StringsKt.toIntOrNull(next);
            if (number != null) {
                parsed.add(number);
            }
        }

        return CollectionsKt.toSet(parsed);
    }

    public final boolean isAdFreeActive() {
        return this.preferences.getBoolean("ad_free_active", false);
    }

    public final boolean hasSessionToken() {
        String token = getSessionToken();
        // A token that is null or only whitespace counts as absent.
        return !(token == null || StringsKt.isBlank(token));
    }

    public final String getLanguage() {
        // A stored language is returned unchanged and is not validated.
        String stored = this.preferences.getString("language", null);
        if (stored == null) {
            return getSystemLanguage();
        }

        return stored;
    }

    private String getSystemLanguage() {
        String systemLanguage = Locale.getDefault().getLanguage();
        String language = systemLanguage.toLowerCase(Locale.ROOT);
        // Only these four locale languages map to "ru". For example, "uk" gives "ru" and "de"
        // gives "en".
        return cyrillicLanguages.contains(language) ? "ru" : "en";
    }

    public final String getSessionToken() {
        return this.preferences.getString("session_token", null);
    }
}
