package com.cyledor.android.stats;

import java.io.IOException;

public abstract class ValueAdapter<T> {
    public abstract void write(ValueWriter out, T value) throws IOException;

    public abstract T read(ValueReader in) throws IOException;

    /**
     * serialize wraps the checked IOException in SerializationException, so callers need no throws
     * clause.
     */
    public final JsonTree serialize (T value) {
        try {
            JsonTreeWriter jtw = new JsonTreeWriter();
            write(jtw, value);
            return jtw.get();
        } catch (IOException e) {
            throw new SerializationException(e);
        }
    }
}
