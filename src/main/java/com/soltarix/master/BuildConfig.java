package com.soltarix.master;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
