/*
 * Wraps a BleApiConfig for the connect presenter. The query methods answer at once, while scan
 * results and connection outcomes reach the presenter later: scan results through the scan
 * callback, outcomes through mReceiver. The constructor registers mReceiver straight away, so each
 * model needs exactly one matching unRegistBroadCastReceive call, because Android throws when a
 * receiver that is no longer registered is unregistered again.
 */
package com.quavidex.wifiaudio.model;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quavidex.blelib.ble.bleapi.BlePublicApi;
import com.quavidex.blelib.ble.blesdk.callback.BleScanCallback;
import com.quavidex.wifiaudio.bleconfig.BleApiConfig;
import com.quavidex.wifiaudio.presenter.DeviceConnectPresenter;

/**
 * Scans for BLE devices and connects to one; hands the results to DeviceConnectPresenter.
 */
public class DeviceConnectModel {

    private Context mContext;
    private BleApiConfig mBleApi;
    private DeviceConnectPresenter mPresenter;

    public DeviceConnectModel(Context context, BleApiConfig bleApi, DeviceConnectPresenter presenter) {
        mContext = context;
        mBleApi = bleApi;
        mPresenter = presenter;
        mContext.registerReceiver(mReceiver, new IntentFilter(BlePublicApi.ACTION_DEVICE_CONNECT_STATUS));
    }

    public void unRegistBroadCastReceive() {
        mContext.unregisterReceiver(mReceiver);
    }

    public boolean isDeviceConnected(String address) {
        return mBleApi.isCommunicte(address);
    }

    public boolean isDeviceConnecting(String address) {
        // True while connecting and also once connected.
        int state = mBleApi.getConnectState(address);
        return state == BlePublicApi.STATE_CONNECTING || state == BlePublicApi.STATE_CONNECTED;
    }

    public boolean startScan() {
        // True only when the library returns 0.
        return mBleApi.startScanFilterByService(new BleScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Every result is forwarded as it comes, with no de-duplication here.
                mPresenter.addDevice(device, rssi, scanRecord);
            }
        }) == 0;
    }

    public boolean stopScan() {
        return mBleApi.stopScan();
    }

    public void connectDevice(String address) {
        // Any running scan is stopped before the connect attempt, whatever connect then returns.
        mBleApi.stopScan();
        // A false from connect is reported as a failure at once; after a true the outcome arrives
        // later through mReceiver.
        if (!mBleApi.connect(address)) {
            mPresenter.connectDeviceFail(address);
        }
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when the
     * constructor registers it, although it is declared below.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String address = intent.getStringExtra(BlePublicApi.EXTRA_DEVICE_ADDRESS);
            // A missing status extra reads as 0; states with no case here, such as
            // STATE_CONNECTING, are ignored.
            switch (intent.getIntExtra(BlePublicApi.EXTRA_DEVICE_CONNECT_STATUS, 0)) {
                case BlePublicApi.STATE_CONNECTED:
                    mPresenter.connectDeviceSuccess(address);
                    break;
                // A separate state from STATE_CONNECTED, reported to deviceConnected rather than
                // connectDeviceSuccess.
                case BlePublicApi.STATE_COMMUNICATED:
                    mPresenter.deviceConnected(address);
                    break;
                case BlePublicApi.STATE_CONNECT_FAIL:
                    mPresenter.connectDeviceFail(address);
                    break;
                case BlePublicApi.STATE_DISCONNECTED:
                    mPresenter.deviceDisConnected(address);
                    break;
                default:
                    break;
            }
        }
    };
}
