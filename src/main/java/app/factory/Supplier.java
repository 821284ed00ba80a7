package app.factory;

/**
 * Makes or hands out one object on each call.
 */
public interface Supplier {
    Object get();
}
