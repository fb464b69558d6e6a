package com.cyledor.android.stats;

/**
 * The settings an AdapterFactory is given when it creates a ValueAdapter; none are used yet.
 */
public class Config {
}
