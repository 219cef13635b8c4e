/*
 * Shows the speaker search screen and moves the user on to MenuMusicActivity once at least one
 * device is known. onResume registers a device-update receiver and calls checkWifi, which either
 * polls every second until Wi-Fi connects or starts the search through initFail. initFail shows
 * the search layout and starts a dot animation that posts MSG_SEARCH_SUC after six 500 ms ticks.
 * The handler reads the device list from DLNAContainer and shows either the result count or the
 * no-device layout. isReceiver then lets later device broadcasts repeat that check, while a
 * separate finish broadcast registered in onCreate closes the screen and ends the process.
 */
package com.quavidex.wifiaudio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * 搜索音箱、手机与设备连接在同一个局域网
 */
public class SearchActivity extends Activity {

    private static final String TAG = SearchActivity.class.getSimpleName();
    @Bind(R.id.tv_ellipsis)
    TextView tvEllipsis;
    @Bind(R.id.tv_setting)
    TextView tvSetting;
    @Bind(R.id.lay_no_wifi)
    LinearLayout layNoWifi;
    @Bind(R.id.lay_no_device)
    LinearLayout layNoDevice;
    @Bind(R.id.lay_search)
    LinearLayout laySearch;
    @Bind(R.id.tv_result)
    TextView tvResult;
    @Bind(R.id.lay_result)
    LinearLayout layResult;
    @Bind(R.id.iv_loading)
    ImageView ivLoading;
    /**
     * These are the view states for updateLayout, and each one shows exactly one of the four
     * layouts.
     */
    private final int UPDATE_NO_WIFI = 0, UPDATE_SEARCH = 1, UPDATE_NO_DEVICE = 2, UPDATE_RESULT = 3;
    /**
     * Sent by the dot animation at the end of a cycle and by WifiReciver, and handled in mHandler.
     */
    private static final int MSG_SEARCH_SUC = 1002;
    /**
     * Recreated and registered on every onResume, and unregistered in onPause.
     */
    private WifiReciver receiver;
    private FinishReciver finishReciver;
    /**
     * Gates WifiReciver: device broadcasts are ignored until the first search cycle has posted
     * MSG_SEARCH_SUC, and checkWifi() resets it on every resume.
     */
    private boolean isReceiver = false;
    /**
     * Holds the latest pending launch of MenuMusicActivity so that a repeated MSG_SEARCH_SUC can
     * cancel it before scheduling a new one, which keeps only one launch queued.
     */
    private Runnable startMenu;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SEARCH_SUC:
                    // From here on WifiReciver forwards device broadcasts, so each newly found
                    // device re-runs this count and restarts the 1500 ms delay.
                    isReceiver = true;
                    DLNAContainer.getInstance();
                    List<Device> mDevices = DLNAContainer.getDevices();
                    // Example: with three devices, the result layout shows the count "3" and the
                    // menu opens about 1.5 s later. An empty list shows the no-device layout
                    // instead.
                    if (mDevices.size() != 0) {
                        updateLayout(UPDATE_RESULT);
                        tvResult.setText(getString(R.string.launch_flow_device_search_005, "" + mDevices.size()));
                        removeCallbacks(startMenu);
                        startMenu = new Runnable() {
                            @Override
                            public void run() {
                                // The launch is skipped when another package's activity is on top,
                                // and it only happens if a later MSG_SEARCH_SUC schedules it
                                // again.
                                if (isForeground(WifiAudioAplication.getInstance())) {
                                    startActivity(new Intent(SearchActivity.this, MenuMusicActivity.class));
                                }
                            }
                        };
                        postDelayed(startMenu, 1500);

                    } else {
                        updateLayout(UPDATE_NO_DEVICE);
                    }
                    break;
            }
        }
    };
    /**
     * This is the Wi-Fi poll started by checkWifi; once Wi-Fi is connected it switches to the
     * search through initFail.
     */
    Runnable runWifi = new Runnable() {

        @Override
        public void run() {
            ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (!mWifi.isConnected()) {
                // Polls once a second while Wi-Fi is down; it only stops when Wi-Fi connects,
                // onPause removes it or onDestroy clears the handler.
                mHandler.postDelayed(this, 1000);
            } else {
                initFail();
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        WifiAudioAplication.getInstance().startUdpServer();
        WifiAudioAplication.getInstance().checkStatus();

        // 4.4及以上版本开启状态栏透明化
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            // Below API 19 the translucent status flag is not set, and lay_state is hidden
            // instead.
            RelativeLayout viewLay = (RelativeLayout) findViewById(R.id.lay_state);
            viewLay.setVisibility(View.GONE);
        }
        // Binding must follow setContentView, because the generated binder looks each view up in
        // the inflated layout and throws on a missing id.
        ButterKnife.bind(this);
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // wifiNetInfo is only logged here; the real check runs in checkWifi() from onResume.
        logShow("wifi:" + wifiNetInfo.isConnected());

        // This receiver stays registered from onCreate to onDestroy, unlike the device receiver,
        // so a finish request is handled even while the activity is paused.
        IntentFilter intentFilter = new IntentFilter("ACTION_FINISH_SEARCH");
        finishReciver = new FinishReciver();
        registerReceiver(finishReciver, intentFilter);
    }

    /**
     * Called from each onResume. It clears isReceiver, then either shows the no-Wi-Fi layout and
     * starts the one-second poll, or starts searching at once when Wi-Fi is already connected.
     */
    private void checkWifi() {
        isReceiver = false;
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!mWifi.isConnected()) {
            updateLayout(UPDATE_NO_WIFI);
            mHandler.postDelayed(runWifi, 1000);
        } else {
            initFail();
        }
    }

    /**
     * 开始动画
     */
    private void startAnim() {
        // Loads R.anim.progress_white and gives it a linear interpolator so it plays at constant
        // speed on ivLoading.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.progress_white);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        ivLoading.startAnimation(operatingAnim);
    }

    /**
     * 停止动画
     */
    private void stopAnim() {
        ivLoading.clearAnimation();
    }

    /**
     * 更新页面
     *
     * @param loadstate 页面状态
     */
    private void updateLayout(int loadstate) {
        // UPDATE_SEARCH starts the loading animation, UPDATE_NO_DEVICE and UPDATE_RESULT stop it,
        // and UPDATE_NO_WIFI leaves it as it is. Any other value changes nothing.
        switch (loadstate) {
            case UPDATE_NO_WIFI:
                layNoWifi.setVisibility(View.VISIBLE);
                laySearch.setVisibility(View.GONE);
                layNoDevice.setVisibility(View.GONE);
                layResult.setVisibility(View.GONE);
                break;
            case UPDATE_SEARCH:
                startAnim();
                layNoWifi.setVisibility(View.GONE);
                laySearch.setVisibility(View.VISIBLE);
                layNoDevice.setVisibility(View.GONE);
                layResult.setVisibility(View.GONE);
                break;
            case UPDATE_NO_DEVICE:
                stopAnim();
                layNoWifi.setVisibility(View.GONE);
                laySearch.setVisibility(View.GONE);
                layNoDevice.setVisibility(View.VISIBLE);
                layResult.setVisibility(View.GONE);
                break;
            case UPDATE_RESULT:
                stopAnim();
                layNoWifi.setVisibility(View.GONE);
                laySearch.setVisibility(View.GONE);
                layNoDevice.setVisibility(View.GONE);
                layResult.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 进入搜索状态
     */
    private void initFail() {
        // Shows the search layout, then runs the first animation tick at once.
        updateLayout(UPDATE_SEARCH);
        mHandler.post(runnable);
    }

    /**
     * This is the tick counter for runnable. Values 1 to 6 draw the dots, and case 6 resets it to
     * -1 so that the next increment reaches 0, the case that ends the cycle.
     */
    int loading = 0;
    Runnable runnable = new Runnable() {
        public void run() {
            // Trace from 0: the ticks at 0, 500 and so on up to 2500 ms show cases 1 to 6. The
            // tick at 3000 ms increments -1 to 0, sends MSG_SEARCH_SUC and stops posting, so one
            // search cycle lasts about three seconds.
            loading++;
            switch (loading) {
                case 0:
                    mHandler.sendEmptyMessage(MSG_SEARCH_SUC);
                    // This case does not repost, and removeCallbacks only drops any extra copy
                    // still queued.
                    mHandler.removeCallbacks(this);
                    break;
                case 1:
                    tvEllipsis.setText(getString(R.string.search_loading,".")); // 搜索中...
                    mHandler.postDelayed(this, 500);
                    break;
                case 2:
                    tvEllipsis.setText(getString(R.string.search_loading,".."));
                    mHandler.postDelayed(this, 500);
                    break;
                case 3:
                    tvEllipsis.setText(getString(R.string.search_loading,"...."));
                    mHandler.postDelayed(this, 500);
                    break;
                case 4:
                    tvEllipsis.setText(getString(R.string.search_loading,"....."));
                    mHandler.postDelayed(this, 500);
                    break;
                case 5:
                    tvEllipsis.setText(getString(R.string.search_loading,"......"));
                    mHandler.postDelayed(this, 500);
                    break;
                case 6:
                    tvEllipsis.setText(getString(R.string.search_loading,"......."));
                    mHandler.postDelayed(this, 500);
                    // The reset comes after the repost is queued, but the queued run reads the
                    // counter later, so it still sees -1 and turns it into 0.
                    loading = -1;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both ids reach this method through the generated binder's debounced listeners.
     */
    @OnClick({R.id.tv_setting, R.id.tv_config})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_setting:
                startActivity(new Intent(this, WifiConActivity.class));
                break;
            // The extra "from"="addDevice" makes SearchAudioActivity show its configuration
            // options instead of moving on to the menu.
            case R.id.tv_config:
                Intent intent = new Intent(this, SearchAudioActivity.class);
                intent.putExtra("from", "addDevice");
                startActivity(intent);
                break;
        }
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        WifiAudioAplication.getInstance().setAllowNoWifi(true);
        logShow("onResume");
        receiver = new WifiReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.deviceUpdate");
        filter.addAction("com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP");
        // The receiver is registered before checkWifi so that broadcasts during the search are
        // caught, but they are ignored until isReceiver is set.
        registerReceiver(receiver, filter);
        checkWifi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the Wi-Fi poll is removed here. The dot animation and a pending startMenu keep
        // running while the activity is paused and are cleared in onDestroy.
        unregisterReceiver(receiver);
        mHandler.removeCallbacks(runWifi);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on mHandler, including runnable,
        // runWifi and startMenu.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(finishReciver);
    }

    private class WifiReciver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions are handled the same way: each one triggers a fresh device count once
            // the first search cycle has finished.
            if ("com.quavidex.wifiaudio.deviceUpdate".equals(action) || "com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP".equals(action)) {
                if (isReceiver) {
                    mHandler.sendEmptyMessage(MSG_SEARCH_SUC);
                }
            }
        }
    }

    private class FinishReciver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logShow("action: " + action);
            if ("ACTION_FINISH_SEARCH".equals(action)) {
                finish();
                // System.exit(0) ends the whole process after finish, not just this activity.
                System.exit(0);
            }
        }
    }
    /**
     * Returns true when the top activity of the most recent running task belongs to this package.
     * An empty package name counts as not in front.
     */
    private boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();

        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
            return true;
        }
        return false;
    }
}
