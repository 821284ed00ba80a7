package c1;

/**
 * Hash spreading for hash tables.
 */
public final class v_2 {
    // Spreads the bits of the object's hash code so that low bits vary.
    public static int u(Object o) {
        int h = o == null ? 0 : o.hashCode();
        return 0x1b873593 * Integer.rotateLeft((int) (h * 0xcc9e2d51L), 15);
    }
}
