package com.cyledor.android.stats;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Supplies a ValueAdapter for the requested TypeToken, given the active Gson.
 */
public interface AdapterFactory {
    <T> ValueAdapter<T> create(Gson gson, TypeToken<T> typeToken);
}
