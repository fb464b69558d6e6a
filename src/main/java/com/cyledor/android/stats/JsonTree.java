package com.cyledor.android.stats;

/**
 * A JSON value in memory: a JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL.
 */
public class JsonTree {
    private final Object value;

    JsonTree(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
