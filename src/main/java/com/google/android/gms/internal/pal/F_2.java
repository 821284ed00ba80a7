package com.google.android.gms.internal.pal;

import java.io.IOException;

/**
 * Thrown when serialized bytes cannot be parsed as the message asked for.
 */
public final class F_2 extends IOException {
    public F_2(String message) {
        super(message);
    }
}
