package app.text;

import java.util.regex.Matcher;

import K1.l_2;

import L1.g_2;
import L1.h_2;

public final class NextMatchFunction extends g_2 implements l_2 {
    public static final NextMatchFunction NEXT = new NextMatchFunction(MatchHolder.class, "next", "next()Lkotlin/text/MatchResult;");

    public NextMatchFunction(Class c, String string, String string2) {
        super(c, string, string2);
    }

    @Override
    public final Object invoke(Object o) {
        MatchHolder holder = (MatchHolder) o;
        h_2.e(holder, "p0");
        String input = holder.input;
        Matcher current = holder.matcher;
        // After an empty match the search moves on one character so it cannot find the same empty
        // match again. An empty match at 3 continues from 4.
        int nextStart = current.end() + (current.end() == current.start() ? 1 : 0);
        // A start past the end of input leaves nothing to search, so null is returned.
        if (nextStart <= input.length()) {
            // A fresh matcher leaves the earlier MatchHolder's match unchanged.
            Matcher matcher = current.pattern().matcher(input);
            h_2.d(matcher, "matcher(...)");
            if (!matcher.find(nextStart)) {
                return null;
            }
            return new MatchHolder(matcher, input);
        }
        return null;
    }
}
