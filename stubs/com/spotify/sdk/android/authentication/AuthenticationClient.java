// Stand-in for the Spotify authentication SDK (sign-in service, not rebuilt): instead of a
// browser sign-in, opens the request's redirect URI at once with the token or the error a test
// set.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AuthenticationClient {

    private static String sToken;
    private static String sError = "access_denied";

    /** The next sign-in hands back this token. */
    public static void setToken(String token) {
        sToken = token;
        sError = null;
    }

    /** The next sign-in fails with this error. */
    public static void setError(String error) {
        sToken = null;
        sError = error;
    }

    public static void openLoginInBrowser(Activity activity, AuthenticationRequest request) {
        String redirect = request.getRedirectUri();
        if (sError != null) {
            redirect += "?error=" + Uri.encode(sError);
        } else {
            // The expiry is fixed here, whereas with Spotify the server sets expires_in.
            redirect += "#access_token=" + Uri.encode(sToken) + "&token_type=Bearer&expires_in=3600";
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
    }
}
