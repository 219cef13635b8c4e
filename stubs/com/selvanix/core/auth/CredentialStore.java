// Stand-in for the music SDK's CredentialStore (outside code that can't be had): keeps a signed-in
// user's token in the app's preferences under a key.
package com.selvanix.core.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvanix.core.api.AuthCallback;

public class CredentialStore {
    private final SharedPreferences prefs;

    public CredentialStore(Context context, AuthCallback callback) {
        this.prefs = context.getSharedPreferences("selvanix_credentials", Context.MODE_PRIVATE);
    }

    public void store(String key, String openId, String accessToken, long expiresIn) {
        prefs.edit().putString(key + ".open_id", openId).putString(key + ".access_token", accessToken)
                .putLong(key + ".expires_at", System.currentTimeMillis() + expiresIn * 1000).apply();
    }

    public void delete(String key, String openId) {
        prefs.edit().remove(key + ".open_id").remove(key + ".access_token").remove(key + ".expires_at").apply();
    }
}
