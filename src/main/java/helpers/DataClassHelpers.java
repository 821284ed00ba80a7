package helpers;

/**
 * Shared steps of the data classes' hashCode and toString.
 */
public final class DataClassHelpers {
    // Adds the field's hash to hash and multiplies by multiplier for the next field.
    public static int combineHash(int hash, int multiplier, Object field) {
        return (hash + field.hashCode()) * multiplier;
    }

    public static String buildPrefix(String start, Object first, String middle, Object second, String end) {
        return start + first + middle + second + end;
    }

    public static String appendTail(StringBuilder builder, Object last, String end) {
        builder.append(last);
        builder.append(end);
        return builder.toString();
    }
}
