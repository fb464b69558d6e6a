package com.cyledor.android.stats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A ValueWriter that builds a JsonTree of org.json values instead of writing text.
 */
public class JsonTreeWriter implements ValueWriter {
    private final Deque<Object> open = new ArrayDeque<>();
    private String pendingName;
    private Object root;

    public JsonTreeWriter() {
    }

    @Override
    public ValueWriter beginObject() throws IOException {
        JSONObject object = new JSONObject();
        put(object);
        open.push(object);
        return this;
    }

    @Override
    public ValueWriter endObject() throws IOException {
        open.pop();
        return this;
    }

    @Override
    public ValueWriter beginArray() throws IOException {
        JSONArray array = new JSONArray();
        put(array);
        open.push(array);
        return this;
    }

    @Override
    public ValueWriter endArray() throws IOException {
        open.pop();
        return this;
    }

    @Override
    public ValueWriter name(String name) throws IOException {
        pendingName = name;
        return this;
    }

    @Override
    public ValueWriter value(Object value) throws IOException {
        put(value == null ? JSONObject.NULL : value);
        return this;
    }

    public JsonTree get() {
        return new JsonTree(root);
    }

    private void put(Object value) throws IOException {
        Object parent = open.peek();
        if (parent == null) {
            root = value;
        } else if (parent instanceof JSONArray) {
            ((JSONArray) parent).put(value);
        } else {
            try {
                ((JSONObject) parent).put(pendingName, value);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            pendingName = null;
        }
    }
}
