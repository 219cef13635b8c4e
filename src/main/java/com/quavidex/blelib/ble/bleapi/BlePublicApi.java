/*
 * Runs BLE scanning and GATT connections for several devices at once, with every map keyed by
 * device address. connect opens a GATT and marks the address CONNECTING. gattCallback then reports
 * CONNECTED, runs service discovery and asks the subclass's getCommunication whether a channel is
 * ready; the device ends at COMMUNICATED or CONNECT_FAIL, and every step goes through
 * setConnectState. Outgoing frames wait in a queue per address and are written one at a time, with
 * each onCharacteristicWrite starting the next. Notifications and successful reads go to
 * prasedata. The per-address maps are read and changed under the service instance's monitor, which
 * the synchronized methods and the callback blocks share.
 */
package com.quavidex.blelib.ble.bleapi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.util.Log;

import com.quavidex.blelib.ble.blesdk.callback.BleScanCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The BLE service of the app: scans, connects GATT, keeps one connection state per device,
 * writes and reads characteristics and hands what the device sends to the subclass.
 * State changes are broadcast as ACTION_BLUETHOOTH_STATE_CHANGE and ACTION_DEVICE_CONNECT_STATUS.
 */
public abstract class BlePublicApi extends Service {
    private static final String TAG = "BlePublicApi";

    public static final String ACTION_BLUETHOOTH_STATE_CHANGE = "ACTION_BLUETHOOTH_STATE_CHANGE";
    public static final String EXTRA_BLUETHOOTH_STATE_CHANGE = "EXTRA_BLUETHOOTH_STATE_CHANGE";
    /**
     * Carries one STATE_ value in EXTRA_DEVICE_CONNECT_STATUS and the address in
     * EXTRA_DEVICE_ADDRESS; it is sent only from setConnectState, and only while
     * needConnectStatusBroadcast is true.
     */
    public static final String ACTION_DEVICE_CONNECT_STATUS = "ACTION_DEVICE_CONNECT_STATUS";
    public static final String EXTRA_DEVICE_CONNECT_STATUS = "EXTRA_DEVICE_CONNECT_STATUS";
    public static final String EXTRA_DEVICE_ADDRESS = "EXTRA_DEVICE_ADDRESS";

    // Bluetooth adapter state
    public static final int BLE_STATE_ON = 0;
    public static final int BLE_STATE_OFF = 1;

    // device connect state
    public static final int STATE_DISCONNECTED = 0;
    /**
     * Each address holds exactly one of these values at a time in stateMap; the code here never
     * ORs them together.
     */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_CONNECT_FAIL = 4;
    public static final int STATE_COMMUNICATED = 8;

    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it asks the remote device to send notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Null when there is no Bluetooth manager; getBleAdapterState then reports BLE_STATE_OFF, so
     * connect and scanning refuse to run.
     */
    private BluetoothAdapter mAdapter;
    /**
     * Passed as the autoConnect flag of connectGatt, so a change only affects later connect calls.
     */
    private boolean needAutoReConnect = false;
    private boolean needConnectStatusBroadcast = true;
    /**
     * Presence of an address here means a GATT was opened and not yet dropped; writeData, readData
     * and notification setup all need this entry.
     */
    private final Map<String, BluetoothGatt> gattMap = new HashMap<String, BluetoothGatt>();
    private final Map<String, Integer> stateMap = new HashMap<String, Integer>();
    /**
     * Frames still to send, first in first out; writeBusy is true while one frame is in flight and
     * the queue is consumed by writeNext.
     */
    private final Map<String, LinkedList<byte[]>> writeQueues = new HashMap<String, LinkedList<byte[]>>();
    /**
     * Holds only the characteristic from the latest writeData call, so every frame still queued
     * for that address is written to it.
     */
    private final Map<String, BluetoothGattCharacteristic> writeTargets =
            new HashMap<String, BluetoothGattCharacteristic>();
    private final Map<String, Boolean> writeBusy = new HashMap<String, Boolean>();
    /**
     * Non-null exactly while a scan started here is running; stopScan uses it as that flag.
     */
    private BleScanCallback mScanCallback;

    /**
     * Called before each connect, on disconnect and on link loss, so the subclass's channel state
     * never outlives the GATT it belonged to.
     */
    public abstract void commucateInit(String macAddr);

    public abstract void commucateInitAall();

    /**
     * Called from onServicesDiscovered after a successful discovery: true moves the device to
     * STATE_COMMUNICATED and triggers sendCmdAfterConnected, false sets STATE_CONNECT_FAIL.
     */
    public abstract boolean getCommunication(String macAddr);

    public abstract boolean isCommunicte(String macAddr);

    public abstract void sendCmdAfterConnected(String macAddr);

    /**
     * Receives both notified values and values from successful reads, unchanged.
     */
    public abstract void prasedata(String macAddr, byte[] data);

    public abstract void writeDataCallback(String macAddr, byte[] data);

    /**
     * Receives every write whose status is not GATT_SUCCESS, together with that status.
     */
    public abstract void reliableWriteDataCallback(String macAddr, byte[] data, int status);

    @Override
    public void onCreate() {
        super.onCreate();
        mAdapter = BleUtils.getAdapter(this);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stateReceiver);
        stopScan();
        // Closes each GATT without disconnect or setConnectState, so teardown sends no
        // ACTION_DEVICE_CONNECT_STATUS.
        for (BluetoothGatt gatt : gattMap.values()) {
            gatt.close();
        }
        gattMap.clear();
        commucateInitAall();
        super.onDestroy();
    }

    public void setNeedAutoReConnect(boolean need) {
        needAutoReConnect = need;
    }

    public void setNeedConnectStatusBroadcast(boolean need) {
        needConnectStatusBroadcast = need;
    }

    /**
     * 0 when Bluetooth is on, 1 otherwise.
     */
    public int getBleAdapterState() {
        return (mAdapter != null && mAdapter.isEnabled()) ? BLE_STATE_ON : BLE_STATE_OFF;
    }

    /**
     * Turns Bluetooth on; ACTION_BLUETHOOTH_STATE_CHANGE follows once it is on.
     */
    public boolean openBle() {
        // True at once when already on; otherwise the result of enable() only says the request was
        // accepted, and stateReceiver reports the real change later.
        return mAdapter != null && (mAdapter.isEnabled() || mAdapter.enable());
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as ERROR and is ignored, as are the TURNING_ON and TURNING_OFF
            // steps.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                if (state == BluetoothAdapter.STATE_OFF) {
                    // Iterates over a copy because disconnect removes entries from gattMap;
                    // walking the live key set would throw ConcurrentModificationException.
                    for (String mac : new ArrayList<String>(gattMap.keySet())) {
                        disconnect(mac);
                    }
                }
                Intent i = new Intent(ACTION_BLUETHOOTH_STATE_CHANGE);
                i.putExtra(EXTRA_BLUETHOOTH_STATE_CHANGE,
                        state == BluetoothAdapter.STATE_ON ? BLE_STATE_ON : BLE_STATE_OFF);
                sendBroadcast(i);
            }
        }
    };

    /**
     * Scans for devices advertising one of the services. 0 when the scan started, -1 otherwise.
     */
    public int startScanFilterByService(BleScanCallback bleScanCallback, UUID[] services) {
        if (getBleAdapterState() != BLE_STATE_ON) {
            return -1;
        }
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            return -1;
        }
        // One filter per UUID, and services must not be null; an empty array gives an empty filter
        // list, which the platform treats as no filtering at all.
        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        for (UUID uuid : services) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        // Every scan uses the same scanCallback object, so any earlier scan is stopped before the
        // new one starts.
        stopScan();
        mScanCallback = bleScanCallback;
        scanner.startScan(filters, new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        return 0;
    }

    public boolean stopScan() {
        // False when no scan was started through startScanFilterByService.
        if (mScanCallback == null) {
            return false;
        }
        mScanCallback = null;
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        return true;
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Reads the field once, so a stopScan that runs between the check and the call cannot
            // leave a null to call into.
            BleScanCallback callback = mScanCallback;
            if (callback != null) {
                callback.onLeScan(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            }
        }
    };

    public synchronized boolean connect(String macAddr) {
        // checkBluetoothAddress needs colon-separated upper-case hex: "00:11:22:AA:BB:CC" passes,
        // while "00:11:22:aa:bb:cc" makes connect return false.
        if (getBleAdapterState() != BLE_STATE_ON || !BluetoothAdapter.checkBluetoothAddress(macAddr)) {
            return false;
        }
        // Any earlier GATT for this address is closed first, so each device has at most one open
        // GATT.
        BluetoothGatt old = gattMap.remove(macAddr);
        if (old != null) {
            old.close();
        }
        commucateInit(macAddr);
        BluetoothDevice device = mAdapter.getRemoteDevice(macAddr);
        // CONNECTING is set before connectGatt so a later DISCONNECTED event can tell a failed
        // attempt from a dropped link.
        setConnectState(macAddr, STATE_CONNECTING);
        BluetoothGatt gatt = device.connectGatt(this, needAutoReConnect, gattCallback);
        if (gatt == null) {
            setConnectState(macAddr, STATE_CONNECT_FAIL);
            return false;
        }
        gattMap.put(macAddr, gatt);
        return true;
    }

    public synchronized void disconnect(String macAddr) {
        // The entry is removed first; the state is then set directly here, and only when a GATT
        // existed, so disconnecting an unknown address sends no broadcast.
        BluetoothGatt gatt = gattMap.remove(macAddr);
        commucateInit(macAddr);
        writeQueues.remove(macAddr);
        writeBusy.remove(macAddr);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            setConnectState(macAddr, STATE_DISCONNECTED);
        }
    }

    public int getConnectState(String macAddr) {
        Integer state = stateMap.get(macAddr);
        // An address never seen reads as STATE_DISCONNECTED.
        return state == null ? STATE_DISCONNECTED : state;
    }

    private void setConnectState(String macAddr, int state) {
        // stateMap is updated even while broadcasts are switched off, so getConnectState stays
        // current.
        stateMap.put(macAddr, state);
        if (needConnectStatusBroadcast) {
            Intent intent = new Intent(ACTION_DEVICE_CONNECT_STATUS);
            intent.putExtra(EXTRA_DEVICE_CONNECT_STATUS, state);
            intent.putExtra(EXTRA_DEVICE_ADDRESS, macAddr);
            sendBroadcast(intent);
        }
    }

    /**
     * Returns any characteristic, not only writable ones; it is null when the address has no GATT
     * or the service is not found, for example before onServicesDiscovered.
     */
    public BluetoothGattCharacteristic getWriteCharateristic(String macAddr, UUID service, UUID characteristic) {
        BluetoothGatt gatt = gattMap.get(macAddr);
        if (gatt == null) {
            return null;
        }
        BluetoothGattService gattService = gatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    /**
     * Asks the device to notify changes of the characteristic.
     */
    public boolean setCharateristicNotification(String macAddr, UUID service, UUID characteristic) {
        BluetoothGatt gatt = gattMap.get(macAddr);
        BluetoothGattCharacteristic chr = getWriteCharateristic(macAddr, service, characteristic);
        // Enabling locally only makes the platform deliver notifications; the descriptor write
        // below is what tells the device to send them.
        if (gatt == null || chr == null || !gatt.setCharacteristicNotification(chr, true)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = chr.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }
        // True without any remote write when the characteristic has no configuration descriptor;
        // otherwise the result only says the descriptor write was queued.
        return true;
    }

    /**
     * Queues the frames for the characteristic; each is written once the one before it is done.
     */
    public boolean writeData(String macAddr, BluetoothGattCharacteristic characteristic, ArrayList<byte[]> data) {
        if (characteristic == null || data == null || gattMap.get(macAddr) == null) {
            return false;
        }
        synchronized (this) {
            LinkedList<byte[]> queue = writeQueues.get(macAddr);
            if (queue == null) {
                queue = new LinkedList<byte[]>();
                writeQueues.put(macAddr, queue);
            }
            queue.addAll(data);
            writeTargets.put(macAddr, characteristic);
        }
        // Called outside the lock; it does nothing while a frame is in flight, and
        // onCharacteristicWrite then carries on with the queue.
        writeNext(macAddr);
        return true;
    }

    /**
     * Example: writeData with three frames writes the first and marks the address busy; each
     * onCharacteristicWrite clears busy and calls this again, and after the third the queue is
     * empty and it returns.
     */
    private void writeNext(String macAddr) {
        BluetoothGatt gatt;
        BluetoothGattCharacteristic characteristic;
        byte[] frame;
        synchronized (this) {
            LinkedList<byte[]> queue = writeQueues.get(macAddr);
            gatt = gattMap.get(macAddr);
            characteristic = writeTargets.get(macAddr);
            if (gatt == null || queue == null || queue.isEmpty() || Boolean.TRUE.equals(writeBusy.get(macAddr))) {
                return;
            }
            frame = queue.poll();
            // Busy is set before the lock is released, so a concurrent call sees it and does not
            // start a second write while one is outstanding.
            writeBusy.put(macAddr, true);
        }
        characteristic.setValue(frame);
        // When the write cannot be started, busy is cleared and the rest of the queue is
        // discarded; the subclass gets no write callback for it.
        if (!gatt.writeCharacteristic(characteristic)) {
            Log.e(TAG, "writeCharacteristic failed: " + macAddr);
            synchronized (this) {
                writeBusy.put(macAddr, false);
                writeQueues.remove(macAddr);
            }
        }
    }

    public boolean readData(String macAddr, BluetoothGattCharacteristic characteristic) {
        BluetoothGatt gatt = gattMap.get(macAddr);
        // The value arrives later through onCharacteristicRead and prasedata, and only when the
        // read succeeds.
        return gatt != null && characteristic != null && gatt.readCharacteristic(characteristic);
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String mac = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                setConnectState(mac, STATE_CONNECTED);
                // When discovery cannot start, the state becomes CONNECT_FAIL but the GATT stays
                // in gattMap until disconnect or link loss.
                if (!gatt.discoverServices()) {
                    setConnectState(mac, STATE_CONNECT_FAIL);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Read before any cleanup: CONNECTING here means the link never came up, giving
                // CONNECT_FAIL; CONNECTED or COMMUNICATED means a dropped link, giving
                // DISCONNECTED.
                boolean connecting = getConnectState(mac) == STATE_CONNECTING;
                commucateInit(mac);
                // Locks the outer service, the same monitor the synchronized methods use.
                synchronized (BlePublicApi.this) {
                    gattMap.remove(mac);
                    writeQueues.remove(mac);
                    writeBusy.remove(mac);
                }
                // The entry is already gone from gattMap, so this is the only place that closes
                // this GATT.
                gatt.close();
                setConnectState(mac, connecting ? STATE_CONNECT_FAIL : STATE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String mac = gatt.getDevice().getAddress();
            // Both a successful discovery and a usable subclass channel are needed to reach
            // COMMUNICATED.
            if (status == BluetoothGatt.GATT_SUCCESS && getCommunication(mac)) {
                setConnectState(mac, STATE_COMMUNICATED);
                sendCmdAfterConnected(mac);
            } else {
                setConnectState(mac, STATE_CONNECT_FAIL);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            prasedata(gatt.getDevice().getAddress(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                prasedata(gatt.getDevice().getAddress(), characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String mac = gatt.getDevice().getAddress();
            synchronized (BlePublicApi.this) {
                // Busy is cleared before the callbacks run, so a writeData made inside them can
                // start the next frame; writeNext below then finds the address busy and returns.
                writeBusy.put(mac, false);
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                writeDataCallback(mac, characteristic.getValue());
            } else {
                reliableWriteDataCallback(mac, characteristic.getValue(), status);
            }
            // Runs after failed writes too, so one failed frame does not stop the frames behind
            // it.
            writeNext(mac);
        }
    };
}
