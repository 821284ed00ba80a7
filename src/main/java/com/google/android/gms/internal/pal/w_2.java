package com.google.android.gms.internal.pal;

/**
 * Builds an F5. d is the key being built; e is true once d was handed out by d(), so the next
 * write must first copy it with f() and leave the built key unchanged.
 */
public final class w_2 {
    public Object d = new F5();
    public boolean e;

    // Copies d before a write
    public void f() {
        F5 built = (F5) d;
        F5 copy = new F5();
        F5.r(copy, built.typeUrl);
        F5.s(copy, built.value);
        F5.t(copy, built.keyMaterialType);
        d = copy;
    }

    // Hands out the key built so far
    public Object d() {
        e = true;
        return d;
    }
}
