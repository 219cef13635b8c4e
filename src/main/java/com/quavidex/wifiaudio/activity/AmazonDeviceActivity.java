/*
 * Shows the settings screen for one speaker, found by the IP in the "deviceIP" intent extra, which
 * is matched against the DLNA device list to get the name shown in the title and speaker label.
 * Clicks open the Alexa sign-in and language screens, each passed the same IP, or the player. The
 * title animation starts from the shared Constants.IS_PLAYING flag and is then kept in step by
 * "playstatus" broadcasts. onCreate's order matters: initData must fill deviceName before
 * initTitle and initUI display it, and initTitle must create the animation before regReceiver lets
 * broadcasts touch it.
 */
package com.quavidex.wifiaudio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.cloud.AmazonMainActivity;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.utils.Constants;

import java.util.List;

import org.cybergarage.upnp.Device;

public class AmazonDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both start empty. getStringExtra sets mDeviceIP to null when the extra is absent, and
     * deviceName stays "" when no device matches, so the title and speaker label show blank.
     */
    private String mDeviceIP = "";
    private String deviceName = "";

    private PlaylistReceiver receiver;
    private AnimationDrawable animation;
    private boolean playState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amazon_device);
        initData();
        initTitle();
        initUI();
        regReceiver();
    }

    private void initData() {
        // A missing extra gives null here; TextUtils.isEmpty below then skips the lookup instead
        // of calling equals on null.
        mDeviceIP = getIntent().getStringExtra("deviceIP");

        List<Device> devices = DLNAContainer.getDevices();

        if (devices.size() > 0 && !TextUtils.isEmpty(mDeviceIP)) {
            // The loop does not break, so if several devices report the same IP, the last match's
            // friendly name is kept.
            for (Device device : devices) {
                if (mDeviceIP.equals(device.getDeviceIPAddress())) {
                    deviceName = device.getFriendlyName();
                }
            }
        }
    }

    private void initTitle() {
        LinearLayout mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
        mLayoutTitle.setVisibility(View.VISIBLE);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(deviceName);
        tvTitle.setVisibility(View.VISIBLE);

        ImageView imgPlayList = (ImageView) findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
        // The cast holds only while anim_playstate is an animation-list drawable; the same object
        // is later started and stopped by the receiver.
        animation = (AnimationDrawable) imgPlayList.getBackground();

        // Only the starting state; each later broadcast overwrites playState and restarts or stops
        // the animation.
        playState = Constants.IS_PLAYING;

        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }

        RelativeLayout layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
        layPlaystate.setOnClickListener(this);

        ImageView imgBack = (ImageView) findViewById(R.id.img_left);
        imgBack.setOnClickListener(this);
    }

    private void initUI() {
        TextView tvSpeaker = (TextView) findViewById(R.id.tv_speaker);
        tvSpeaker.setText(deviceName);

        TextView tvAmazon = (TextView) findViewById(R.id.tv_amazon);
        tvAmazon.setOnClickListener(this);

        TextView tvAmazonLanguage = (TextView) findViewById(R.id.tv_amazon_languages);
        tvAmazonLanguage.setOnClickListener(this);
    }

    private void regReceiver() {
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_left:
            finish();
            break;

        // Both Alexa entries forward deviceIP so the next screen addresses the same speaker;
        // PlayActivity is started without it.
        case R.id.tv_amazon_languages:
            Intent intent = new Intent(AmazonDeviceActivity.this, AmazonLanguageActivity.class);
            intent.putExtra("deviceIP", mDeviceIP);
            startActivity(intent);
            break;

        case R.id.lay_playstate:
            startActivity(new Intent(this, PlayActivity.class));
            break;

        case R.id.tv_amazon:
            Intent itLanguage = new Intent(this, AmazonMainActivity.class);
            itLanguage.putExtra("deviceIP", mDeviceIP);
            startActivity(itLanguage);
            break;

        default:
            break;
        }
    }

    /**
     * Follows "com.quavidex.wifiaudio.playstatus" broadcasts. A missing SHARE_PLAYING extra counts as
     * not playing, which stops the animation. The animation is always set by then, because
     * initTitle runs before regReceiver.
     */
    class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.quavidex.wifiaudio.playstatus".equals(intent.getAction())) {
                playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
                if (playState) {
                    animation.start();
                } else {
                    animation.stop();
                }
            }
        }
    }
}
