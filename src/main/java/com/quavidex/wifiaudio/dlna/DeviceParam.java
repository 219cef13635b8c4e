/*
 * Keeps a cached picture of one UPnP speaker: volume, mute, channel track, battery, name, Wi-Fi
 * network, MAC, audio input mode and Bluetooth state. It also lets callers change the volume and
 * mute. Reads and writes run on background threads through the shared MultiPointController, or
 * through the HTTP option classes. Those classes are given mHandler, whose switch stores the
 * values it receives. When a cached value changes in a way listeners should see, an
 * UPDATE_DEVICE_PARAM_ACTION broadcast is sent. Volume changes are throttled by the mIsAjustParam
 * flag, and AVTransport event subscription goes through the application's ControlPoint.
 */
package com.quavidex.wifiaudio.dlna;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.entity.DeviceInfoEntity;
import com.quavidex.wifiaudio.http.BtAudioOpt;
import com.quavidex.wifiaudio.http.ChannelOpt;
import com.quavidex.wifiaudio.http.DevicesInfo;
import com.quavidex.wifiaudio.http.DevicesSync;
import com.quavidex.wifiaudio.http.VolumeOpt;
import com.quavidex.wifiaudio.playcontrol.RenderController;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;
import com.quavidex.wifiaudio.utils.LogUtils;
import com.quavidex.wifiaudio.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.event.EventListener;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DeviceParam {
    public static final String TAG = DeviceParam.class.getSimpleName();
    /**
     * Base step for volume keys; adjustVolume actually moves by VOLUME_INTERVAL - 3, that is 7 per
     * press.
     */
    public static final int VOLUME_INTERVAL = 10;
    /**
     * Sent after cached values change; the intent carries no extras, so receivers must read the
     * getters again.
     */
    public static final String UPDATE_DEVICE_PARAM_ACTION = "com.quavidex.dlna.updateDevice";
    /**
     * Static, so every DeviceParam shares one controller for its UPnP actions.
     */
    private static MultiPointController mPC = new MultiPointController();
    private Device mDevice;
    /**
     * True while a volume change is in flight; setVoice, adjustVolume and setSubVoice return early
     * while it is set. It is cleared by the worker thread when its request ends, or by the 600 ms
     * timer in setAjustParam, whichever comes first.
     */
    private boolean mIsAjustParam = false;
    /**
     * Starts at 0 and changes only when getVoice gets a positive reply, a set succeeds, or an
     * update method stores a new value.
     */
    protected int mVolume = 0;
    /**
     * Set from handler message 21000 only when the reported channel is below 3.
     */
    protected int mTrack = 0;
    /**
     * "1" means muted (see getMuteStatus); null until getMute succeeds or a value is stored.
     */
    private String mMute;
    /**
     * 设备电池电量
     */
    private String mBatteryPercent;
    private String mDeviceName;
    /**
     * Application-level context used for every broadcast and handed to the HTTP option classes.
     */
    private Context mContext = WifiAudioAplication.getInstance()
            .getApplicationContext();
    /**
     * 设备模式
     */
    private int switchMode = 0;//0(default)：wifi；1：bluetooth

    /**
     * 设备wifi连接的路由器信息
     */
    private String mDeviceSsid = "";
    /**
     * Filled from the device-info reply (handler case 21020); setSubVoice sends it, so it stays
     * empty until that reply arrives.
     */
    private String mDeviceMac = "";
    private boolean btStatus = false;//设备蓝牙开关状态

    /**
     * Fires the volume, channel, mute and battery requests at once; results come back later, so
     * the getters return defaults (0, null, "") until then. Field initializers, mHandler included,
     * run before this body, so the handler is ready when the helpers receive it.
     */
    public DeviceParam(Device device) {
        mDevice = device;
        getVoice();
        getChannel();
        getMute();
        /** 获取设备电池电量 */
        getBatteryCapacity();
    }

    /**
     * Requests only the channel; getChannel uses the sub IP when the device has a sub UDN.
     */
    public DeviceParam(Device device, boolean isSub) {
        mDevice = device;
        getChannel();
    }

    private void getVoice() {
        new Thread() {
            @Override
            public void run() {
                int volume = mPC.getVoice(mDevice);
                // Only a positive volume is stored and broadcast; a result of 0 or below leaves
                // mVolume and listeners untouched.
                if (volume > 0) {
                    mVolume = volume;
                    Intent intent = new Intent(
                            UPDATE_DEVICE_PARAM_ACTION);
                    mContext.sendBroadcast(intent);
                }
            }
        }.start();
    }

    public void subScribeEvent() {
        new Thread() {
            @Override
            public void run() {
                // Runs the blocking UPnP subscription off the caller's thread.
                subScribeEvent(mDevice);
            }
        }.start();
    }

    public void unsubScribeEvent() {
        new Thread() {
            @Override
            public void run() {
                unSubScribeEvent(mDevice);
            }
        }.start();
    }

    public void setVoice(final int voice) {
        // A call made while an adjustment is active is dropped, not queued.
        if (mIsAjustParam) {
            return;
        }
        setAjustParam(true);
        new Thread() {
            @Override
            public void run() {
                boolean result = mPC.setVoice(mDevice, voice);
                if (result) {
                    mVolume = voice;
                    // A successful set also unmutes the cache; since mMute was "1",
                    // updateMute("0") broadcasts, so listeners get two broadcasts in this case.
                    if (getMuteStatus()) {
                        updateMute("0");
                    }
                    Intent intent = new Intent(
                            UPDATE_DEVICE_PARAM_ACTION);
                    mContext.sendBroadcast(intent);
                }
                // Cleared whether or not the set succeeded.
                mIsAjustParam = false;
            }
        }.start();
    }

    public void getMute() {
        new Thread() {
            @Override
            public void run() {
                String mute = mPC.getMute(mDevice);
                // A null reply keeps the previous mMute, yet the broadcast below is still sent.
                if (mute != null) {
                    mMute = mute;
                } else {
                    Log.e(TAG, mDevice.getFriendlyName() + " getMute fail!");
                }
                Intent intent = new Intent(
                        UPDATE_DEVICE_PARAM_ACTION);
                mContext.sendBroadcast(intent);
            }
        }.start();
    }

    public boolean getMuteStatus() {
        // Only the exact string "1" counts as muted; null or any other text reads as unmuted.
        return (mMute != null && mMute.equals("1")) ? true : false;
    }

    public void updateMute(String temp) {
        Log.i(TAG, "updateMute:" + temp);
        Log.i(TAG, "updateMute:before " + mMute);
        // Broadcasts only when the value changes, for example "0" to "1" or null to "0"; the same
        // value is stored without notice.
        if (mMute != null && mMute.equals(temp)) {
            mMute = temp;
        } else {
            mMute = temp;
            Intent intent = new Intent(UPDATE_DEVICE_PARAM_ACTION);
            mContext.sendBroadcast(intent);

        }

    }

    public void setMute(final String mute) {
        new Thread() {
            @Override
            public void run() {
                boolean result = mPC.setMute(mDevice, mute);
                // The cache and listeners change only on success; after a failed set, mMute keeps
                // its old value without notice.
                if (result) {
                    mMute = mute;
                    Intent intent = new Intent(
                            UPDATE_DEVICE_PARAM_ACTION);
                    mContext.sendBroadcast(intent);
                }
            }
        }.start();
    }

    public void getCurrentAudioPlayWirelessChannel() {
        new Thread() {
            @Override
            public void run() {
                Log.e(TAG, "mDevice:" + mDevice.getFriendlyName()
                        + "getCurrentAudioWirelessChannel");
                String channel = mPC
                        .getCurrentAudioWirelessChannel(mDevice);
                if (channel != null) {
                    // Matching ignores case; any other channel string leaves switchMode unchanged
                    // but is still broadcast below.
                    if (channel.equalsIgnoreCase("BT")) {
                        switchMode = 1;
                    } else if (channel.equalsIgnoreCase("WIFI")) {
                        switchMode = 0;
                    } else if (channel.equalsIgnoreCase("AUX")) {
                        switchMode = 2;
                    }
                    Log.e(TAG, "mDevice:" + mDevice.getFriendlyName() + "channel:" + channel);
                    // Uses its own action and carries the raw channel string plus the device UDN,
                    // unlike UPDATE_DEVICE_PARAM_ACTION.
                    Intent intent = new Intent(
                            "ACTION_AUDIO_WIRELESSCHANNEL");
                    intent.putExtra(
                            "INTENT_AUDIO_WIRELESSCHANNEL",
                            channel);
                    intent.putExtra("deviceUdn", mDevice.getUDN());
                    mContext.sendBroadcast(intent);
                } else {
                    Log.e(TAG, mDevice.getFriendlyName()
                            + " getCurrentAudioWirelessChannel fail!");
                }
            }
        }.start();
    }

    public int getVolume() {
        return mVolume;
    }

    public void updateVolume(int temp) {
        // Stores the value without broadcasting, unlike updateVolumeSubScripte.
        mVolume = temp;
        Log.i(TAG, "updateVolume:" + mVolume);
    }

    public void updateVolumeSubScripte(int volume) {
        Log.i(TAG, "updateVolumeSubScripte:" + volume);
        Log.i(TAG, "updateVolumeSubScripte: before " + mVolume);
        // Notifies only on change: a cached 40 with an event value of 40 stays silent, while 40 to
        // 45 broadcasts.
        if (mVolume != volume) {
            mVolume = volume;
            Intent intent = new Intent(
                    UPDATE_DEVICE_PARAM_ACTION);
            mContext.sendBroadcast(intent);
        } else {
            mVolume = volume;
        }
    }

    public boolean isAjustParam() {
        return mIsAjustParam;
    }

    public void setAjustParam(boolean ajustParam) {
        mIsAjustParam = ajustParam;
        // Fallback reset: if nothing clears the flag, the timer clears it after 600 ms so volume
        // controls do not stay locked.
        if (ajustParam) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mIsAjustParam) {
                        mIsAjustParam = false;
                    }
                }
            }, 600);
        }
    }

    public void updateParam() {
        // Devices with a sub UDN are skipped entirely; only main devices refresh here.
        if (mDevice.getUDNSub() != null) {
            return;
        }
        HashMap<String, RenderController> CPs = RenderUtils
                .getPlayDevicesState();
        // The controller map is keyed by UDN; without an entry, the sync-state query is skipped
        // but the rest still refreshes. Volume is not re-read here.
        RenderController rc = CPs.get(mDevice.getUDN());
        if (rc != null) {
            rc.getSyncState();
        }
        getMute();
        getBatteryCapacity();
        getChannel();
        Log.e("updateParam", "getBtStatus>>>ipAddress: " + mDevice.getDeviceIPAddress());
        getBtStatus();
    }

    public void adjustVolume(boolean add) {
        if (mIsAjustParam) {
            return;
        }
        setAjustParam(true);
        int temp = 0;
        if (add) {
            // Each press moves 7 and clamps to 0..100: from 95, 95 + 7 = 102 becomes 100; from 5,
            // 5 - 7 = -2 becomes 0.
            temp = mVolume + VOLUME_INTERVAL - 3;
            if (temp > 100) {
                temp = 100;
            }
        } else {
            temp = mVolume - VOLUME_INTERVAL + 3;
            if (temp < 0) {
                temp = 0;
            }
        }
        // Copied into a final local so the anonymous thread can capture it.
        final int value = temp;
        new Thread() {
            @Override
            public void run() {
                boolean result = mPC.setVoice(mDevice, value);
                if (result) {
                    mVolume = value;
                    if (getMuteStatus()) {
                        updateMute("0");
                    }
                    Intent intent = new Intent(
                            UPDATE_DEVICE_PARAM_ACTION);
                    mContext.sendBroadcast(intent);
                }
                mIsAjustParam = false;
            }
        }.start();
    }

    private void getChannel() {
        ChannelOpt opt;
        try {
            opt = new ChannelOpt(mContext, mHandler);
            // A sub device is queried at its sub IP, a main device at its own IP.
            if (mDevice.getUDNSub() != null) {
                opt.getChannel(mDevice.getDeviceIPAddressSub());
            } else {
                opt.getChannel(mDevice.getDeviceIPAddress());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getBtStatus() {
        Log.e("DeviceParam", "getBtStatus>>>ipAddress: " + mDevice.getDeviceIPAddress());
        BtAudioOpt mBtAudioOpt;
        try {
            mBtAudioOpt = new BtAudioOpt(mContext, mHandler);
            // Only main devices query Bluetooth; for a sub device nothing is sent and btStatus
            // keeps its last value.
            if (mDevice.getUDNSub() == null) {
                mBtAudioOpt.getDevices(mDevice.getDeviceIPAddress());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSubVoice(String ip, final int value) {
        if (mIsAjustParam) {
            return;
        }
        setAjustParam(true);

        DevicesSync opt = new DevicesSync(mContext, mHandler);
        try {

            // Targets the sub device by the MAC learned from device info. mVolume is set before
            // any reply, and no thread clears mIsAjustParam here, so only the 600 ms timer
            // re-enables adjustments.
            opt.SetSlaveDeviceVolByMac(ip, value, mDeviceMac);
            mVolume = value;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSubMute(String ip, final String temp) {
        VolumeOpt opt = new VolumeOpt(mContext, mHandler);
        try {

            // temp must be numeric text: Integer.valueOf throws NumberFormatException, which this
            // catch does not take. mMute is then stored without a broadcast.
            opt.setSlaveMute(ip, mDevice.getDeviceIPAddressSub(), Integer.valueOf(temp));
            mMute = temp;

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public Device getDevice() {
        return mDevice;
    }

    public int getTrack() {
        return mTrack;
    }

    public int setTrack(int mTrack) {
        // Stores the value without broadcasting and returns it; updateTrack is the variant that
        // notifies.
        this.mTrack = mTrack;
        return mTrack;
    }

    public void updateTrack(int track) {
        this.mTrack = track;
        Log.i(TAG, "updateTrack:" + mTrack);
        Intent intent = new Intent(
                UPDATE_DEVICE_PARAM_ACTION);
        mContext.sendBroadcast(intent);
    }

    /**
     * Takes the replies posted by the HTTP helpers built in this class, and each case updates one
     * group of cached fields. The no-argument Handler binds to the Looper of the thread that
     * creates this object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 21000:
                    int channel = bundle.getInt("channel");
                    // Values of 3 or more are ignored, so mTrack keeps its previous value.
                    if (channel < 3) {
                        mTrack = channel;
                    }
                    break;
                case 21059:
                    // Only forwards a refresh broadcast; no fields change.
                    Intent intent2 = new Intent(UPDATE_DEVICE_PARAM_ACTION);
                    mContext.sendBroadcast(intent2);
                    break;
                case 21020:
                    // Expects a DeviceInfoEntity under "deviceInfo"; the fields set here back
                    // getBatteryPercent, getDeviceName, getDeviceSsid and getDeviceMac.
                    DeviceInfoEntity deviceInfo = (DeviceInfoEntity) msg.getData().getSerializable(
                            "deviceInfo");
                    mBatteryPercent = deviceInfo.getBattery_percent();
                    mBatteryPercent = deviceInfo.getBattery_percent();
                    // The device reports battery in tenths, which is scaled to a percentage: a
                    // reported 7 becomes "70". A missing or non-numeric value is dropped, so no
                    // battery is shown.
                    try {
                        mBatteryPercent = String.valueOf(Integer.valueOf(mBatteryPercent) * 10);
                    } catch (NumberFormatException e) {
                        mBatteryPercent = null;
                    }
                    mDeviceName = deviceInfo.getDeviceName();
                    mDeviceSsid = deviceInfo.getSsid();
                    mDeviceMac = deviceInfo.getMAC();
                    Intent intent = new Intent(UPDATE_DEVICE_PARAM_ACTION);
                    mContext.sendBroadcast(intent);
                    break;
                case 21032:
                    Log.e(TAG, "MSG_GET_DEVICES_CONNECT_MODE_SUCC");
                    // Falls back to 0 when the bundle has no "switchmode" key; no broadcast
                    // follows.
                    int mode = bundle.getInt("switchmode", 0);
                    Log.e(TAG, "mode:" + mode);
                    switchMode = mode;//0(default)：wifi；1：bluetooth
                    break;
                case 21033:
                    Log.e(TAG, "MSG_GET_DEVICES_CONNECT_MODE_FAIL");
                    break;

                case 21114:
                    Log.e(TAG, "MSG_GET_BT_DEVICE_LIST_SUCC");
                    int btState = bundle.getInt("state");
                    // Only state 1 means Bluetooth on; any other value, or a missing key (getInt
                    // gives 0), means off.
                    if (btState == 1) {
                        btStatus = true;
                    } else {
                        btStatus = false;
                    }

                    break;
                case 21115:
                    Log.e(TAG, "MSG_GET_BT_DEVICE_LIST_FAIL");
                    // A failed query is recorded as off.
                    btStatus = false;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 获取设备电池电量
     */
    private void getBatteryCapacity() {
        // Always queries the main IP address; the reply fills the fields in handler case 21020.
        DevicesInfo dvInfo = new DevicesInfo(mContext, mHandler);
        try {

            dvInfo.getDevicesInfo(mDevice.getDeviceIPAddress());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getBatteryPercent() {
        return mBatteryPercent;
    }

    public void setBatteryPercent(String battery_percent) {
        mBatteryPercent = battery_percent;
    }

    private void getSubDeviceInfo() {
        DevicesInfo dvInfo = new DevicesInfo(mContext, mHandler);
        try {
            // Sends the same main-IP device-info request as getBatteryCapacity.
            dvInfo.getDevicesInfo(mDevice.getDeviceIPAddress());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public String getDeviceSsid() {
        return mDeviceSsid;
    }

    public void setDeviceSsid(String mSsid) {
        this.mDeviceSsid = mSsid;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public void setDeviceMac(String mDeviceMac) {
        this.mDeviceMac = mDeviceMac;
    }

    private boolean subScribeEvent(Device device) {
        boolean result = false;

        // Only the AVTransport service is subscribed; a device without it returns false.
        Service service = device
                .getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null)
            return result;

        ControlPoint controlpoint = WifiAudioAplication.getInstance()
                .getControlPoint();
        // On success, the SID is recorded against this device's UDN so events can be mapped back.
        // The return value then becomes addSid's result, so a failed record reports false although
        // the subscription was made.
        result = controlpoint.subscribe(service);

        LogUtils.logDlnaWch("DeviceParam", "subscribe result:" + result);

        if (result) {
            String sid = service.getSID();
            result = RenderUtils.addSid(mDevice.getUDN(), sid);
            LogUtils.logDlnaWch("DeviceParam", "addSid result:" + result);
            // Registers this object's listener on the application-wide ControlPoint.
            WifiAudioAplication.getInstance().getControlPoint()
                    .addEventListener(mEventListener);
        }
        return result;
    }

    private boolean unSubScribeEvent(Device device) {

        boolean result = false;

        Service service = device
                .getService("urn:schemas-upnp-org:service:AVTransport:1");

        if (service == null)
            return result;

        ControlPoint controlpoint = WifiAudioAplication.getInstance()
                .getControlPoint();

        result = controlpoint.unsubscribe(service);
        LogUtils.logDlnaWch("DeviceParam", "unSubScribeEvent result:" + result);

        // The listener is removed whatever the unsubscribe result.
        WifiAudioAplication.getInstance().getControlPoint()
                .removeEventListener(mEventListener);

        // On failure, the SID is cleared locally so the service no longer carries it.
        if (result == false) {
            service.clearSID();
        }

        return result;
    }

    private EventListener mEventListener = new EventListener() {

        @Override
        public void eventNotifyReceived(String sevName, long seq,
                                        String varName, String value) {
            LogUtils.logDlnaWch("mEventListener", "uuid::" + sevName);
            // Logs every known SID for each device before the lookup.
            Iterator<Map.Entry<String, ArrayList<String>>> iter = RenderUtils.mSidMap
                    .entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ArrayList<String>> entry = iter.next();
                ArrayList<String> arraylist = entry.getValue();
                for (String tem : arraylist) {
                    LogUtils.logDlnaWch("mEventListener", "sid::" + tem);
                }
            }

            // sevName is looked up as a SID. When it maps to a UDN, the volume is parsed only for
            // logging; mVolume is not updated here.
            String udn = RenderUtils.getUdnBySid(sevName);
            if (!StringUtil.isEmpty(udn)) {
                LogUtils.logDlnaWch("mEventListener", "" + parseVolume(value));
            } else {
                LogUtils.logDlnaWch("mEventListener", "uuid null");
            }
        }
    };

    private int parseVolume(String value) {
        DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
        try {
            // Doctype declarations are rejected when the parser supports this feature; otherwise
            // parsing goes on with the defaults.
            dfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        try {
            DocumentBuilder builder = dfactory.newDocumentBuilder();
            InputStream is = new ByteArrayInputStream(value.getBytes("UTF-8"));
            Document doc = builder.parse(is);
            // Finds InstanceID val="0" and takes its first child named Volume: <InstanceID
            // val="0"><Volume val="35"/></InstanceID> gives 35. Returns -1 when nothing matches or
            // a caught parse, encoding or number error occurs.
            NodeList nodes = doc.getElementsByTagName("InstanceID");
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                Node attribute = node.getAttributes().getNamedItem("val");
                String value2 = attribute.getNodeValue();
                if (value2.equals("0")) {
                    NodeList instanceIDNodes = node.getChildNodes();
                    for (int j = 0; j < instanceIDNodes.getLength(); j++) {
                        Node instanceIDNod = instanceIDNodes.item(j);
                        if (instanceIDNod.getNodeName().equals("Volume")) {
                            attribute = instanceIDNod.getAttributes()
                                    .getNamedItem("val");
                            value2 = attribute.getNodeValue();
                            return Integer.parseInt(value2);
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取设备模式状态,0（default):WIFI;1:BLUETOOTH)
     */
    public int getSwitchMode() {
        // Besides 0 and 1, getCurrentAudioPlayWirelessChannel stores 2 for AUX.
        return switchMode;
    }

    /**
     * 获取设备蓝牙开关状态
     */
    public boolean getDeviceBtStatus() {
        // True only after a Bluetooth query from a main device reported state 1.
        return btStatus;
    }
}
