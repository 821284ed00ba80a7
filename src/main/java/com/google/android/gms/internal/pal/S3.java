package com.google.android.gms.internal.pal;

import java.security.GeneralSecurityException;

/**
 * Makes new keys of one key type from a key format.
 */
public abstract class S3 {
    // Parses a serialized key format
    public abstract h_2 b(n_2 serializedKeyFormat) throws F_2;

    // Throws when the key format is not usable
    public abstract void d(h_2 keyFormat) throws GeneralSecurityException;

    // A new key in the given format
    public abstract h_2 a(h_2 keyFormat) throws GeneralSecurityException;
}
