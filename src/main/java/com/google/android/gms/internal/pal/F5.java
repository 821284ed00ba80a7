package com.google.android.gms.internal.pal;

/**
 * A key as a keyset stores it: type URL, serialized key and key material type. It is built
 * through w_2; r, s and t set its three fields.
 */
public final class F5 {
    public String typeUrl = "";
    public m_2 value;
    public int keyMaterialType;

    public static w_2 m() {
        return new w_2();
    }

    public static void r(F5 keyData, String typeUrl) {
        keyData.typeUrl = typeUrl;
    }

    public static void s(F5 keyData, m_2 value) {
        keyData.value = value;
    }

    public static void t(F5 keyData, int keyMaterialType) {
        keyData.keyMaterialType = keyMaterialType;
    }
}
