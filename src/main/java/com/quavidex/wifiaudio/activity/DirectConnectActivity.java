/*
 * Lists nearby Wi-Fi networks, one entry per SSID and strongest first, and joins the network the
 * user taps, then opens ConfigWifiActivity with the gateway address once that link has an IP
 * route. Scans run off the UI thread, in ScanWiFiThread at start and in ptrScanWifi on
 * pull-to-refresh, and hand results to the main thread through mHandler messages. Each connection
 * attempt runs the shared runnable on its own thread. A failure, or joining a different network,
 * posts MSG_WIFI_CONNECT, which tries the next saved id in netWorkIds, and MSG_CHIPWIFI_TIME ends
 * the attempt when none are left. Fields such as wifiRes, netId, isTouch and isFirst are shared
 * across these threads and callbacks, and the search and connect dialogs share one mProgressDialog
 * field.
 */
package com.quavidex.wifiaudio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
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
import com.quavidex.wifiaudio.utils.ToastUI;
import com.quavidex.wifiaudio.utils.WifiUtils;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class DirectConnectActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DirectConnectActivity.class.getSimpleName();
    //连接到音箱的延时关闭等待框定时
    private static final int CONNECTAUDIOTIME_DELAY = 20000;
    ///搜索wifi延时关闭等待框定时
    public static final int SCANTIME_DELAY = 10000;

    /// /发送,响应消息的 标记
    public static final int MSG_SEND_WIFISSID = 10000;

    private ImageView imgLeft;
    private DirectConnectActivity mContext;
    private LinearLayout singleTitle;
    private PullToRefreshListView lvWifilist;
    private DirectWifiAdapter mAdapter;

    // 接收消息的 标记
    public static final int MSG_WIFICLOSE_DIALOG = 10001;
    //出错通知的标签
    public static final int ERRORNETID_TAG = 30001;
    //连设备音箱的标签
    public static final int CONNECTAUDIO_TAG = 30003;

    private ConnectivityManager mManager;
    private Thread mThConnect;
    /**
     * Id of the saved Wi-Fi configuration currently being tried. It is set on the main thread and
     * read by runnable on the connect thread, and -1 means no id could be obtained.
     */
    private int netId;
    private ScanWiFiThread scanWiFiThread;
    WifiUtils wifiUtils;
    private ArrayList<ScanResult> wifiRes = new ArrayList<ScanResult>();
    private static final int MSG_WIFI_CONNECT = 10103; ///有连接产生
    /**
     * Set only by runnable when ConnectWifi reports success. WifiReceiver acts on a CONNECTED
     * broadcast only while it is true, so connections this screen did not start are ignored.
     */
    private boolean isTouch = false; ///是否点击过
    private static final int MSG_UPDATEUI_TAG = 10101;//更新UI
    private static final int MSG_SCAN_WIFI = 10102;//扫描wifi
    private static final int MSG_CHIPWIFI_TIME = 10104;//连接超时
    private static final int MSG_EXIT_DIALOG = 10105;//取消对话框
    /**
     * Number of 1-second rechecks made while the gateway still reads 0.0.0.0. It is reset only
     * when the wait is given up.
     */
    private int count = 0;
    WifiReceiver receiver = null;
    private ProgressDialog mProgressDialog;//找设备等待连接框
    /**
     * Sent to ConfigWifiActivity as "bundle_direct_tag". Nothing in this class assigns it, so it
     * stays false.
     */
    private boolean flag = false;
    /**
     * Saved configuration ids that match the tapped SSID. Each retry polls the head, so the ids
     * are tried in queue order until it is empty.
     */
    private Queue<Integer> netWorkIds = new LinkedList<Integer>();
    /**
     * Runs on the main thread and orders UI updates and connection steps that worker threads and
     * the receiver post to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets mContext to null, so messages that arrive after the screen is gone
            // are dropped here.
            if (mContext == null)
                return;
            switch (msg.what) {
                case ERRORNETID_TAG:
                    removeHandlerMessage();
                    break;
                case CONNECTAUDIO_TAG:
                    Bundle msgbundle = msg.getData();
                    // The item click sends this message with no data, so pwd is null on that path.
                    // The value is copied to audiopwd only once the device link is up.
                    String pwd = msgbundle.getString("bundle_pwd_tag");
                    ConfigWifiActivity.audioconpwd = pwd;
                    wifiUtils.getConnectedInfo();
                    // If nothing is currently connected, no dialog is shown and no connection is
                    // started. Otherwise the current network is disabled and dropped before the
                    // tapped SSID is joined.
                    if (wifiUtils.getWifiConnectedInfo() != null) {
                        int networkid = wifiUtils.getWifiConnectedInfo().getNetworkId();
                        wifiUtils.getLocalWifiManager().disableNetwork(networkid);
                        wifiUtils.getLocalWifiManager().disconnect();
                        showDialog(R.string.connect_to_audio, WifiUtils.clickSSID);
                        startConnectWifi(); ///需要连接去了
                    }
                    break;

                case MSG_WIFICLOSE_DIALOG:
                    ToastUI.showShort(R.string.connect_timeout);
                    dismissDialog();
                    break;
                case MSG_UPDATEUI_TAG:
                    mAdapter.setDataChange(wifiRes);
                    // On API 23 and above, scans return no results while location is off, so an
                    // empty list prompts the user to enable it.
                    if (wifiRes.size() == 0 && Build.VERSION.SDK_INT >= 23) {
                        ToastUI.showLong(R.string.toast_open_gps);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Results have arrived, so the pending 10-second search-dialog timeout is
                    // cancelled before the dialog is closed here.
                    removeMessages(MSG_EXIT_DIALOG);
                    logshow("wifiRes.size:" + wifiRes.size());
                    dismissDialog();
                    break;
                case MSG_SCAN_WIFI:
                    scanWifi();
                    break;
                case MSG_WIFI_CONNECT:
                    logshow("MSG_WIFI_CONNECT");
                    if (netWorkIds.size() != 0) {
                        // poll removes the head id, so the next MSG_WIFI_CONNECT moves on to the
                        // id after it.
                        netId = netWorkIds.poll();
                        if (Integer.valueOf(netId) != null) {
                            logshow("netId:" + netId);
                            connectWiFi();
                        } else {
                            mHandler.sendEmptyMessage(MSG_CHIPWIFI_TIME);
                        }
                    } else {
                        // Every queued id has been tried, so this is reported the same way as a
                        // timeout.
                        mHandler.sendEmptyMessage(MSG_CHIPWIFI_TIME);
                    }
                    break;
                case MSG_CHIPWIFI_TIME:
                    // Clears isTouch so later CONNECTED broadcasts no longer trigger the gateway
                    // check.
                    isTouch = false;
                    dismissDialog();
                    ToastUI.showShort(R.string.connect_timeout);
                    removeHandlerMessage();
                    break;
                case MSG_EXIT_DIALOG:
                    dismissDialog();
                    break;
            }
        }
    };
    boolean isFirst = true;
    /**
     * Runs on mThConnect. On success it only sets isTouch, and WifiReceiver then detects the
     * finished link. On failure it posts MSG_WIFI_CONNECT so the next queued id is tried.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            wifiUtils.getConfiguration();
            boolean connect_result = wifiUtils.ConnectWifi(netId);
            if (connect_result) {
                isTouch = true;
            } else {
                logshow("ConnectWifi false");
                mHandler.sendEmptyMessage(MSG_WIFI_CONNECT);
            }

        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Blocks the calling thread until WifiCheckState reports enabled, then waits 3 s more, so it
     * is called only from ScanWiFiThread and ptrScanWifi. It finishes by posting MSG_UPDATEUI_TAG
     * so the adapter is updated on the main thread.
     */
    public void scanWifi() {

        List<ScanResult> wifiResActual = new ArrayList<ScanResult>();
        // wifiRes is rebuilt from scratch on each scan.
        wifiRes.clear();
        wifiUtils.WifiOpen();
        wifiUtils.WifiStartScan();
        logshow("scanWifi:" + "start");
        while (wifiUtils.WifiCheckState() != WifiManager.WIFI_STATE_ENABLED) {

        }
        try {
            // Gives the scan started above time to produce results before they are read.
            Thread.sleep(3000);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }

        logshow("scanWifi:" + "sleep end");
        HashMap<String, ScanResult> hm = new HashMap<String, ScanResult>();
        List<ScanResult> wifiResultList = wifiUtils.getScanResults();
        // A null result is treated as an empty list, so the UI update and the location toast still
        // happen.
        if (wifiResultList == null) {
            logshow("wifiResultList is null");
            wifiResultList = new ArrayList<ScanResult>();
        }
        logshow("scanWifi:" + wifiResultList.size());
        for (int i = 0; i < wifiResultList.size(); i++) {
            // Entries with an empty SSID are skipped. hm keeps the last ScanResult seen for each
            // SSID: if two access points named "Home" appear at -40 and then -70 dBm, the -70
            // entry is kept.
            if (!wifiResultList.get(i).SSID.equals("")) {
                hm.put(wifiResultList.get(i).SSID, wifiResultList.get(i));
                wifiResActual.add(wifiResultList.get(i));
            }
        }

        // The set yields each SSID once in arbitrary order, and the sort below sets the final
        // order.
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < wifiResActual.size(); i++) {
            String ssid = wifiResActual.get(i).SSID;
            set.add(ssid);
        }
        String[] result = set.toArray(new String[0]);

        for (String ssid : result) {
            wifiRes.add(hm.get(ssid));
        }

        // 按信号强度从强到弱排序
        Collections.sort(wifiRes, new Comparator<ScanResult>() {

            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                // Comparing rhs to lhs sorts in descending order, so a network at -40 dBm comes
                // before one at -70 dBm.
                return Integer.compare(rhs.level, lhs.level);
            }
        });
        wifiUtils.getConfiguration();

        mHandler.sendEmptyMessage(MSG_UPDATEUI_TAG);
    }

    /**
     * SSIDs are stored in quoted form in Wi-Fi configurations, hence the added quotes. With no
     * saved match, AddWifiConfig creates one from the scan list with a null password and type 0
     * and returns its id. Otherwise the first saved id is used and the rest stay queued for
     * retries. An id of -1 ends the attempt as a timeout.
     */
    private void startConnectWifi() {
        if (WifiUtils.clickSSID != null) {

            logshow("startConnectWifi " + WifiUtils.clickSSID);
            netWorkIds = wifiUtils.IsConfigurationList("\"" + WifiUtils.clickSSID + "\"");
            logshow("netWorkIds.size():" + netWorkIds.size());
            if (netWorkIds.size() == 0) {
                netId = wifiUtils.AddWifiConfig(wifiRes, WifiUtils.clickSSID, null, 0);
            } else {
                netId = netWorkIds.poll();
                if (Integer.valueOf(netId) == null) {
                    netId = -1;
                }
            }
            logshow("netId:" + netId);

            if (netId != -1) {
                connectWiFi();
            } else {
                mHandler.sendEmptyMessage(MSG_CHIPWIFI_TIME);

            }
        }
    }

    private void connectWiFi() {
        // Each attempt gets a new thread. The previous one is interrupted and its reference
        // replaced.
        if (mThConnect != null) {
            mThConnect.interrupt();
        }
        mThConnect = new Thread(runnable);
        mThConnect.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_directconnect);
        super.onCreate(savedInstanceState);

        // mContext also marks the screen as alive: the handler and both dialog helpers check it
        // for null.
        mContext = this;
        mManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiUtils = new WifiUtils(this);
        initUI();
        initWifi();
    }

    /**
     * 注册广播
     */
    private void regReceiver() {
        // Registered on the first item tap and reused on later taps. onDestroy unregisters it only
        // if it exists.
        if (receiver == null) {
            receiver = new WifiReceiver();
            IntentFilter filter = new IntentFilter();
            // These strings are the values of WifiManager.NETWORK_STATE_CHANGED_ACTION and
            // WIFI_STATE_CHANGED_ACTION. onReceive handles only the first of them.
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("com.quavidex.wifiaudio.deviceUpdate");
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Shows a non-cancellable dialog whose text is formatted with agrs (the SSID). Key presses
     * only show a please-wait toast and return false. It also arms the 20-second connect timeout.
     */
    private void showDialog(int messageId, String agrs) {
        if (mContext != null) {
            mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(messageId, agrs), true);
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    ToastUI.showShort(getString(R.string.please_wait));
                    return false;
                }
            });
            mProgressDialog.setCancelable(false);
            mHandler.sendEmptyMessageDelayed(MSG_WIFICLOSE_DIALOG, CONNECTAUDIOTIME_DELAY);
        }
    }

    /**
     * Cancels both dialog timeouts but leaves any dialog on screen.
     */
    private void removeHandlerMessage() {
        mHandler.removeMessages(MSG_WIFICLOSE_DIALOG);
        mHandler.removeMessages(MSG_EXIT_DIALOG);
    }

    /**
     * Setting the field to null makes repeated calls harmless, because both timeouts and the
     * success path may all call this.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void initWifi() {

        // The dialog is shown before the thread starts so it covers the first scan.
        // MSG_UPDATEUI_TAG or the 10-second timeout closes it.
        showSearchDialog(); ///显示等待模态框

        scanWiFiThread = new ScanWiFiThread();
        scanWiFiThread.start();

    }

    private void showSearchDialog() {
        if (mContext != null) {
            mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_search_wifi), true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    ToastUI.showShort(getString(R.string.please_wait));
                    return false;
                }
            });
            // Whichever comes first closes the dialog: the timeout or the scan result.
            mHandler.sendEmptyMessageDelayed(MSG_EXIT_DIALOG, SCANTIME_DELAY);
        }
    }

    private void initUI() {
        singleTitle = findView(R.id.single_title);
        singleTitle.setVisibility(View.VISIBLE);

        imgLeft = findView(R.id.img_left);
        imgLeft.setOnClickListener(this);

        ((TextView) findView(R.id.tv_title)).setText(R.string.DirectConnect);

        lvWifilist = findView(R.id.lv_wifilist);
        mAdapter = new DirectWifiAdapter(mContext, wifiUtils);
        lvWifilist.setAdapter(mAdapter);
        // Pull-to-refresh shows the search dialog and scans in an AsyncTask. onPostExecute ends
        // the refresh animation.
        lvWifilist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                showSearchDialog();
                new ptrScanWifi().execute();
            }
        });
        lvWifilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //当点击后  注册广播  接收是否连接成功的结果
                regReceiver();
                // Reset so that the next successful link opens ConfigWifiActivity exactly once.
                isFirst = true;

                // The tapped SSID goes into the static WifiUtils.clickSSID. startConnectWifi and
                // the receiver read it to pick and verify the network.
                WifiUtils.clickSSID = wifiRes.get((int) id).SSID;
                mHandler.sendEmptyMessage(CONNECTAUDIO_TAG);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
        mContext = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ConfigWifiActivity is started with request code 0. When it returns result code 1, this
        // screen closes as well.
        if (requestCode == 0 && resultCode == 1) {
            finish();
        }
    }

    private class ptrScanWifi extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // Pauses 1 s before scanning. An interrupt skips the scan but onPostExecute still
                // runs.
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
            lvWifilist.onRefreshComplete();
            mAdapter.notifyDataSetChanged();
        }

    }

    private class ScanWiFiThread extends Thread {
        @Override
        public void run() {
            scanWifi();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    // 用户接收链接状态的变化
    public class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {

            // Only network state changes are handled. Other registered actions fall through with
            // no effect.
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    logshow("wifi disconnected");

                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {

                    logshow("wifi connected");
                    if (isTouch) {
                        // Waits 1 s after CONNECTED, then checks which network was actually
                        // joined.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                String newap = null;
                                WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                                WifiInfo wifiInfo = wm.getConnectionInfo();

                                // getSSID returns the SSID in quotes, so the quotes are stripped
                                // before comparing with clickSSID.
                                newap = wifiInfo.getSSID().replace("\"", "");
                                logshow("newap: " + newap);
                                logshow("wifiUtils.clickSSID: " + WifiUtils.clickSSID);
                                if (newap.equals(WifiUtils.clickSSID)) {
                                    DhcpInfo di = wm.getDhcpInfo();
                                    // DhcpInfo.gateway holds the address with its first octet in
                                    // the lowest byte, which long2ip expects.
                                    long getewayIpL = di.gateway;
                                    String getwayIpS = long2ip(getewayIpL);
                                    logshow("IPL:" + getwayIpS);
                                    if (count > 5 && getwayIpS.equals("0.0.0.0")) {
                                        dismissDialog();
                                        removeHandlerMessage();
                                        count = 0;
                                    } else {
                                        if (getwayIpS.equals("0.0.0.0")) {
                                            mHandler.postDelayed(this, 1000); // 再尝试一次
                                            count++;
                                        } else { // 进入设置页面
                                            // Repeated CONNECTED broadcasts may each start this
                                            // check, so isFirst makes sure ConfigWifiActivity is
                                            // launched only once per tap.
                                            if (isFirst) {

                                                ConfigWifiActivity.audiopwd = ConfigWifiActivity.audioconpwd;
                                                dismissDialog();
                                                removeHandlerMessage();
                                                if (mContext != null) {
                                                    Intent intent = new Intent(mContext, ConfigWifiActivity.class);
                                                    intent.putExtra("bundle_direct_tag", flag);
                                                    intent.putExtra("bundle_direct_ip", getwayIpS);
                                                    // Brings an existing ConfigWifiActivity instance to
                                                    // the front instead of stacking a new one.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                    startActivityForResult(intent, 0);
                                                    isFirst = false;
                                                    isTouch = false;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // connect chip wifi
                                    wifiUtils.getConnectedInfo();
                                    // A different network was joined, so it is disabled and
                                    // dropped and the next queued id is tried.
                                    if (wifiUtils.getWifiConnectedInfo() != null) {
                                        int networkid = wifiUtils.getWifiConnectedInfo().getNetworkId();
                                        wifiUtils.getLocalWifiManager().disableNetwork(networkid);
                                        wifiUtils.getLocalWifiManager().disconnect();
                                    }
                                    mHandler.sendEmptyMessage(MSG_WIFI_CONNECT);
                                }
                            }
                        }, 1000);

                    }

                }

            }

        }
    }

    /**
     * Reads the lowest byte first, so 0x0101A8C0 becomes 192.168.1.1.
     */
    private String long2ip(long ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
        return sb.toString();

    }

    private void logshow(String mes) {
        // Every trace message here is logged at error level.
        Log.e(TAG, mes);
    }

}
