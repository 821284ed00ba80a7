package app.appset;

/**
 * Thrown when the App Set ID bookkeeping cannot be saved.
 */
public final class AppSetIdException extends Exception {
    public AppSetIdException(String message) {
        super(message);
    }
}
