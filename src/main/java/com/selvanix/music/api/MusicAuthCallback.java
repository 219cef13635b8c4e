package com.selvanix.music.api;

import com.selvanix.core.api.AuthCallback;
import com.selvanix.core.util.Logger;

/**
 * Logs an expired authorisation; the caller's request then returns null.
 */
public class MusicAuthCallback implements AuthCallback {
    @Override
    public void onAuthExpired(String message) {
        // This only logs; it neither renews the authorisation nor retries.
        Logger.e("auth expired: " + message);
    }
}
