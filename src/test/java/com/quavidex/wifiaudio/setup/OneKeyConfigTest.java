package com.quavidex.wifiaudio.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.quavidex.wifiaudio.DeviceUdpServer;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.DLNAService;
import com.seltalin.omnicfgprivatelib.contants.OmniSetting;
import com.seltalin.omnicfgprivatelib.interfaces.IWifiSenderCallback;
import com.seltalin.omnicfgprivatelib.utils.OmniCfgSender;

import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.SetupSpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class OneKeyConfigTest {
    private final SetupSpeakerStandIn speaker = new SetupSpeakerStandIn("Study", "127.0.0.70", "127.0.0.71",
            Collections.singletonMap("Home", "secret123"));
    private ServiceController<DLNAService> search;

    @After
    public void tearDown() {
        DeviceUdpServer.getInstance(null).stopUdpServer();
        speaker.stop();
        if (search != null) {
            search.destroy();
        }
        DLNAContainer.getInstance().clear();
    }

    @Test
    public void theSpeakerHearsTheNetworkAndPasswordAndJoins() throws Exception {
        System.setProperty("omnicfg.sender.interface", "lo");
        System.setProperty("upnp.ssdp.address", "127.0.0.71");
        PhoneWifi phone = new PhoneWifi().network("Home", "[WPA2-PSK-CCMP][ESS]", -40);
        phone.join("Home", "127.0.0.1");
        WifiAudioAplication.getInstance().startUdpServer();
        final List<String> announced = new ArrayList<String>();
        phone.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getStringExtra("deviceIP"));
            }
        }, new IntentFilter("com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP"));
        speaker.listenForProbes(phone.app);

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        OmniSetting.setDeviceMode(3);
        OmniSetting.setSelectedSolution(1);
        OmniCfgSender sender = new OmniCfgSender(screen, (IWifiSenderCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{IWifiSenderCallback.class}, (p, m, a) -> null));
        sender.startThread();
        sender.oneKeyConfiguration("Home", "secret123");
        for (int i = 0; i < 100 && announced.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        sender.stopProbing(false);
        sender.stopThread();
        sender.unRegister(screen);
        assertEquals("Home", speaker.getSsid());
        assertEquals("secret123", speaker.getPassword());
        assertEquals(Collections.singletonList("127.0.0.71"), announced);

        search = Robolectric.buildService(DLNAService.class).create().startCommand(0, 1);
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            for (Device d : DLNAContainer.getDevices()) {
                found.add(d.getFriendlyName() + " " + d.getDeviceIPAddress());
            }
        }
        assertTrue(found.contains("Study 127.0.0.71"));
    }
}
