package f;

/**
 * Hands out the one instance it was made with (c).
 */
public final class a_2 {
    public final Object c;

    public a_2(Object instance) {
        this.c = instance;
    }
}
