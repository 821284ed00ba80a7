package com.google.android.gms.internal.pal;

/**
 * An immutable run of bytes: a serialized key or key format.
 */
public class m_2 {
    public final byte[] bytes;

    public m_2(byte[] bytes) {
        this.bytes = bytes.clone();
    }
}
