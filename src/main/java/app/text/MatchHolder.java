/*
 * Holds a successful regex matcher together with the input it searched, so the next match can be
 * found from where this one ended.
 */
package app.text;

import java.util.regex.Matcher;

public final class MatchHolder {

    public final Matcher matcher;

    public final String input;

    public MatchHolder(Matcher matcher, String input) {

        this.matcher = matcher;
        this.input = input;
    }
}
