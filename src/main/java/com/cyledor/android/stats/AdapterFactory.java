package com.cyledor.android.stats;

/**
 * Supplies a ValueAdapter for the requested TypeReference, given the active Config.
 */
public interface AdapterFactory {
    <T> ValueAdapter<T> create(Config config, TypeReference<T> typeToken);
}
