/*
 * Wraps the GATT characteristic given at construction and hands it back unchanged; the field has
 * no setter, so a different characteristic needs a new bean.
 */
package com.quavidex.wifiaudio.bleconfig;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 与设备通信的通道：配置写特征
 */
public class CommunicationChannelBean {

    private BluetoothGattCharacteristic configWriteCharacteristic;

    public CommunicationChannelBean(BluetoothGattCharacteristic configWriteCharacteristic) {
        this.configWriteCharacteristic = configWriteCharacteristic;
    }

    public BluetoothGattCharacteristic getConfigWriteCharacteristic() {
        return configWriteCharacteristic;
    }
}
