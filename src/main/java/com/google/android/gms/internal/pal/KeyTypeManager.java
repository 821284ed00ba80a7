package com.google.android.gms.internal.pal;

import java.security.GeneralSecurityException;
import java.util.Map;

import okio.ByteString;

/**
 * Manages one key type: its type URL, the material type of its keys, the primitives it can build
 * and the factory of new keys.
 */
public abstract class KeyTypeManager {
    // Primitive class to the factory that builds it from a key; the keys are the supported primitives.
    public final Map<Class<?>, ?> primitiveFactories;

    protected KeyTypeManager(Map<Class<?>, ?> primitiveFactories) {
        this.primitiveFactories = primitiveFactories;
    }

    public abstract String getKeyType();

    // Stored as KeyData.keyMaterialType of the keys it makes
    public abstract int keyMaterialType();

    public abstract KeyFactory keyFactory();

    /**
     * Makes new serialized keys from a key format.
     */
    public abstract static class KeyFactory {
        public abstract Object parseKeyFormat(ByteString serializedKeyFormat) throws InvalidProtocolBufferException;

        public abstract void validateKeyFormat(Object keyFormat) throws GeneralSecurityException;

        public abstract ByteString createKey(Object keyFormat) throws GeneralSecurityException;
    }
}
