package com.google.android.gms.internal.pal;

import java.util.Map;

/**
 * Manages one key type: the primitives it can build (the keys of b), its key factory, its type
 * URL and the material type of its keys.
 */
public abstract class U3 {
    // Primitive class to the factory that builds it from a key
    public final Map<Class<?>, ?> b;

    protected U3(Map<Class<?>, ?> primitiveFactories) {
        this.b = primitiveFactories;
    }

    public abstract S3 a();

    // The type URL
    public abstract String d();

    // The key material type
    public abstract int b();
}
