package com.google.android.gms.internal.pal;

import okio.ByteString;

/**
 * A new key as a keyset stores it: type URL, serialized key and key material type.
 */
public final class KeyData {
    public final String typeUrl;
    public final ByteString value;
    public final int keyMaterialType;

    public KeyData(String typeUrl, ByteString value, int keyMaterialType) {
        this.typeUrl = typeUrl;
        this.value = value;
        this.keyMaterialType = keyMaterialType;
    }
}
