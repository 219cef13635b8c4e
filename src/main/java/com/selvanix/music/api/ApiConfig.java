package com.selvanix.music.api;

/**
 * The music api's prefix (path on the api host) and this app's key.
 */
public class ApiConfig {
    /**
     * Compile-time constants are inlined into callers, so changing them needs a full rebuild.
     */
    public static final String APP_PREFIX = "api";
    public static final String APP_KEY = "wifiaudio";
}
