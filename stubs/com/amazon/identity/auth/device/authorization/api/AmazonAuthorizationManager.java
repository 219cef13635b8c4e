// Stand-in for Login with Amazon (sign-in service, not rebuilt): a sign-in hands back the
// authorization code, or the error, a test set; no browser and no Amazon server.
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;

public class AmazonAuthorizationManager {

    private static String sAuthorizationCode;
    private static String sError = "access_denied";

    /** The next sign-in hands back this authorization code. */
    public static void setAuthorizationCode(String code) {
        sAuthorizationCode = code;
        sError = null;
    }

    /** The next sign-in fails with this error. */
    public static void setError(String error) {
        sAuthorizationCode = null;
        sError = error;
    }

    public AmazonAuthorizationManager(Context context, Bundle options) {
    }

    public void authorize(String[] scopes, Bundle options, AuthorizationListener listener) {
        // Scopes and options are ignored here, unlike the Amazon SDK, which asks the user to grant
        // the scopes.
        if (sError != null) {
            listener.onError(new AuthError(sError));
            return;
        }
        Bundle response = new Bundle();
        response.putString(AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val, sAuthorizationCode);
        listener.onSuccess(response);
    }

    public void clearAuthorizationState(APIListener listener) {
        listener.onSuccess(new Bundle());
    }

    public String getRedirectUri() throws AuthError {
        return "amzn://com.quavidex.wifiaudio";
    }

    public String getClientId() throws AuthError {
        return "YOUR_AMAZON_CLIENT_ID";
    }
}
