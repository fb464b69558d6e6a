package com.cyledor.android.stats;

/**
 * The source a ValueAdapter reads one value from, the counterpart of ValueWriter.
 */
public interface ValueReader {
}
