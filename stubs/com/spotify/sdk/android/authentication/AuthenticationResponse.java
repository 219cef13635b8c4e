// Stand-in for the Spotify authentication SDK (sign-in service, not rebuilt): reads the login
// redirect, "#access_token=..." for a token and "?error=..." for an error.
package com.spotify.sdk.android.authentication;

import android.net.Uri;

public class AuthenticationResponse {

    public enum Type {
        TOKEN, ERROR, EMPTY
    }

    private final Type mType;
    private final String mAccessToken;
    private final String mError;

    private AuthenticationResponse(Type type, String accessToken, String error) {
        mType = type;
        mAccessToken = accessToken;
        mError = error;
    }

    /**
     * Unlike the Spotify SDK, this stub reads no authorization code and drops expires_in, so a
     * "?code=" redirect gives EMPTY here.
     */
    public static AuthenticationResponse fromUri(Uri uri) {
        String error = uri.getQueryParameter("error");
        if (error != null) {
            return new AuthenticationResponse(Type.ERROR, null, error);
        }
        String fragment = uri.getFragment();
        if (fragment != null) {
            String token = Uri.parse("x://fragment?" + fragment).getQueryParameter("access_token");
            if (token != null) {
                return new AuthenticationResponse(Type.TOKEN, token, null);
            }
        }
        return new AuthenticationResponse(Type.EMPTY, null, null);
    }

    public Type getType() {
        return mType;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "AuthenticationResponse{type=" + mType + ", error=" + mError + "}";
    }
}
