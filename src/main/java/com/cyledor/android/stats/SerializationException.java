package com.cyledor.android.stats;

/**
 * Unchecked wrapper for a failure while serialising a value.
 */
public class SerializationException extends RuntimeException {
    public SerializationException(Throwable cause) {
        super(cause);
    }
}
