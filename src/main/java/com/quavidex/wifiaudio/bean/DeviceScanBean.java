package com.quavidex.wifiaudio.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A BLE device found by the scan, with its signal strength and scan record.
 */
public class DeviceScanBean {

    private BluetoothDevice device;
    private int rssi;
    /**
     * Only rssi can change. The device and the record are fixed at construction, and the array is
     * kept, not copied.
     */
    private byte[] scanRecord;

    public DeviceScanBean(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getMacAddress() {
        return device.getAddress();
    }

    public String getDeviceName() {
        // BluetoothDevice.getName() can return null for a device that advertises no name.
        return device.getName();
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
