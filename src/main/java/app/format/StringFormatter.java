package app.format;

/**
 * Joins message parts into one string.
 */
public final class StringFormatter {
    public static String format(String... parts) {
        return String.join("", parts);
    }
}
