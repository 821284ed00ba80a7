package com.google.android.gms.internal.pal;

/**
 * A parsed message: a key format or a key.
 */
public interface h_2 {
    // The message serialized
    m_2 a();
}
