package com.google.android.gms.internal.pal;

import java.io.IOException;

/**
 * Thrown when a serialized key format cannot be parsed.
 */
public final class InvalidProtocolBufferException extends IOException {
    public InvalidProtocolBufferException(String message) {
        super(message);
    }
}
