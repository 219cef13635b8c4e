/*
 * Scans for Bluetooth LE devices, lists them, and connects to the device the user taps before
 * opening ConfigBleActivity for it. onCreate binds the BleApiConfig service. The
 * DeviceConnectPresenter is only built, and the first scan only started, once that binding reports
 * back; until then startScan skips the presenter call. Each scan shows a loading dialog and is
 * stopped by a delayed message after 5 s, while any dialog is closed at most 10 s after showDialog
 * was last called. The public callbacks notifyScanAdapterDataChange, connectDeviceSuccess and
 * connectDeviceFail each move onto the UI thread before touching lists or views.
 */
package com.quavidex.wifiaudio.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.blelib.ble.bleapi.BleUtils;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.adapter.BleDeviceAdapter;
import com.quavidex.wifiaudio.bean.DeviceScanBean;
import com.quavidex.wifiaudio.bleconfig.BleApiConfig;
import com.quavidex.wifiaudio.presenter.DeviceConnectPresenter;
import com.quavidex.wifiaudio.utils.ToastUI;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 连接蓝牙设备页面
 */
public class BleConnectActivity extends BaseActivity implements View.OnClickListener {

    // debugging TAG
    private static final String TAG = BleConnectActivity.class.getSimpleName();

    /**
     * Handler message codes: start a scan, stop it after its 5 s window, and close the loading
     * dialog after 10 s.
     */
    private static final int MSG_START_SCAN = 1001;
    private static final int MSG_STOP_SCAN = 1002;
    private static final int MSG_CLOSE_DIALOG = 1003;
    private LinearLayout laySinggle, layDouble;//标题，双标题
    private Context mContext;
    private TextView tvTitle;

    private PullToRefreshListView lvBleList;
    private BleDeviceAdapter adapter;

    private ProgressDialog mProgressDialog;
    private wifiReceiver mReceiver;

    // 蓝牙设备连接
    private DeviceConnectPresenter mDeviceConnectPresenter;

    // ble后台service
    public static BleApiConfig mBleService;

    @SuppressLint("HandlerLeak")
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets mContext to null, so delayed messages still queued after the activity
            // is gone are dropped here instead of touching views or the presenter.
            if (mContext != null) {
                switch (msg.what) {
                    case MSG_START_SCAN:
                        startScan();
                        break;
                    // Ends the 5 s scan window by closing the dialog and stopping the presenter's
                    // scan.
                    case MSG_STOP_SCAN:
                        dismissDialog();
                        if (mDeviceConnectPresenter != null)
                            mDeviceConnectPresenter.stopScan();
                        break;
                    case MSG_CLOSE_DIALOG:
                        dismissDialog();
                        break;
                }
            }
        }
    };

    /**
     * Snapshot of the latest scan results. It is replaced, not mutated, by
     * notifyScanAdapterDataChange, and read by the item click and connectDeviceSuccess to map rows
     * and addresses to devices.
     */
    ArrayList<DeviceScanBean> lists = new ArrayList<DeviceScanBean>();

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bleconnect);
        super.onCreate(savedInstanceState);
        mContext = this;

        // 初始化蓝牙配置服务
        initBleService();

        // Registers for the library's state and connection broadcasts; it is unregistered in
        // onDestroy.
        mReceiver = new wifiReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BLUETHOOTH_STATE_CHANGE");
        filter.addAction("ACTION_DEVICE_CONNECT_STATUS");
        registerReceiver(mReceiver, filter);

        // If Bluetooth is off, OpenBleActivity is asked to turn it on. Its result code 0x11 or
        // 0x12 is handled in onActivityResult under request 0x13.
        if (!BleUtils.isBluetoothOpen(mContext)) {
            startActivityForResult(new Intent(this, OpenBleActivity.class), 0x13);
        }

        initTitle();
        initUI();
    }

    private void initTitle() {

        laySinggle = (LinearLayout) findViewById(R.id.single_title);
        laySinggle.setVisibility(View.VISIBLE);
        layDouble = (LinearLayout) findViewById(R.id.double_title);
        layDouble.setVisibility(View.GONE);

        tvTitle = (TextView) findViewById(R.id.tv_title);//蓝牙连接设备
        tvTitle.setText(getResources().getString(R.string.title_ble_connect));

        ImageView imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setVisibility(View.GONE);

        ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setOnClickListener(this);
    }

    private void initUI() {

        lvBleList = (PullToRefreshListView) findViewById(R.id.lv_wifilist);

        // 蓝牙设备列表adapter
        adapter = new BleDeviceAdapter(mContext);

        lvBleList.setAdapter(adapter);
        lvBleList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull-to-refresh gesture starts a task that waits 1 s and then posts
                // MSG_START_SCAN, so the scan itself runs on the main thread through mHandle.
                new ptrScanWifi().execute();// 调用 ptrScanWifi() 类的 execute() 方法;
            }
        });
        lvBleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("static-access")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                showDialog();
                // The row id is used as the index into lists, so it has to match the device's
                // position in the latest snapshot.
                String mac = lists.get((int) id).getMacAddress();
                // With a null address nothing is connected, and the dialog just opened stays up
                // until its 10 s timeout.
                if (mac == null) {
                    Log.e(TAG, "mac is null");
                } else {
                    Log.e(TAG, "mac:" + mac);
                    mDeviceConnectPresenter.connectDevice(mac);
                }
            }
        });
    }

    /**
     * Each call shows the dialog and schedules a stop 5 s later. Calling it again within that
     * window leaves the earlier stop message queued, so that stop still ends the new scan early.
     */
    public void startScan() {
        showDialog();
        if (mDeviceConnectPresenter != null)
            mDeviceConnectPresenter.startScan();

        mHandle.sendEmptyMessageDelayed(MSG_STOP_SCAN, 5000);
    }

    // "notify" adapter data need to be changed
    public void notifyScanAdapterDataChange(final ArrayList<DeviceScanBean> list) {
        // 当您需要在非UI线程更新View的时候，可以用这个方法
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Both the field and the adapter get their own shallow copy, so later changes the
                // caller makes to its list do not alter what is shown or indexed.
                lists = (ArrayList<DeviceScanBean>) list.clone();
                adapter.setDataChange((ArrayList<DeviceScanBean>) list.clone());
            }
        });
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
        // 0x11 means Bluetooth was turned on, so the service is asked to open it under a loading
        // dialog. 0x12 means the user declined, so the screen closes.
        if (requestCode == 0x13) {
            if (resultCode == 0x11) {
                showDialog();
                mBleService.openBle();
            } else if (resultCode == 0x12) {
                finish();
            }
        }
    }

    /**
     * ble接入时loding
     */
    private void showDialog() {
        // Only one dialog is created, but every call queues another 10 s close. An earlier timer
        // can therefore close a dialog that was shown again later.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mContext, "", getString(R.string.please_wait), true);
        }

        //发送MSG_CLOSE_DIALOG，延迟10S
        mHandle.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 10000);
    }

    /**
     * Public so that callers outside the UI setup can close the dialog; nulling the field lets
     * showDialog create a new one.
     */
    public void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void connectDeviceFail() {
        Log.e(TAG, "connectDeviceFail");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
                ToastUI.showShort(R.string.ble_failed);
            }
        });
    }

    /**
     * The device name is found by matching addr against the latest snapshot, and the last match
     * wins. If the address is not in the list, an empty name is passed on. Each element's MAC must
     * be non-null for equals to be called on it.
     */
    public void connectDeviceSuccess(final String addr) {
        Log.e(TAG, "connectDeviceSuccess");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissDialog();

                // 跳转到 ConfigBleActivity
                String deviceName = "";
                for (int i = 0; i < lists.size(); i++) {
                    if (lists.get(i).getMacAddress().equals(addr)) {
                        deviceName = lists.get(i).getDeviceName();
                    }
                }
                Intent intent = new Intent(BleConnectActivity.this, ConfigBleActivity.class);
                intent.putExtra("INTENT_BLE_MAC", addr);
                intent.putExtra("INTENT_BLE_NAME", deviceName);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化蓝牙配置服务
     */
    private void initBleService() {
        // BIND_AUTO_CREATE creates the service if needed. The result arrives later through
        // onServicecon, and only then can scans start.
        Intent bindIntent = new Intent(this, BleApiConfig.class);
        if (bindService(bindIntent, onServicecon, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "bind service success");
        } else {
            Log.e(TAG, "bind service error");
        }
    }

    private ServiceConnection onServicecon = new ServiceConnection() {

        // 绑定服务成功:得到后台服务BleApiConfig
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            Log.e(TAG, "ServiceConnection success");
            // The binder is cast to BleApiConfig.LocalBinder, which holds only when the service
            // runs in this process. The service reference is static, so it is shared with other
            // classes that read BleConnectActivity.mBleService.
            mBleService = ((BleApiConfig.LocalBinder) rawBinder).getService();
            mDeviceConnectPresenter = new DeviceConnectPresenter(BleConnectActivity.this, mBleService);

            // 搜索蓝牙设备
            startScan();

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the service reference is cleared; the presenter built from it stays in place.
            mBleService = null;
            Log.e(TAG, "ServiceConnection fail");
        }
    };

    @Override
    protected void onDestroy() {
        // Unbinding and unregistering match the bind and register calls made in onCreate. Clearing
        // mContext afterwards makes the handler ignore any message still pending.
        super.onDestroy();
        unbindService(onServicecon);// 关闭后台ble服务
        unregisterReceiver(mReceiver);
        mContext = null;
    }

    private class ptrScanWifi extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {// 正在被执行的
            try {
                Thread.sleep(1000); // delay 1 second
                // Posts to mHandle, which was created on the main thread, so startScan runs there
                // and not on this background thread.
                mHandle.sendEmptyMessage(MSG_START_SCAN);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {// 当doInBackground(params…)执行完毕时自动调用此方法，并将后者的返回值作为参数传给本方法;在这个方法中可以对UI进行操作
            super.onPostExecute(result);
            lvBleList.onRefreshComplete();
            adapter.notifyDataSetChanged();
        }

    }

    private class wifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_BLUETHOOTH_STATE_CHANGE")) {
                // 蓝牙状态改变action
                Log.e(TAG, "ACTION_BLUETHOOTH_STATE_CHANGE");
                Bundle bundle = intent.getExtras();
                // A missing extra reads as 0, which also starts a scan.
                int status = bundle.getInt("EXTRA_BLUETHOOTH_STATE_CHANGE",
                        0x00);
                Log.e(TAG, "status:" + status);
                if (status == 0) {
                    startScan();
                }
            } else if (action.equals("ACTION_DEVICE_CONNECT_STATUS")) {
                // 蓝牙设备连接状态
                Bundle bundle = intent.getExtras();
                int status = bundle.getInt("EXTRA_DEVICE_CONNECT_STATUS", 0x00);
                // Status 4 is handled as a failed connection: the dialog closes and the failure
                // toast shows, the same way connectDeviceFail does. Other status values are
                // ignored here.
                if (status == 4) {
                    // ble连接失败
                    dismissDialog();
                    ToastUI.showShort(R.string.ble_failed);
                }
            }
        }
    }

}
