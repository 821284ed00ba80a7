package androidx.recyclerview.widget;

/**
 * An item of a staggered grid that spans every column; c is its adapter position.
 */
public final class h0_2 {
    public int c;
}
