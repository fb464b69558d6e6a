package com.cyledor.android.stats;

import java.io.IOException;

/**
 * Writes one JSON value, objects and arrays written member by member.
 */
public interface ValueWriter {
    ValueWriter beginObject() throws IOException;

    ValueWriter endObject() throws IOException;

    ValueWriter beginArray() throws IOException;

    ValueWriter endArray() throws IOException;

    // The name of the next value inside an object.
    ValueWriter name(String name) throws IOException;

    // A String, Number, Boolean or null.
    ValueWriter value(Object value) throws IOException;
}
