/*
 * Receives the redirect that ends a Spotify login. onNewIntent parses the intent's Uri into an
 * AuthenticationResponse and takes the access token only when the response type is TOKEN. It then
 * broadcasts the outcome inside this app's package and finishes; onResume also finishes, so the
 * activity never stays on screen.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

public class SpotifyAuthenticationActivity extends BaseActivity {
    private final static String TAG = SpotifyAuthenticationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("CloudSpotifyAuthenticationActivity");
    }

    @Override
    protected void onResume() {
        log("onResume");
        super.onResume();
        // Android calls onNewIntent before onResume, so a redirect is handled before this finish
        // takes effect.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AuthenticationResponse response;
        Uri uri = intent.getData();
        String token = null;
        boolean isTokenValid = false;
        // An intent without data is ignored and sends no broadcast.
        if (uri != null) {
            response = AuthenticationResponse.fromUri(uri);
            log("AuthenticationResponse:" + response);
            switch (response.getType()) {
                case TOKEN:
                    token = response.getAccessToken();
                    log("Got authentication token");
                    getResources().getString(R.string.getting_success);
                    isTokenValid = true;
                    break;
                case ERROR:
                    log("Auth error: " + response.getError());
                    getResources().getString(R.string.getting_failed);
                    break;
                default:
                    log("Auth result: " + response.getType());
                    getResources().getString(R.string.getting_failed);
                    break;
            }
            // setPackage limits delivery to receivers in this app; token_valid is true only in the
            // TOKEN case, and access_token is null in every other case.
            sendBroadcast(new Intent("com.quavidex.wifierduo.spotify.token").setPackage(getPackageName()).putExtra("token_valid", isTokenValid).putExtra("access_token", token));
            finish();
        }
    }

    private void showToast(String title) {
        Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
    }

    private void log(String str) {
        Log.e(TAG, str);
    }
}
