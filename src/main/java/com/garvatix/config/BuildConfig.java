package com.garvatix.config;

/**
 * Build flags. DEBUG turns on the debug logs of the session and of the libraries set up at start.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
