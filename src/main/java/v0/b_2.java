package v0;

/**
 * Makes or hands out one object on each call.
 */
public interface b_2<T> {
    T get();
}
