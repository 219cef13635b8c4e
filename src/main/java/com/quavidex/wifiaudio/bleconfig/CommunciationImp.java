/*
 * Keeps one write characteristic per device MAC, so ProtocolConfig knows where to send frames.
 * getCommunication looks up the config characteristic, enables notification on it, and records it
 * only when both steps succeed. commucateInit and commucateInitAall drop one entry or all entries.
 * isCommunicte reports a usable channel only when the adapter state, the link state and the stored
 * entry all check out. Every map access goes through synchronized methods that lock this instance.
 */
package com.quavidex.wifiaudio.bleconfig;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.quavidex.blelib.ble.bleapi.Communciation;

import java.util.HashMap;
import java.util.Map;

/**
 * 通信建立管理：
 *
 */
public class CommunciationImp implements Communciation<CommunicationChannelBean> {

    private final static String TAG = "Communciation";

    /**
     * Keyed by MAC address. An entry means getCommunication succeeded for that device since its
     * last reset.
     */
    private Map<String, CommunicationChannelBean> communicationChannelMap = new HashMap<String, CommunicationChannelBean>();
    BleApiConfig mBleApiBtLight;

    public CommunciationImp(BleApiConfig mBleApi) {
        super();
        this.mBleApiBtLight = mBleApi;
    }
    

    private synchronized void addCommunicationChannel(String macAddr,
                                                      CommunicationChannelBean communicationChannel) {
        if (macAddr == null || communicationChannel == null) {
            Log.e(TAG, "addCommunicationChannel addr == null || channel == null");
        } else {
            communicationChannelMap.put(macAddr, communicationChannel);
        }
    }

    private synchronized void removeCommunicationChannel(String macAddr) {
        if (macAddr == null) {
            Log.e(TAG, "removeCommunicationChannel addr == null");
        }
        communicationChannelMap.remove(macAddr);
    }

    @Override
    public synchronized CommunicationChannelBean getCommunicationChannel(String macAddr) {
        if (macAddr == null) {
            Log.e(TAG, "removeCommunicationChannel addr == null");
        }
        return communicationChannelMap.get(macAddr);
    }

    private synchronized void removeAllCommunicationChannel() {
        communicationChannelMap.clear();
    }
    
    /*
     * 初始化所有的通道
     */
    @Override
    public void commucateInitAall() {
        removeAllCommunicationChannel();
    }
    
    /**
     * 初始化指定Mac的通道
     */
    @Override
    public void commucateInit(String macAddr) {
        removeCommunicationChannel(macAddr);
    }
    
    /**
     * 使能通道，这个函数中使能 回调和获取获取通信通道
     */
    @Override
    public boolean getCommunication(String macAddr) {
        // Both library calls run even when the first one returns null. An entry is stored only
        // when the characteristic exists and notification was enabled on it. On success an earlier
        // entry for the MAC is replaced; on failure it is left as it was.
        boolean result = false;
        BluetoothGattCharacteristic btLightCmdWriteCharacteristic = mBleApiBtLight
                .getWriteCharateristic(
                        macAddr, ProtocolConfig.CONFIG_SERVICE,
                        ProtocolConfig.CONFIG_CHARATERISTIC_WRITE);
        
        boolean isenable = mBleApiBtLight.setCharateristicNotification(
                macAddr, ProtocolConfig.CONFIG_SERVICE,
                ProtocolConfig.CONFIG_CHARATERISTIC_WRITE);
        if(btLightCmdWriteCharacteristic != null && isenable){
            result = true;
            CommunicationChannelBean communicationChannel = new CommunicationChannelBean(btLightCmdWriteCharacteristic);
            addCommunicationChannel(macAddr, communicationChannel);
        }
        return result;
    }

    /**
     * 检测 对应的监控通道是否建立
     */
    @Override
    public boolean isCommunicte(String macAddr) {
        boolean result = false;
        // All three checks must pass: adapter state 0, connect state 8 for this MAC, and a stored
        // channel with a non-null characteristic. Any miss returns false.
        if (mBleApiBtLight.getBleAdapterState() == 0) {
            if (mBleApiBtLight.getConnectState(macAddr) == 8) {
                CommunicationChannelBean communicationChannel = getCommunicationChannel(macAddr);
                if (communicationChannel != null
                        && communicationChannel.getConfigWriteCharacteristic() != null) {
                    result = true;
                }
            }
        }
        return result;
    }
}
