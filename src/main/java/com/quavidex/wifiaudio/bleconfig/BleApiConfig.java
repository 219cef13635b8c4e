/*
 * Connects the BLE library's base API to this app's Wi-Fi config protocol. onCreate builds a
 * CommunciationImp channel registry and a ProtocolConfig encoder, and each library hook is passed
 * to one of them. Channel setup and channel checks go to mCommunciation, while post-connect
 * commands, incoming data and reliable-write results go to mProtocol. Clients that bind receive
 * this same instance through LocalBinder, so code in the same process can reach mProtocol
 * directly.
 */
package com.quavidex.wifiaudio.bleconfig;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.quavidex.blelib.ble.bleapi.BlePublicApi;
import com.quavidex.blelib.ble.bleapi.Communciation;
import com.quavidex.blelib.ble.blesdk.callback.BleScanCallback;

import java.util.UUID;

/**
 * 灯蓝牙Api,管理所有灯的连接状态的接收
 */
public class BleApiConfig extends BlePublicApi {

    private static final boolean NEED_CONNECT_STATUS_BROADCAST = true;
    private static final boolean NEED_AUTO_RECONNECT = false;
    public static final String BLEAPI_BTLIGHT_VERSION = "V1.0.0";

    private final static String TAG = "BleApiBtLight";


    /**
     * Stays null until onCreate runs, so commucateInit, getCommunication, isCommunicte and
     * commucateInitAall need creation first. ProtocolConfig reads this field directly to find a
     * MAC's write characteristic.
     */
    Communciation<CommunicationChannelBean> mCommunciation;
    public ProtocolConfig mProtocol;

    public class LocalBinder extends Binder {
        public BleApiConfig getService() {
            return BleApiConfig.this;
        }
    }

    private final IBinder binder = new LocalBinder();



    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onbind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Auto reconnect is switched off and connection-state broadcasts are switched on, using
        // the constants above.
        setNeedAutoReConnect(NEED_AUTO_RECONNECT);
        setNeedConnectStatusBroadcast(NEED_CONNECT_STATUS_BROADCAST);
        Log.e(TAG, "oncreat");
        mCommunciation = new CommunciationImp(this);
        mProtocol = new ProtocolConfig(this);
    }
 

    @Override
    public void commucateInit(String macAddr) {
        mCommunciation.commucateInit(macAddr);
    }

    @Override
    public void commucateInitAall() {
        mCommunciation.commucateInitAall();
    }

    @Override
    public boolean getCommunication(String macAddr) {
        return mCommunciation.getCommunication(macAddr);
    }

    @Override
    public boolean isCommunicte(String macAddr) {
        return mCommunciation.isCommunicte(macAddr);
    }


    @Override
    public void sendCmdAfterConnected(String macAddr) {
        mProtocol.sendCmdAfterConnected(macAddr);
    }


    @Override
    public void prasedata(String macAddr, byte[] data) {
        mProtocol.prasedata(macAddr, data);
    }

    
    @Override
    public void writeDataCallback(String macAddr, byte[] data) {

    }

    @Override
    public void reliableWriteDataCallback(String macAddr, byte[] data, int status) {
        mProtocol.reliableWriteDataCallback(macAddr, data, status);
    }

    /**
     * Limits the library scan to devices that advertise CONFIG_SERVICE, the same service whose
     * characteristic carries every config frame.
     */
    public int startScanFilterByService(BleScanCallback bleScanCallback) {
        return super.startScanFilterByService(bleScanCallback, new UUID[]{ProtocolConfig.CONFIG_SERVICE});
    }
}
