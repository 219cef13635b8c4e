/*
 * Keeps the process-wide lists of UPnP devices found: media servers in one list, every other
 * device type in the speaker list, each kept free of duplicate UDNs. Both lists are static and
 * guarded by the class lock, and reads hand out copies. Only changes to the speaker list reach
 * onChange, which calls the one registered listener and sends a broadcast with the UDN, whether
 * the device was removed and whether it is a media renderer. A UDN set through setSyncDevice is
 * refused by addDevice until clearSyncDevice.
 */
package com.quavidex.wifiaudio.dlna;

import android.content.Intent;

import com.quavidex.wifiaudio.WifiAudioAplication;

import org.cybergarage.upnp.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索到的音箱；每次增删都通知监听者并发出 "com.quavidex.wifiaudio.deviceUpdate" 广播
 */
public class DLNAContainer {

    public static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String MEDIA_SERVER = "urn:schemas-upnp-org:device:MediaServer:1";

    private static final DLNAContainer mContainer = new DLNAContainer();
    private static final List<Device> mDevices = new ArrayList<Device>();
    /** The media servers found: the search hands them in with the speakers, they are kept apart. */
    private static final List<Device> mServerDevices = new ArrayList<Device>();

    /** The speaker being joined to a group: it is not listed again until the grouping ends. */
    private String mSyncDeviceUDN;
    private DeviceChangeListener mDeviceChangeListener;

    private DLNAContainer() {
    }

    public static DLNAContainer getInstance() {
        return mContainer;
    }

    /** A copy, so callers can walk it while the search thread adds devices. */
    public static synchronized List<Device> getDevices() {
        return new ArrayList<Device>(mDevices);
    }

    public static synchronized List<Device> getServerDevices() {
        return new ArrayList<Device>(mServerDevices);
    }

    public void addDevice(Device device) {
        synchronized (DLNAContainer.class) {
            if (MEDIA_SERVER.equals(device.getDeviceType())) {
                for (Device dv : mServerDevices) {
                    if (dv.getUDN().equals(device.getUDN())) {
                        return;
                    }
                }
                mServerDevices.add(device);
                return;
            }
            // Checked only for non-server devices; while mSyncDeviceUDN is null nothing matches,
            // since equals(null) is false.
            if (device.getUDN().equals(mSyncDeviceUDN)) {
                return;
            }
            for (Device dv : mDevices) {
                if (dv.getUDN().equals(device.getUDN())) {
                    return;
                }
            }
            mDevices.add(device);
        }
        // Runs outside the lock, so the listener and broadcast do not hold the class monitor; a
        // duplicate or a server device has already returned and sends nothing.
        onChange(device, false);
    }

    public void removeDevice(Device device) {
        boolean removed;
        synchronized (DLNAContainer.class) {
            // List.remove matches by equals and reports whether anything went, so removing an
            // unlisted device sends no notice.
            removed = mDevices.remove(device);
        }
        if (removed) {
            onChange(device, true);
        }
    }

    public void deleteDevice(String udn) {
        // Walks a copy, so removeDevice can change the list mid-loop; every entry with that UDN is
        // removed.
        for (Device dv : getDevices()) {
            if (dv.getUDN().equals(udn)) {
                removeDevice(dv);
            }
        }
    }

    public void clear() {
        synchronized (DLNAContainer.class) {
            mServerDevices.clear();
        }
        // Server devices are dropped without notice, while each speaker goes through removeDevice
        // so its removal is broadcast.
        for (Device dv : getDevices()) {
            removeDevice(dv);
        }
    }

    public void setSyncDevice(String udn) {
        mSyncDeviceUDN = udn;
    }

    public void clearSyncDevice() {
        mSyncDeviceUDN = null;
    }

    public void setDeviceChangeListener(DeviceChangeListener listener) {
        mDeviceChangeListener = listener;
    }

    private void onChange(Device device, boolean removed) {
        if (mDeviceChangeListener != null) {
            mDeviceChangeListener.onDeviceChange(device);
        }
        Intent intent = new Intent("com.quavidex.wifiaudio.deviceUpdate");
        intent.putExtra("deviceUdn", device.getUDN());
        intent.putExtra("removed", removed);
        intent.putExtra("render", MEDIA_RENDERER.equals(device.getDeviceType()));
        WifiAudioAplication.getInstance().sendBroadcast(intent);
    }

    public interface DeviceChangeListener {
        void onDeviceChange(Device device);
    }
}
