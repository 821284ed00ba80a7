package androidx.collection;

/**
 * The old change holders of a layout pass by item id. A removed value is marked g at once, c
 * records that marked slots are waiting, and c() packs the f live entries to the front.
 */
public final class k_2 {
    // Marks a removed value
    public static final Object g = new Object();
    public boolean c;
    public long[] d = new long[10];
    public Object[] e = new Object[10];
    public int f;

    public void c() {
        int live = 0;
        for (int i = 0; i < f; i++) {
            if (e[i] != g) {
                d[live] = d[i];
                e[live] = e[i];
                live++;
            }
        }
        for (int i = live; i < f; i++) {
            e[i] = null;
        }
        f = live;
        c = false;
    }
}
