/*
 * Base for converting one value type to and from Gson's JSON streams; subclasses supply write and
 * read, and serialize builds a JSON tree using write.
 */
package com.cyledor.android.stats;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class ValueAdapter<T> {
    public abstract void write(JsonWriter out, T value) throws IOException;

    public abstract T read(JsonReader in) throws IOException;

    /**
     * serialize wraps the checked IOException in JsonIOException, so callers need no throws
     * clause.
     */
    public final JsonElement serialize (T value) {
        try {
            // The writer builds a JsonElement tree in memory, so get returns the structure that
            // write produced, not text.
            JsonTreeWriter jtw = new JsonTreeWriter();
            write(jtw, value);
            return jtw.get();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }
}
