/*
 * Shows the Spotify entry screen and runs the browser sign-in that produces an access token.
 * Tapping the login text clears the stored token and opens the Spotify authorization page in a
 * browser. The answer comes back as an intent whose data Uri onNewIntent parses, either from
 * onCreate on a fresh launch or on a running instance. The parsed outcome is rebroadcast inside
 * the app package, and TokenReceiver stores a valid token in the application object, then opens
 * the category screen and closes this one. A second receiver keeps the title-bar play-state
 * animation in step with playback broadcasts.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.utils.Constants;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

public class SpotifyMainActivity extends BaseActivity {

    private static final String TAG = SpotifyMainActivity.class.getSimpleName();

    /**
     * Both values go into every AuthenticationRequest built here, in openLogingWnd and
     * onActivityResult alike.
     */
    private static final String CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
    private static final String REDIRECT_URI = "yourcustomprotocol://callback";

    /**
     * Only compared in onActivityResult, where a match starts the browser sign-in again.
     */
    private static final int REQUEST_CODE = 1337;

    /**
     * Posted by initUI when a stored token exists; the handler only logs it.
     */
    private static final int MSG_LOGIN = 10000;

    /**
     * Delay in milliseconds before MSG_LOGIN is delivered.
     */
    private static final int TIME_DELAY = 300;  // ms

    private TokenReceiver mTokenReceiver;

    private PlaylistReceiver receiver;

    private TextView tvTitle;
    private ImageView imgSearch;
    private ImageView imgPlayList;
    private ImageView imgBack;

    private TextView tvLogin;

    private LinearLayout mLayoutTitle;

    private boolean playState;
    private AnimationDrawable animation;

    private RelativeLayout layPlaystate;

    private Context mContext;


    /**
     * Runs on the thread that creates the activity; MSG_LOGIN is only logged, and other codes go
     * straight to the default handling.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_LOGIN:
                    log("MSG_LOGIN");
                    break;
            }

            super.handleMessage(msg);
        }

    };


    /**
     * Uses imgBack, layPlaystate and imgSearch, so it must run after initUI has looked them up;
     * initUI calls it as its last step.
     */
    private void setClickListener() {
        imgBack.setOnClickListener(backListener);
        layPlaystate.setOnClickListener(playListener);
        imgSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, CloudSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    OnClickListener backListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    OnClickListener playListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(mContext, PlayActivity.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and listeners are set up first and both receivers are registered next. Only then
        // is the launching intent checked for a sign-in answer, so the token broadcast sent from
        // onNewIntent already finds TokenReceiver registered.
        setContentView(R.layout.activity_cloud_spotify_main);

        super.onCreate(savedInstanceState);

        mContext = this;

        initUI();
        regReceiver();
        registerSpotifyReceiver();
        // A sign-in that returns after the app was closed starts this screen anew with the answer.
        onNewIntent(getIntent());
    }

    private void initUI() {
        mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
        mLayoutTitle.setVisibility(View.VISIBLE);

        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setVisibility(View.VISIBLE);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.title_spotify).toUpperCase());
        tvTitle.setVisibility(View.VISIBLE);

        imgPlayList = (ImageView) findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);

        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);

        // The cast works only because the previous line set anim_playstate as the background,
        // which must be an animation list.
        animation = (AnimationDrawable) imgPlayList.getBackground();

        // Starts from the global playing flag so the icon is right before any playstatus broadcast
        // arrives.
        playState = Constants.IS_PLAYING;
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }

        imgBack = (ImageView) findViewById(R.id.img_left);

        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openLogingWnd();
            }
        });

        // For example, a non-empty stored token schedules MSG_LOGIN 300 ms later, while an empty
        // one schedules nothing and the screen waits for a login tap.
        String token = WifiAudioAplication.getInstance().getSpotifyToken();
        if (token.length() > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_LOGIN, TIME_DELAY);
        }

        setClickListener();

    }

    /**
     * Registered without export flags, unlike the token receiver below.
     */
    private void regReceiver() {
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, filter);
    }


    private void registerSpotifyReceiver() {
        mTokenReceiver = new TokenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifierduo.spotify.token");
        // On API 33 (TIRAMISU) and later the receiver is marked not exported, so only broadcasts
        // from inside the app reach it; onNewIntent also sets the package on the broadcast it
        // sends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mTokenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mTokenReceiver, filter);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        log("requestCode:" + requestCode + "  resultCode:" + resultCode);
        // Any result carrying REQUEST_CODE, whatever its resultCode, opens the same browser
        // sign-in as openLogingWnd.
        if (requestCode == REQUEST_CODE) {
            AuthenticationRequest.Builder builder;
            builder = new AuthenticationRequest.Builder(CLIENT_ID, AuthenticationResponse.Type.TOKEN, REDIRECT_URI);
            builder.setScopes(new String[]{"streaming"});

            AuthenticationRequest request = builder.build();
            AuthenticationClient.openLoginInBrowser(this, request);
        }
    }

    public void openLogingWnd() {

        // The stored token stays empty from here until TokenReceiver receives a valid one, so a
        // sign-in that fails leaves the app without a token.
        WifiAudioAplication.getInstance().setSpotifyToken("");

        AuthenticationRequest.Builder builder;
        builder = new AuthenticationRequest.Builder(CLIENT_ID, AuthenticationResponse.Type.TOKEN, REDIRECT_URI);
        // Only the streaming scope is requested.
        builder.setScopes(new String[]{"streaming"});

        AuthenticationRequest request = builder.build();
        // Control leaves the app here; the result returns through the redirect and is handled in
        // onNewIntent.
        AuthenticationClient.openLoginInBrowser(this, request);
    }

    public void goToCategoryContext() {
        log("goToCategoryContext");
        Intent intent = new Intent();
        intent.setClass(mContext, SpotifyCategoryActivity.class);
        startActivity(intent);

        // Finishing removes the sign-in screen, so going back from the category screen does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Both receivers registered in onCreate are released here; each must be registered before
        // it can be unregistered.
        unregisterReceiver(receiver);
        unregisterReceiver(mTokenReceiver);
        super.onDestroy();
    }

    private void log(String msg) {
        // Every message is logged at error level.
        Log.e(TAG, msg);
    }

    class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
                // A broadcast without the extra counts as not playing and stops the animation.
                playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
                if (playState) {
                    animation.start();
                } else {
                    animation.stop();
                }
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        log("onNewIntent............");
        super.onNewIntent(intent);

        // A normal launch has no data Uri, so nothing is parsed and no token broadcast is sent.
        Uri uri = intent.getData();
        String result = null;
        String access_token = null;

        boolean isTokenValid = false;
        if (null != uri) {
            final AuthenticationResponse response = AuthenticationResponse.fromUri(uri);
            log("AuthenticationResponse:" + response);
            // Only TOKEN yields a valid flag and a token. ERROR and every other response type send
            // false with a null token.
            switch (response.getType()) {
                case TOKEN:
                    access_token = response.getAccessToken();
                    log("Got authentication token");
                    isTokenValid = true;
                    result = getResources().getString(R.string.getting_success);
                    break;

                case ERROR:
                    log("Auth error: " + response.getError());
                    result = getResources().getString(R.string.getting_failed);
                    break;

                default:
                    log("Auth result: " + response.getType());
                    result = getResources().getString(R.string.getting_failed);
            }

            // setPackage limits delivery to this app's own receivers, which is what TokenReceiver
            // listens for.
            sendBroadcast(new Intent("com.quavidex.wifierduo.spotify.token")
                    .setPackage(getPackageName())
                    .putExtra("token_valid", isTokenValid)
                    .putExtra("access_token", access_token));
        }

    }


    // Spotify token receiver
    class TokenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.quavidex.wifierduo.spotify.token")) {
                log("ACTION_SPOTIFY_TOKEN ... ");
                Boolean valid = intent.getBooleanExtra("token_valid", false);
                String accessToken = intent.getStringExtra("access_token");
                log("ACTION_SPOTIFY_TOKEN isTokenValid:" + valid);
                // Both the flag and a non-null token are required. After a failed sign-in the
                // stored token stays empty and this screen stays open.
                if (valid && accessToken != null) {

                    WifiAudioAplication.getInstance().setSpotifyToken(accessToken);

                    goToCategoryContext();
                }
            }
        }
    }

}
