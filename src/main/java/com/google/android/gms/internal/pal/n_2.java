package com.google.android.gms.internal.pal;

/**
 * Bytes read as they arrived, here a serialized key format.
 */
public final class n_2 extends m_2 {
    public n_2(byte[] bytes) {
        super(bytes);
    }
}
