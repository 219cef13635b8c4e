package com.quavidex.blelib.ble.blesdk.callback;

import android.bluetooth.BluetoothDevice;

/**
 * One device heard in a scan, with its signal strength and advertising record.
 */
public interface BleScanCallback {

    /**
     * Called once per scan result. scanRecord is null when the result carried no record.
     */
    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
