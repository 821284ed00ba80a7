package o;

/**
 * Told of a change by index; implementations may ignore it.
 */
public interface b0_2 {
    void f(int i);

    void h(int i);
}
