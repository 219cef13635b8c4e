/*
 * Lets the user choose and join a Wi-Fi network. If Wi-Fi is already connected at start, the
 * activity finishes with result 3. Otherwise it shows a search dialog, switches Wi-Fi on, and
 * scans on a background thread; the results are reduced to one entry per SSID, sorted by signal,
 * and handed to the adapter through a handler message. A "phone" broadcast carrying a list
 * position and password adds the network and stores the SSID and password in SharedPreferences. It
 * then connects and checks 15 s later, removing the configuration and showing a toast if the
 * connection failed. Meanwhile taskWifi polls every 5 s and finishes with result 3 once Wi-Fi is
 * connected. wifiRes is filled off the main thread and read by the handler and the receiver.
 */
package com.quavidex.wifiaudio.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.adapter.WifiAdapter;
import com.quavidex.wifiaudio.utils.Constants;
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
 * <p>wifi的连接管理
 */
public class WifiConActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgLeft;
    private WifiReciver receiver;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;

    /**
     * wifiResActual keeps every scan result with a non-empty SSID, while wifiRes keeps one result
     * per SSID, sorted strongest first, and backs the list positions used by the receiver.
     */
    private List<ScanResult> wifiResActual = new ArrayList<>();
    private ArrayList<ScanResult> wifiRes = new ArrayList<>();

    /**
     * what codes for the handler below; background threads and the receiver use them to get UI
     * work onto the main thread.
     */
    private static final int MSG_TOAST_WRONG = 0;
    private static final int MSG_TOAST_ERROR = 1;
    private static final int MSG_TOAST_NULL = 3;
    private static final int MSG_STARTACTIVITY = 4;
    private static final int MSG_SETADAPTER = 5;
    private static final int MSG_WIFISTATE = 7;
    private static final int MSG_CLOSE_DIALOG = 8;

    /**
     * The id of the network being joined, kept so the delayed MSG_WIFISTATE check can remove it if
     * the connection fails.
     */
    private int netId;
    private WifiUtils wifiUtils;

    private ProgressDialog mProgressDialog;
    private Thread isConthread;

    private PullToRefreshListView ptrListView;

    private List<ScanResult> wifiResultList;
    private WifiAdapter adapter;
    private ArrayList<String> listWifiString = new ArrayList<String>();

    private ScanWiFiThread scanWiFiThread;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wifi_con);
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences(Constants.SHARE_NAME, MODE_PRIVATE);
        edit = sp.edit();
        wifiUtils = new WifiUtils(this);

        // initUI must run before initData, since the scan result message feeds the adapter created
        // there.
        initUI();
        initReceiver();// 注册
        initData();
    }

    private void initUI() {
        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setOnClickListener(this);

        ptrListView = (PullToRefreshListView) findViewById(R.id.ptr_list);
        ptrListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Each pull starts a new AsyncTask, which repeats the full scan in the
                        // background.
                        new ptrScanWifi().execute();
                    }
                });
        adapter = new WifiAdapter(this, wifiUtils);
        ptrListView.setAdapter(adapter);
    }
    
    private void initData(){
    	// When Wi-Fi is already connected, no scan is done and the activity finishes at once with
    	// result 3.
    	if(!isWifiConnected()){
        	initWifi();
        }else{
        	handler.sendEmptyMessage(MSG_STARTACTIVITY);
        }
    }
    
    private boolean isWifiConnected(){
    	ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnected();
		 
    }

    /**
     * The search dialog closes either when the results arrive (MSG_SETADAPTER) or after 20 s,
     * whichever comes first.
     */
    private void initWifi() {
        showSearchDialog();
        isConthread = new Thread(taskWifi);
        isConthread.start();
        scanWiFiThread = new ScanWiFiThread();
        scanWiFiThread.start();
    }

    private class ScanWiFiThread extends Thread {
        @Override
        public void run() {
            scanWifi();
        }
    }

    public void scanWifi() {
        // 执行刷新时调用的任务
        listWifiString.clear();
        wifiRes.clear();
        wifiResActual.clear();
        // The scan is requested here, possibly before the adapter has finished switching on.
        wifiUtils.WifiOpen();
        wifiUtils.WifiStartScan();

        // 等待wifi打开
        while (true) {
            int wifiState = wifiUtils.WifiCheckState();
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                break;
            }
        }
        try {
            // A fixed 8 s wait gives the scan time to deliver results before they are read.
            Thread.sleep(8000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Keyed by SSID, so a later entry replaces an earlier one. For two "Home" results at -70
        // then -50 the -50 one is kept, and in the reverse order the -70 one is kept, so the entry
        // kept is the last one listed, not the strongest.
        HashMap<String, ScanResult> scanResultMap = new HashMap<String, ScanResult>();
        wifiResultList = wifiUtils.getScanResults();
        for (int i = 0; i < wifiResultList.size(); i++) {
            if (!wifiResultList.get(i).SSID.equals("")) {
                scanResultMap.put(wifiResultList.get(i).SSID, wifiResultList.get(i));
                wifiResActual.add(wifiResultList.get(i));
            }
        }

        // HashSet order is arbitrary; it only supplies the distinct SSIDs, and the sort below sets
        // the final order.
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < wifiResActual.size(); i++) {
            String ssid = wifiResActual.get(i).SSID;
            set.add(ssid);
        }

        String[] userNames = set.toArray(new String[0]);

        for (String username : userNames) {
            wifiRes.add(scanResultMap.get(username));
        }

        // 按信号强度从强到弱排序
        Collections.sort(wifiRes, new Comparator<ScanResult>() {
            public int compare(ScanResult arg0, ScanResult arg1) {
                // Sorts by level in descending order. For -40 against -70, the first test (-40 <
                // -70) is false and the values differ, so it returns -1 and -40 comes first.
                return arg0.level < arg1.level ? 1 : (arg0.level == arg1.level ? 0 : -1);
            }
        });
        wifiUtils.getConfiguration();
        // The adapter can only be touched on the main thread, so the finished list is passed on
        // through the handler.
        handler.sendEmptyMessage(MSG_SETADAPTER);
    }

    // 广播接收器
    class WifiReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String password = null;
            int position = 1;// wifi列表中要连接的wifi的位置
            if (action.equals("phone")) {// 手机界面点击了Item
                password = intent.getStringExtra("password");
                position = intent.getIntExtra("position", 1);
                // A missing or stale position is ignored, because wifiRes can shrink when it is
                // rescanned.
                if (position < 0 || position >= wifiRes.size()) {
                    return;
                }
                if (password != null) {
                    // A return of -1 means the configuration could not be added and leads to the
                    // password-error toast.
                    netId = wifiUtils.AddWifiConfig(wifiRes,
                            wifiRes.get(position).SSID, password, 10);
                    // Stores the last chosen SSID under SHARE_WIFI and the password under the SSID
                    // itself; commit writes each one synchronously.
                    edit.putString(Constants.SHARE_WIFI,
                            wifiRes.get(position).SSID).commit();
                    edit.putString(wifiRes.get(position).SSID, password).commit();
                    if (netId != -1) {
                        wifiUtils.getConfiguration();
                        if (wifiUtils.ConnectWifi(netId)) {
                            showWifiDialog();
                            // 稍后检查是否已连接
                            handler.sendEmptyMessageDelayed(MSG_WIFISTATE, 15000);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_TOAST_ERROR);
                    }

                } else {
                    handler.sendEmptyMessage(MSG_TOAST_NULL);
                }

            }

        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CLOSE_DIALOG:
                    dismissDialog();
                    break;
                case MSG_SETADAPTER:
                    adapter.setDataChange(wifiRes);
                    // From Android 6.0 scan results need location access, so an empty list on API
                    // 23 or higher prompts the user to turn on GPS.
                    if(wifiRes.size()==0&&Build.VERSION.SDK_INT >= 23 ){
                        ToastUI.showLong(R.string.toast_open_gps);
                    }

                    adapter.notifyDataSetChanged();
                    Log.e("jiang","wifiRes.size:"+wifiRes.size());
                    dismissDialog();
                    break;
                case MSG_TOAST_WRONG:
                    ToastUI.showShort(R.string.toast_password_wrong);
                    break;
                case MSG_TOAST_ERROR:
                    ToastUI.showShort(R.string.toast_password_error);
                    break;
                case MSG_TOAST_NULL:
                    ToastUI.showShort(R.string.toast_password_null);
                    break;
                case MSG_STARTACTIVITY:
                    if (taskWifi != null) {
                        handler.removeCallbacks(taskWifi);
                    }

                    // Result code 3 is what both the already-connected path and the polling path
                    // finish with.
                    WifiConActivity.this.setResult(3);
                    WifiConActivity.this.finish();
                    break;

                case MSG_WIFISTATE:
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // On success nothing happens here; the dialog is closed by the 20 s
                    // MSG_CLOSE_DIALOG or by the taskWifi poll.
                    if (mWifi.isConnected()) {

                    } else {
                        dismissDialog();
                        // On failure the added configuration is removed and the configuration list
                        // reloaded before the wrong-password toast is shown.
                        wifiUtils.removeWifi(netId);
                        wifiUtils.getConfiguration();
                        // 连接失败，提示密码错误
                        handler.sendEmptyMessage(MSG_TOAST_WRONG);
                    }

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Runs on isConthread but only posts to the handler, so the connectivity check itself runs on
     * the main thread every 5 s until Wi-Fi connects.
     */
    private Runnable taskWifi = new Runnable() {

        @Override
        public void run() {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (mWifi.isConnected()) {
                        dismissDialog();
                        handler.sendEmptyMessage(MSG_STARTACTIVITY);
                    } else {
                        handler.postDelayed(this, 5000);
                    }
                }
            }, 5000);
        }
    };

    private void initReceiver() {
        receiver = new WifiReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("phone");
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        // From API 33 a receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED limits
        // it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        super.onStart();
    }

    private void showSearchDialog() {
        // 显示正在搜索wifi的圈子
        mProgressDialog = ProgressDialog.show(this, "", getResources()
                .getString(R.string.dialog_search_wifi), true);
        // 1000 * 20 is 20,000 ms, after which the dialog closes even if the scan is still running.
        handler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 1000 * 20);
    }

    private void showWifiDialog() {
        // 显示连接wifi的圈子
        mProgressDialog = ProgressDialog.show(this, "", getResources().getString(
                R.string.dialog_connect_wifi), true);
        handler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 1000 * 20);
    }

    private void dismissDialog() {
        // The null check makes repeated MSG_CLOSE_DIALOG messages harmless once the dialog is
        // gone.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in initReceiver.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0
                && resultCode == 1) {
            finish();
        }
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

    private class ptrScanWifi extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            // 执行刷新时调用的任务

            try {
                // Waits 1 s before scanning; scanWifi then blocks this worker for at least 8 s
                // more.
                Thread.sleep(1000);
                scanWifi();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // 执行结束后调用,result是doInBackground的返回值
            super.onPostExecute(result);

            // Stops the pull indicator. The list data itself reaches the adapter through the
            // MSG_SETADAPTER message sent by scanWifi.
            ptrListView.onRefreshComplete();
            adapter.notifyDataSetChanged();
        }
    }

}
