package c1;

/**
 * The entries of a bi-map in slots 0 to e - 1: keys c and values d, linked in insertion order
 * from slot k through n (the next slot) and o (the previous one), -2 ending each chain. f counts
 * changes, so iterators can detect changes made behind them.
 */
public final class N_2 {
    public Object[] c = new Object[0];
    public Object[] d = new Object[0];
    public int e;
    public int f;
    public int k = -2;
    public int l = -2;
    public int[] n = new int[0];
    public int[] o = new int[0];

    /**
     * Removes the entry in slot index (its key's hash is keyHash) and moves the entry of the last
     * slot into it, so the slots stay packed.
     */
    public void p(int index, int keyHash) {
        unlink(index);
        int last = e - 1;
        if (index != last) {
            c[index] = c[last];
            d[index] = d[last];
            n[index] = n[last];
            o[index] = o[last];
            if (o[index] == -2) k = index; else n[o[index]] = index;
            if (n[index] == -2) l = index; else o[n[index]] = index;
        }
        c[last] = null;
        d[last] = null;
        e = last;
        f++;
    }

    private void unlink(int index) {
        if (o[index] == -2) k = n[index]; else n[o[index]] = n[index];
        if (n[index] == -2) l = o[index]; else o[n[index]] = o[index];
    }
}
