/*
 * Lets the user pick a scanned Wi-Fi network, joins the phone to it, then sends that network's
 * SSID and password to a BLE device through BleConnectActivity.mBleService, and waits for the
 * device to show up over UDP. The flow is driven by mHandler on the main thread: a list click
 * opens PasswordDialogView, which is handed MSG_CONNECT_WIFISSID; startConnectWifi then joins the
 * network, and a matching CONNECTED broadcast (or an existing connection) posts MSG_SEND_WIFISSID.
 * Acknowledgements arrive as ACTION_CONFIG broadcasts that set ssidSuccessed and pwdSuccessed.
 * Once both are set, the UDP receiver is registered and a 90-second timeout starts; a device
 * broadcast calls success(). The ssid, pwd, the flags and both dialogs are fields shared by these
 * steps.
 */
package com.quavidex.wifiaudio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.adapter.DirectWifiAdapter;
import com.quavidex.wifiaudio.bleconfig.CrcBean;
import com.quavidex.wifiaudio.http.OneKeyConfig;
import com.quavidex.wifiaudio.utils.PasswordDialogView;
import com.quavidex.wifiaudio.utils.ToastUI;
import com.quavidex.wifiaudio.utils.WifiUtils;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙一键配置页
 */
public class ConfigBleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used only as CYCLETIME_DELAY + 70000, which is 20000 + 70000 = 90000 ms: the time allowed
     * for the device to appear over UDP after both acknowledgements.
     */
    private static final int CYCLETIME_DELAY = 20000;
    public static final int ERRORSEND_TAG = 20005;
    public static final int ERROR_TAG = 20006;
    public static final int MSG_SEND_SUCCESS = 20007;
    public static final int MSG_SEND_FAIL = 20008;
    /**
     * Posted 20 seconds after showSearchDialog creates its dialog. If it is not removed first, it
     * shows the failure toast and closes the wait dialog.
     */
    public static final int MSG_CLOSE_DIALOG = 20009;
    private DirectWifiAdapter adapter;
    private LinearLayout singleTitle;
    private PullToRefreshListView lv_wifilist;
    private ProgressDialog mConfigDialog;
    /**
     * Handed to PasswordDialogView as the message code it reports back with. The handler reads the
     * bundle keys bundle_ssid_tag, bundle_pwd_tag and bundle_auth_tag from that message.
     */
    private static final int MSG_CONNECT_WIFISSID = 10000;
    private static final int MSG_SEND_WIFISSID = 10000001;
    private static final int MSG_CONNECTWIFI_FAIL = 10000002;
    private List<ScanResult> wifiResultList;
    /**
     * Scan results with a non-empty SSID, duplicates kept; used only to build wifiRes.
     */
    private List<ScanResult> wifiResActual = new ArrayList<ScanResult>();
    /**
     * One ScanResult per SSID, sorted by signal. The adapter shows this list, and
     * PasswordDialogView gets it along with the clicked item id.
     */
    private ArrayList<ScanResult> wifiRes = new ArrayList<ScanResult>();
    private ArrayList<String> listWifiString = new ArrayList<String>();
    private WifiReceiver receiver;
    private WifiUdpReceiver udpReceiver;
    private WifiUtils wifiUtils;
    private TextView tvBleName;
    private ImageView imgLeft;
    private String ssid;
    private String pwd;
    private String deviceName;
    private OneKeyConfig keyConfig;
    private Thread connectThread;
    private ConfigBleActivity mContext;
    private ProgressDialog mProgressDialog;
    /**
     * Filled from the "INTENT_BLE_MAC" extra. It is the address passed to the BLE service for
     * disconnect, setSsid and setPwd.
     */
    private String ipAddress = "";
    private String udn = "";
    /**
     * Gates ACTION_CONFIG handling. It is set only after setSsid and setPwd have been called.
     */
    private boolean openBleReceiver = false;
    /**
     * Together with pwdSuccessed, must be true before MSG_SEND_SUCCESS moves on to the UDP wait.
     * Only ACTION_CONFIG acknowledgements set them.
     */
    private boolean ssidSuccessed = false;
    private boolean pwdSuccessed = false;

    private static final String TAG = ConfigBleActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_configwifi);
        super.onCreate(bundle);
        mContext = this;
        initUI();
        // Must follow initUI, because initData writes the device name into tvBleName, which initUI
        // looks up.
        initData();
        // The Wi-Fi and ACTION_CONFIG receiver stays registered for the activity's whole life;
        // onDestroy unregisters it.
        regReceiver();
    }
    private void initUI() {
        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setOnClickListener(this);
        singleTitle = (LinearLayout) findViewById(R.id.single_title);
        singleTitle.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.select_the_network_toconnect));
        tvBleName = (TextView) findViewById(R.id.tv_wifiname);
        lv_wifilist = (PullToRefreshListView) findViewById(R.id.lv_wifilist);
        adapter = new DirectWifiAdapter(mContext, wifiUtils);
        lv_wifilist.setAdapter(adapter);
        lv_wifilist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh rescans on a background task instead of the main thread.
                new ptrScanWifi().execute();
            }
        });
        lv_wifilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row id is passed as the position in wifiRes. mHandler is passed too,
                // so the chosen SSID, password and auth come back as MSG_CONNECT_WIFISSID.
                PasswordDialogView mPasswordDialogView = new PasswordDialogView(mContext,
                        (int) id, wifiUtils, wifiRes, mHandler, MSG_CONNECT_WIFISSID, true);
                mPasswordDialogView.showDialog();
            }
        });
    }
    private void initData() {
        wifiUtils = new WifiUtils(this);
        ipAddress = getIntent().getStringExtra("INTENT_BLE_MAC");
        deviceName = getIntent().getStringExtra("INTENT_BLE_NAME");
        tvBleName.setText(deviceName);
        scanWifi();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing mContext makes mHandler ignore any delayed message still queued, such as 10105
        // or MSG_CLOSE_DIALOG.
        mContext = null;
        BleConnectActivity.mBleService.disconnect(ipAddress);
        unregisterReceiver(receiver); /*注销WiFi状态监听广播*/
        // Acts only if the UDP receiver is still registered, so it works whether or not success()
        // already removed it.
        unregistReceiver();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                BleConnectActivity.mBleService.disconnect(ipAddress);
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * 扫描wifi
     */
    public void scanWifi() {
        // All three lists are rebuilt from scratch on each scan, so repeated refreshes do not pile
        // up entries.
        listWifiString.clear();
        wifiRes.clear();
        wifiResActual.clear();
        wifiUtils.WifiOpen();
        wifiUtils.WifiStartScan();
        HashMap<String, ScanResult> scanResultMap = new HashMap<String, ScanResult>();
        // Results are read right after the scan is requested, so the list holds whatever WifiUtils
        // returns at that moment.
        wifiResultList = wifiUtils.getScanResults();
        for (int i = 0; i < wifiResultList.size(); i++) {
            // Skips entries with an empty SSID, such as hidden networks.
            if (!wifiResultList.get(i).SSID.equals("")) {
                // For each SSID the map keeps the last result seen, not the strongest. For
                // example, if "Home" appears at -40 and then at -70, the -70 entry is kept.
                scanResultMap.put(wifiResultList.get(i).SSID, wifiResultList.get(i));
                wifiResActual.add(wifiResultList.get(i));
            }
        }
        // Collects the distinct names; each name is then mapped back through scanResultMap, so
        // wifiRes holds exactly one entry per SSID.
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < wifiResActual.size(); i++) {
            String ssidName = wifiResActual.get(i).SSID;
            set.add(ssidName);
        }
        String[] result = (String[]) set.toArray(new String[]{});
        for (String ssidItem : result) {
            wifiRes.add(scanResultMap.get(ssidItem));
        }
        // Sorts strongest signal first. Networks with equal levels compare as equal.
        Collections.sort(wifiRes, new Comparator<ScanResult>() {
            public int compare(ScanResult arg0, ScanResult arg1) {
                // For levels -40 and -70, this returns -1, so the -40 network sorts ahead.
                return arg0.level < arg1.level ? 1 : (arg0.level == arg1.level ? 0 : -1);
            }
        });
        wifiUtils.getConfiguration();
        // scanWifi also runs on the AsyncTask thread, so the adapter is updated through a message
        // that is handled on the main thread.
        mHandler.sendEmptyMessage(10101);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mContext != null) {
                switch (msg.what) {
                    case 10101:
                        adapter.setDataChange(wifiRes);
                        adapter.notifyDataSetChanged();
                        dismissDialog();
                        break;
                    // Timeout of 90 s with no UDP device broadcast: toast, drop the UDP receiver
                    // and close the config dialog. success() removes this message.
                    case 10105:
                        ToastUI.showShort(R.string.dialog_none);
                        unregistReceiver();
                        dismissConfigDialog();
                        break;
                    case MSG_CONNECT_WIFISSID:
                        ssid = msg.getData().getString("bundle_ssid_tag");
                        pwd = msg.getData().getString("bundle_pwd_tag");
                        int auth = msg.getData().getInt("bundle_auth_tag");
                        // showSearchDialog also starts the 20-second MSG_CLOSE_DIALOG timer, which
                        // bounds the join-and-send attempt.
                        showSearchDialog();
                        startConnectWifi(ssid, pwd, auth);
                        break;
                    //连接路由器失败
                    case MSG_CONNECTWIFI_FAIL: {
                        ToastUI.showShort(R.string.configure_router_failed);
                        dismissDialog();
                        break;
                    }
                    case MSG_SEND_SUCCESS:
                        // Every ACTION_CONFIG acknowledgement posts this message, but it only goes
                        // ahead once both flags are set. For example, if the SSID acknowledgement
                        // arrives first, nothing happens until the password acknowledgement
                        // follows.
                        if (ssidSuccessed && pwdSuccessed) {
                            dismissDialog();
                            Log.e(TAG, "MSG_SEND_SUCCESS");
                            mHandler.removeMessages(MSG_CONNECTWIFI_FAIL);
                            // Cancels the pending 20-second failure toast, since both
                            // acknowledgements arrived in time.
                            mHandler.removeMessages(MSG_CLOSE_DIALOG);
                            registReceiver();
                            showConfigDialog(R.string.connect_to_audio, deviceName);
                            mHandler.sendEmptyMessageDelayed(10105, CYCLETIME_DELAY + 70000);
                        }
                        break;
                    case MSG_SEND_FAIL:
                        dismissDialog();
                        ToastUI.showShort(R.string.config_ble_ssid_pwd_fail);
                        break;
                    case MSG_CLOSE_DIALOG:
                        ToastUI.showShort(R.string.config_ble_ssid_pwd_fail);
                        dismissDialog();
                        break;
                    // Reached from startConnectWifi when the phone is already on the chosen
                    // network, or from WifiReceiver when it joins that network.
                    case MSG_SEND_WIFISSID: {
                        Log.e(TAG, "MSG_SEND_WIFISSID");
                        showSearchDialog();
                        //发送wifi账号
                        BleConnectActivity.mBleService.mProtocol.setSsid(ipAddress, ssid);
                        //发送wifi密码
                        BleConnectActivity.mBleService.mProtocol.setPwd(ipAddress, pwd);
                        // Only from this point do ACTION_CONFIG broadcasts count toward the two
                        // success flags.
                        openBleReceiver = true;
                        break;
                    }

                }

            }
        }
    };

    private void startConnectWifi(String ssid, String pwd, int auth) {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Android reports the SSID wrapped in quotes, so they are stripped before comparing. For
        // example, "\"Home\"" becomes Home.
        String newap = wifiInfo.getSSID().replace("\"", "");
        Log.e(TAG, newap + "SSID:" + ssid);
        // Already on the chosen network, so joining is skipped and the BLE send starts at once.
        if (newap.equals(ssid)) {
            dismissDialog();
            sendBroadcast(new Intent("restartService"));
            mHandler.sendEmptyMessage(MSG_SEND_WIFISSID);
            mHandler.removeMessages(MSG_CONNECTWIFI_FAIL);
        } else {
            if (ssid != null) {
                Log.e(TAG, "startConnectWifi " + ssid);
                // IsConfiguration is given the quoted form of the name; a result of -1 means no
                // saved configuration was found.
                int wifiItemId = wifiUtils.IsConfiguration("\"" + ssid + "\"");
                Log.e("WifiAdapter", "wifiItemId:" + wifiItemId);
                if (wifiItemId != -1) {
                    connectWiFi(wifiItemId);
                } else {
                    int netId = -1;
                    // An auth of 0 is passed to AddWifiConfig as 0; any other auth value is passed
                    // as 10.
                    if (auth == 0) {
                        netId = wifiUtils.AddWifiConfig(wifiRes, ssid, pwd, 0);
                    } else {
                        netId = wifiUtils.AddWifiConfig(wifiRes, ssid, pwd, 10);
                    }
                    Log.e(TAG, "netId " + netId);
                    // If adding the configuration fails, nothing more is tried here; the 20-second
                    // MSG_CLOSE_DIALOG ends the wait.
                    if (netId != -1) {
                        wifiUtils.getConfiguration();
                        connectWiFi(netId);
                    }
                }
            }
        }
    }

    private void connectWiFi(int netId) {
        connectThread = new Thread(new Runnable() {
            public void run() {
                // Runs off the main thread because it blocks in sleeps of up to 20 seconds.
                if (wifiUtils.ConnectWifi(netId)) {
                    try {
                        // Waits 10 s, then checks whether Wi-Fi is connected; if so, the pending
                        // fail message is removed.
                        Thread.sleep(10 * 1000);
                        ConnectivityManager connectivityManager = (ConnectivityManager) ConfigBleActivity.this
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // When not connected, a second attempt follows with another 10-second
                        // wait. In both cases the BLE send is started by WifiReceiver's CONNECTED
                        // broadcast, not by this thread.
                        if (!mWifi.isConnected()) {
                            wifiUtils.removeWifi(netId);
                            wifiUtils.getConfiguration();
                            wifiUtils.ConnectWifi(netId);
                            Thread.sleep(10000);
                            ConnectivityManager recmanager = (ConnectivityManager) ConfigBleActivity.this
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo recmWifi = recmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if (!recmWifi.isConnected()) {
                            }
                        } else {
                            mHandler.removeMessages(MSG_CONNECTWIFI_FAIL);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        connectThread.start();
    }
    private void showConfigDialog(int msgResId, String ssid) {
        if (mConfigDialog == null) {
            // The message resource is formatted with the device name. A new dialog is created only
            // while the field is null, so repeated calls show one dialog.
            mConfigDialog = ProgressDialog.show(mContext, "", mContext.getString(msgResId, ssid), true);
            mConfigDialog.setCancelable(false);
            mConfigDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    ToastUI.showShort(getString(R.string.please_wait));
                    // Returning false lets the key event continue, but setCancelable(false) still
                    // keeps Back from closing the dialog; each key event shows the toast.
                    return false;
                }
            });
        }
    }
    private void showSearchDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait), true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    ToastUI.showShort(getString(R.string.please_wait));
                    return false;
                }
            });
            // The 20-second timer is started only when a new dialog is created, not on repeated
            // calls while one is showing.
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 20 * 1000);
        }
    }
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Nulling the field lets the next showSearchDialog build a fresh dialog and start a
            // fresh timer.
            mProgressDialog = null;
        }
    }
    private void dismissConfigDialog() {
        if (mConfigDialog != null) {
            mConfigDialog.dismiss();
            mConfigDialog = null;
        }
    }
    private void regReceiver() {
        receiver = new WifiReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // "ACTION_CONFIG" broadcasts carry the device's CrcBean acknowledgements for the SSID and
        // password writes.
        filter.addAction("ACTION_CONFIG");
        registerReceiver(receiver, filter);
    }
    private void registReceiver() {
        // The null check keeps the UDP receiver from being registered twice when MSG_SEND_SUCCESS
        // is handled more than once.
        if (udpReceiver == null) {
            udpReceiver = new WifiUdpReceiver();
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP");
            registerReceiver(udpReceiver, iFilter);
        }
    }
    private void unregistReceiver() {
        if (udpReceiver != null) {
            unregisterReceiver(udpReceiver);
            udpReceiver = null;
        }
    }
    class WifiUdpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The announced device IP is passed on to success().
            if (intent.getAction().equals("com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP")) {
                String ip = intent.getStringExtra("deviceIP");
                success(ip);
            }
        }

    }
    public class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    // wifi网络连接断开
                    Log.e(TAG, "wifi网络连接断开");
                    // Disconnects are ignored; a failed join is left to the 20-second
                    // MSG_CLOSE_DIALOG.
                    return;
                } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    Log.e(TAG, "网络连接上");
                    WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String newap = wifiInfo.getSSID();
                    //获取的SSID值都会在首尾多出来双引号(")，这里手动去掉
                    String apName = newap;
                    newap = newap.replace("\"", "");
                    Log.e(TAG, "apName:" + apName + "newap:" + newap + "SSID:" + ssid);
                    //判断连接SSID是否正确
                    if (newap.equals(ssid)) {
                        sendBroadcast(new Intent("restartService"));
                        mHandler.sendEmptyMessage(MSG_SEND_WIFISSID);
                    }
                }
            } else if (action.equals("ACTION_CONFIG")) {
                // Acknowledgements arriving before setSsid and setPwd have been called are
                // dropped.
                if (openBleReceiver) {
                    CrcBean crcBean = (CrcBean) intent.getSerializableExtra("EXTRAC_CONFIG");
                    Log.e(TAG, crcBean.toString());
                    // The pair (0x11, 0x21) sets ssidSuccessed and (0x12, 0x22) sets pwdSuccessed.
                    // Any other pair changes no flag, but MSG_SEND_SUCCESS is still posted and its
                    // flag check decides what happens.
                    if (crcBean.getSsidOrPwd() == 0x11 && crcBean.getIsSussessed() == 0x21) {
                        ssidSuccessed = true;
                    }
                    if (crcBean.getSsidOrPwd() == 0x12 && crcBean.getIsSussessed() == 0x22) {
                        pwdSuccessed = true;
                    }
                    mHandler.sendEmptyMessage(MSG_SEND_SUCCESS);
                }
            }
        }
    }
    private class ptrScanWifi extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // The 1-second pause comes before the rescan; an interrupt skips the rescan but
                // still ends the refresh.
                Thread.sleep(1000);
                scanWifi();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            lv_wifilist.onRefreshComplete();
            // Only ends the pull-to-refresh animation; the new list reaches the adapter through
            // the 10101 message that scanWifi posts.
            adapter.notifyDataSetChanged();
        }

    }
    private void success(String ipStr) {
        // Cancels the 90-second timeout, so a found device is not followed by a failure toast.
        mHandler.removeMessages(10105);
        unregistReceiver();
        // Broadcasts the finish action, then the device reset with the IP, then opens
        // DialogActivity with type "success" and the IP, and finally finishes with result code 1.
        sendBroadcast(new Intent("action.finish.searchactivity"));
        Intent resetIntent = new Intent("com.quavidex.wifiaudio.ACTION_DEVICE_RESET");
        resetIntent.putExtra("deviceIP", ipStr);
        sendBroadcast(resetIntent);
        Intent intent = new Intent(mContext, DialogActivity.class);
        intent.putExtra("type", "success");
        intent.putExtra("ipaddress", ipStr);
        startActivity(intent);
        setResult(1);
        finish();
    }
}
