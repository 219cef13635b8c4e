/*
 * Shows the speaker network-setup screen in one of two modes, chosen by the "from" extra of the
 * launching intent. Without "addDevice" it shows only an info line and, through mHandle, opens
 * MenuMusicActivity and finishes after 1.5 s. With it, the screen offers Wi-Fi configuration,
 * direct connection and BLE options. The Wi-Fi path checks the connection, sends the user to
 * WifiConActivity first if needed, then opens ConfigDialogActivity with the current SSID and
 * finishes once that reports success. A broadcast receiver lets another screen close this one.
 */
package com.quavidex.wifiaudio.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.seltalin.omnicfg.ConfigDialogActivity;

/**
 * 音箱配置无线界面
 */
public class SearchAudioActivity extends BaseActivity implements View.OnClickListener {
    private WiFiReceiver receiver;
    private TextView tvInfo, tvConfig, tvBle;
    private LinearLayout tvDirect;
    /**
     * Holds the SSID of the current network, and stays empty until isWifi or the post-connect
     * runnable reads it.
     */
    private String wifiName = "";
    private final int MSG_START_ACTIVITY = 10001;

    @SuppressLint("HandlerLeak")
    private Handler mHandle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_ACTIVITY:
                    // Finishing after the start removes this screen from the back stack.
                    startActivity(new Intent(SearchAudioActivity.this, MenuMusicActivity.class));
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_audio);
        super.onCreate(savedInstanceState);
        WifiAudioAplication.getInstance().sendnotify();
        WifiAudioAplication.getInstance().setAllowNoWifi(true);
        // The receiver is registered in onCreate and unregistered in onDestroy, so the finish
        // broadcast is heard even while the activity is paused.
        regReceiver();
        initUI();
        initData();
    }

    private void regReceiver() {
        receiver = new WiFiReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.finish.searchactivity");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on each resume. Without "addDevice", each call replaces any pending delayed
        // start, so MenuMusicActivity opens once.
        initData();
    }

    private void initData() {
        if (!isAddDevice()) {
            mHandle.removeMessages(MSG_START_ACTIVITY);
            mHandle.sendEmptyMessageDelayed(MSG_START_ACTIVITY, 1500);
            // In this mode only the info line is shown, and the setup options stay hidden.
            tvInfo.setVisibility(View.VISIBLE);
            tvConfig.setVisibility(View.GONE);
            tvDirect.setVisibility(View.GONE);
            tvBle.setVisibility(View.GONE);
        } else {
            // When opened from addDevice, the three setup options are shown and nothing is
            // scheduled, so the screen stays until the user picks one.
            tvInfo.setVisibility(View.GONE);
            tvConfig.setVisibility(View.VISIBLE);
            tvDirect.setVisibility(View.VISIBLE);
            tvBle.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        tvInfo = (TextView) findViewById(R.id.tv_info);
        tvConfig = (TextView) findViewById(R.id.tv_config);
        tvConfig.setOnClickListener(this);
        tvBle = (TextView) findViewById(R.id.tv_ble);
        tvBle.setOnClickListener(this);
        tvBle.setVisibility(View.VISIBLE);
        tvDirect = (LinearLayout) findViewById(R.id.tv_direct);
        tvDirect.setOnClickListener(this);
    }

    /**
     * Returns whether Wi-Fi is connected and, as a side effect, stores its SSID in wifiName for
     * the configuration intent.
     */
    private boolean isWifi() {

        boolean isWifi = true;
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!mWifi.isConnected()) {
            isWifi = false;
        } else {
            WifiManager mWifiManager = (WifiManager) WifiAudioAplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            wifiName = wifiInfo.getSSID();
            isWifi = true;
        }
        return isWifi;
    }

    private boolean isAddDevice() {
        String from = getIntent().getStringExtra("from");
        // Returns true only for the exact value "addDevice"; a missing or empty extra gives false.
        return from != null && !from.equals("") && from.equals("addDevice");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with regReceiver in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_config:
                // Hides the options while the configuration dialog is open, and its result comes
                // back to onActivityResult under request code 0.
                if (isWifi()) {
                    tvInfo.setVisibility(View.VISIBLE);
                    tvConfig.setVisibility(View.GONE);
                    tvDirect.setVisibility(View.GONE);
                    tvBle.setVisibility(View.GONE);

                    Intent intent = new Intent(getApplicationContext(), ConfigDialogActivity.class);
                    intent.putExtra("wifiName", wifiName);
                    intent.putExtra("type", "audio"); // 音箱
                    startActivityForResult(intent, 0);
                } else {
                    // Without Wi-Fi the user connects first, and request code 2 lets
                    // onActivityResult resume the setup afterwards.
                    Intent intent = new Intent(getApplicationContext(), WifiConActivity.class);
                    startActivityForResult(intent, 2);
                }
                break;

            case R.id.tv_direct:
                // The direct and BLE screens are opened with plain starts, and no result is
                // awaited from them.
                startActivity(new Intent(this, DirectConnectActivity.class));
                break;
            case R.id.tv_ble:
                startActivity(new Intent(this, BleConnectActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 with result 1 is treated as a finished setup, so this screen closes.
        if (requestCode == 0 && resultCode == 1) {
            tvInfo.setVisibility(View.VISIBLE);
            tvConfig.setVisibility(View.GONE);
            tvDirect.setVisibility(View.GONE);
            finish();
        } else if (requestCode == 2 && resultCode == 3) {
            // After WifiConActivity reports result 3, this waits 1 s, reads the SSID and reopens
            // the configuration dialog under request code 0, so a success then reaches the branch
            // above.
            mHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvInfo.setVisibility(View.VISIBLE);
                    tvConfig.setVisibility(View.GONE);
                    tvDirect.setVisibility(View.GONE);

                    WifiManager mWifiManager = (WifiManager) WifiAudioAplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                    wifiName = wifiInfo.getSSID();

                    Intent intent = new Intent(getApplicationContext(), ConfigDialogActivity.class);
                    intent.putExtra("wifiName", wifiName);
                    intent.putExtra("type", "audio"); // 音箱
                    startActivityForResult(intent, 0);
                }
            }, 1000);
        }
    }

    class WiFiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On the finish action this screen closes, and any other action is ignored.
            if (intent.getAction().equals(
                    "action.finish.searchactivity")) {
                finish();
            }
        }
    }
}
