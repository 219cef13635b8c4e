// Stand-in for the Spotify authentication SDK (sign-in service, not rebuilt): the login request.
package com.spotify.sdk.android.authentication;

public class AuthenticationRequest {

    private final String mRedirectUri;

    private AuthenticationRequest(String redirectUri) {
        mRedirectUri = redirectUri;
    }

    public String getRedirectUri() {
        return mRedirectUri;
    }

    public static class Builder {
        private final String mRedirectUri;

        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
            mRedirectUri = redirectUri;
        }

        /**
         * This stub drops the scopes; the Spotify SDK's request carries them.
         */
        public Builder setScopes(String[] scopes) {
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(mRedirectUri);
        }
    }
}
