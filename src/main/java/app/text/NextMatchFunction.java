/*
 * Kotlin function reference to MatchHolder.next: given a holder, it finds the following match in
 * the same input, or returns null when none remains. NEXT is the shared instance.
 */
package app.text;

import java.util.regex.Matcher;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class NextMatchFunction extends FunctionReferenceImpl implements Function1 {
    public static final NextMatchFunction NEXT = new NextMatchFunction(MatchHolder.class, "next", "next()Lkotlin/text/MatchResult;");

    public NextMatchFunction(Class owner, String name, String signature) {
        // Arity 1 (the receiver); flags 0 as the owner is a class, not a file facade
        super(1, owner, name, signature, 0);
    }

    @Override
    public final Object invoke(Object o) {
        MatchHolder holder = (MatchHolder) o;
        Intrinsics.checkNotNullParameter(holder, "p0");
        String input = holder.input;
        Matcher current = holder.matcher;
        // An empty match advances one character so the same empty match is not found again; e.g.
        // an empty match at 3 resumes at 4, while a match spanning 3 to 5 resumes at 5.
        int nextStart = current.end() + (current.end() == current.start() ? 1 : 0);
        // Only an empty match at the very end pushes nextStart past the input length, which ends
        // the sequence.
        if (nextStart <= input.length()) {
            // A fresh matcher is built, so the earlier holder's matcher keeps its own position.
            Matcher matcher = current.pattern().matcher(input);
            Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
            if (!matcher.find(nextStart)) {
                return null;
            }
            return new MatchHolder(matcher, input);
        }
        return null;
    }
}
