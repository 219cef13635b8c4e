package com.quavidex.wifiaudio.bleconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.quavidex.blelib.ble.bleapi.BlePublicApi;
import com.quavidex.blelib.ble.bleapi.BleUtils;
import com.quavidex.blelib.ble.blesdk.callback.BleScanCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.SetupSpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class BleConfigTest {
    private final SetupSpeakerStandIn study = new SetupSpeakerStandIn("Study", "127.0.0.72", "127.0.0.73",
            Collections.singletonMap("Home", "secret123"));
    private final SetupSpeakerStandIn hall = new SetupSpeakerStandIn("Hall", "127.0.0.74", "127.0.0.75",
            Collections.singletonMap("Home", "secret123"));
    private final List<CrcBean> answers = new ArrayList<CrcBean>();
    private BleApiConfig ble;
    private boolean noisy;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BleUtils.getAdapter(app);
        shadowOf(adapter).setEnabled(true);
        advertise(adapter, "00:11:22:33:44:01", study);
        advertise(adapter, "00:11:22:33:44:02", hall);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add((CrcBean) intent.getSerializableExtra("EXTRAC_CONFIG"));
            }
        }, new IntentFilter("ACTION_CONFIG"));
        ble = Robolectric.buildService(BleApiConfig.class).create().get();
    }

    @After
    public void tearDown() {
        study.stop();
        hall.stop();
    }

    /** The radio: the speaker advertises, and a GATT connection to it reaches the stand-in. */
    private void advertise(BluetoothAdapter adapter, String mac, final SetupSpeakerStandIn speaker) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(speaker.name);
        final BluetoothGattService service = speaker.gattService();
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt g = shadowOf(gatt);
            g.addDiscoverableService(service);
            g.allowCharacteristicNotification(service.getCharacteristic(SetupSpeakerStandIn.CONFIG_CHARACTERISTIC));
            final BluetoothGattCallback link = speaker.link(g.getGattCallback());
            g.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    link.onConnectionStateChange(gatt, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    link.onServicesDiscovered(gatt, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic chr, int status) {
                    if (noisy) {
                        byte[] v = chr.getValue();
                        v[v.length - 1]++;
                    }
                    link.onCharacteristicWrite(gatt, chr, status);
                }
            });
            new Handler(Looper.getMainLooper()).post(gatt::connect);
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(speaker.advertisement()), -45, 0));
    }

    private String connectToFirstFound() throws Exception {
        final List<String> found = new ArrayList<String>();
        assertEquals(0, ble.startScanFilterByService(new BleScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                found.add(device.getName() + " " + device.getAddress());
            }
        }));
        assertEquals(2, found.size());
        assertTrue(found.contains("Study 00:11:22:33:44:01"));
        ble.stopScan();
        assertTrue(ble.connect("00:11:22:33:44:01"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BlePublicApi.STATE_COMMUNICATED, ble.getConnectState("00:11:22:33:44:01"));
        assertTrue(ble.isCommunicte("00:11:22:33:44:01"));
        return "00:11:22:33:44:01";
    }

    @Test
    public void sendsTheNetworkAndPasswordToTheSpeaker() throws Exception {
        String mac = connectToFirstFound();
        assertEquals(ProtocolConfig.CMD_SEND_SUCCESS, ble.mProtocol.setSsid(mac, "Home"));
        assertEquals(ProtocolConfig.CMD_SEND_SUCCESS, ble.mProtocol.setPwd(mac, "secret123"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", study.getSsid());
        assertEquals("secret123", study.getPassword());
        assertEquals(2, answers.size());
        assertEquals(0x11, answers.get(0).getSsidOrPwd());
        assertEquals(0x21, answers.get(0).getIsSussessed());
        assertEquals(0x12, answers.get(1).getSsidOrPwd());
        assertEquals(0x22, answers.get(1).getIsSussessed());
        assertTrue(study.isJoined());
    }

    @Test
    public void aLongSsidGoesInTwoFramesAndABadChecksumIsRefused() throws Exception {
        String mac = connectToFirstFound();
        ble.mProtocol.setSsid(mac, "Upstairs Guest Network");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertEquals(0x21, answers.get(0).getIsSussessed());

        noisy = true;
        ble.mProtocol.setPwd(mac, "secret123");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answers.size());
        assertEquals(0x12, answers.get(1).getSsidOrPwd());
        assertEquals(0, answers.get(1).getIsSussessed());
        assertEquals(null, study.getSsid());
    }
}
