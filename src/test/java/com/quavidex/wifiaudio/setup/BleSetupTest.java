package com.quavidex.wifiaudio.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.blelib.ble.bleapi.BleUtils;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.AppHost;
import com.quavidex.wifiaudio.activity.BleConnectActivity;
import com.quavidex.wifiaudio.activity.ConfigBleActivity;
import com.quavidex.wifiaudio.activity.DialogActivity;
import com.quavidex.wifiaudio.activity.OpenBleActivity;
import com.quavidex.wifiaudio.activity.SearchAudioActivity;
import com.quavidex.wifiaudio.bleconfig.BleApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import standin.SetupSpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class BleSetupTest {
    private final SetupSpeakerStandIn study = new SetupSpeakerStandIn("Study", "127.0.0.72", "127.0.0.73",
            Collections.singletonMap("Home", "secret123"));
    private final SetupSpeakerStandIn hall = new SetupSpeakerStandIn("Hall", "127.0.0.74", "127.0.0.75",
            Collections.singletonMap("Home", "secret123"));
    private final AppHost host = new AppHost();
    private final PhoneWifi phone = new PhoneWifi();
    private BluetoothAdapter adapter;
    private boolean noisy;

    @Before
    public void setUp() throws Exception {
        // Scan and connect permissions are granted before the adapter and scanner are used.
        shadowOf(phone.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BleUtils.getAdapter(phone.app);
        advertise("00:11:22:33:44:01", study);
        advertise("00:11:22:33:44:02", hall);
        // The service is created here and its binder is registered, so a bindService call for
        // BleApiConfig from the activities connects to this instance.
        BleApiConfig service = Robolectric.buildService(BleApiConfig.class).create().get();
        shadowOf(phone.app).setComponentNameAndServiceForBindService(
                new ComponentName(phone.app, BleApiConfig.class), service.onBind(null));
        // A strong Home network (-40) is visible and joined, and it is the one the network list
        // offers.
        phone.network("Home", "[WPA2-PSK-CCMP][ESS]", -40).join("Home", "127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        // Announcements are static, so they are stopped here rather than left for the next test.
        PhoneWifi.stopAnnouncements();
        host.stop();
        study.stop();
        hall.stop();
    }

    /** The radio: the speaker advertises, and a GATT connection to it reaches the stand-in. */
    private void advertise(String mac, final SetupSpeakerStandIn speaker) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // The name is set so scan rows and later intents carry it.
        shadowOf(device).setName(speaker.name);
        final BluetoothGattService service = speaker.gattService();
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt g = shadowOf(gatt);
            g.addDiscoverableService(service);
            g.allowCharacteristicNotification(service.getCharacteristic(SetupSpeakerStandIn.CONFIG_CHARACTERISTIC));
            // link wraps the app's own callback. Only the three events overridden below pass
            // through to it.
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
                        chr.getValue()[chr.getValue().length - 1]++;
                    }
                    link.onCharacteristicWrite(gatt, chr, status);
                }
            });
            // connect is posted, not called inside the interceptor, so it runs at the next
            // main-looper idle.
            new Handler(Looper.getMainLooper()).post(gatt::connect);
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(speaker.advertisement()), -45, 0));
    }

    /** From the add-speaker screen: Bluetooth on, scan, pick Study, then the network screen for it. */
    private ConfigBleActivity connectToStudy() throws Exception {
        // Row 0 is picked further down, so either speaker may be the one configured; the name
        // check allows both.
        SearchAudioActivity add = PhoneWifi.addSpeaker(host);
        add.findViewById(R.id.tv_ble).performClick();
        BleConnectActivity scan = Robolectric.buildActivity(BleConnectActivity.class,
                PhoneWifi.started(add, BleConnectActivity.class)).setup().get();
        // The scan screen asks for a result. The request runs in a real OpenBleActivity, and its
        // result code is fed back.
        Intent ask = shadowOf(scan).getNextStartedActivityForResult().intent;
        OpenBleActivity open = Robolectric.buildActivity(OpenBleActivity.class, ask).setup().get();
        open.findViewById(R.id.tv_open).performClick();
        shadowOf(scan).receiveResult(ask, shadowOf(open).getResultCode(), null);
        assertTrue(adapter.isEnabled());
        // The on-state broadcast is sent by hand after the adapter is enabled, and idling delivers
        // it before the list is read.
        phone.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        PhoneWifi.idle();
        ListView list = ((PullToRefreshListView) scan.findViewById(R.id.lv_wifilist)).getRefreshableView();
        // Both advertised speakers are listed.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        PhoneWifi.idle();
        Intent configure = PhoneWifi.started(scan, ConfigBleActivity.class);
        String name = configure.getStringExtra("INTENT_BLE_NAME");
        assertTrue(name.equals("Study") || name.equals("Hall"));
        return Robolectric.buildActivity(ConfigBleActivity.class, configure).setup().get();
    }

    private void sendNetwork(ConfigBleActivity config, String password) throws Exception {
        ListView networks = ((PullToRefreshListView) config.findViewById(R.id.lv_wifilist)).getRefreshableView();
        // Only Home is offered. Clicking it opens the password dialog, read as the latest dialog
        // shown.
        assertEquals(1, networks.getAdapter().getCount());
        networks.performItemClick(null, 0, 0);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText(password);
        dialog.findViewById(R.id.tv_done).performClick();
        PhoneWifi.idle();
    }

    @Test
    public void addsASpeakerOverBluetooth() throws Exception {
        ConfigBleActivity config = connectToStudy();
        // The speaker picked is resolved by the name the intent carries.
        SetupSpeakerStandIn chosen = config.getIntent().getStringExtra("INTENT_BLE_NAME").equals("Study") ? study : hall;
        assertEquals(chosen.name, ((TextView) config.findViewById(R.id.tv_wifiname)).getText().toString());
        sendNetwork(config, "secret123");
        assertEquals("Home", chosen.getSsid());
        assertEquals("secret123", chosen.getPassword());
        Intent done = PhoneWifi.started(config, DialogActivity.class);
        assertEquals("success", done.getStringExtra("type"));
        // The address reported is the chosen speaker's second address.
        assertEquals(chosen == study ? "127.0.0.73" : "127.0.0.75", done.getStringExtra("ipaddress"));
        assertTrue(config.isFinishing());
    }

    @Test
    public void aFrameWithABadChecksumFailsTheSetup() throws Exception {
        ConfigBleActivity config = connectToStudy();
        // Set after connecting, so only the writes that send the network are altered.
        noisy = true;
        sendNetwork(config, "secret123");
        // Advances 20 s of looper time so delayed failure handling runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(config.getString(R.string.config_ble_ssid_pwd_fail), ShadowToast.getTextOfLatestToast());
        // Neither speaker stored a network.
        assertEquals(null, study.getSsid());
        assertEquals(null, hall.getSsid());
    }
}
