package c1;

/**
 * The key view of a bi-map whose entries are in c; c(slot) gives the key in a slot.
 */
public final class M_2 {
    public final N_2 c;

    public M_2(N_2 storage) {
        this.c = storage;
    }

    public Object c(int slot) {
        return c.c[slot];
    }
}
