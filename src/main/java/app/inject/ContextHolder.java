package app.inject;

/**
 * Holds the application context for the objects made from it.
 */
public final class ContextHolder {
    public final Object value;

    public ContextHolder(Object value) {
        this.value = value;
    }
}
