package androidx.recyclerview.widget;

import androidx.core.util.Pools;

/**
 * A holder's layout record: flag bits a (1 disappeared, 4 pre-layout, 8 post-layout) and the item
 * info saved before (b) and after (c) layout. Records are reused through d.
 */
public final class l0_2 {
    // Up to 20 released records are kept for reuse.
    public static final Pools.SimplePool<l0_2> d = new Pools.SimplePool<>(20);
    public int a;
    public RecyclerView.ItemAnimator.ItemHolderInfo b;
    public RecyclerView.ItemAnimator.ItemHolderInfo c;

    public static l0_2 a() {
        l0_2 record = d.acquire();
        return record != null ? record : new l0_2();
    }
}
