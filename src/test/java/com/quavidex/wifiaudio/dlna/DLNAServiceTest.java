package com.quavidex.wifiaudio.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.quavidex.wifiaudio.WifiAudioAplication;

import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DLNAServiceTest {

    private final SpeakerStandIn kitchen = new SpeakerStandIn("Kitchen", "127.0.0.11");
    private final SpeakerStandIn bedroom = new SpeakerStandIn("Bedroom", "127.0.0.12");
    private ServiceController<DLNAService> service;

    @Before
    public void setUp() throws Exception {
        System.setProperty("upnp.ssdp.address", "127.0.0.11,127.0.0.12");
        kitchen.start();
        bedroom.start();
    }

    @After
    public void tearDown() {
        // The test builds service, so tearDown assumes it is set.
        service.destroy();
        kitchen.stop();
        bedroom.stop();
    }

    @Test
    public void findsTheSpeakersAndForgetsThemWhenWifiDrops() throws Exception {
        service = Robolectric.buildService(DLNAService.class, new Intent().putExtra("launch", "app")).create().startCommand(0, 1);
        List<String> found = waitForDevices(2);
        assertTrue(found.contains("Kitchen 127.0.0.11"));
        assertTrue(found.contains("Bedroom 127.0.0.12"));

        wifi(NetworkInfo.State.DISCONNECTED);
        // This is checked right after one looper idle, so the list must be emptied on the main
        // thread while the broadcast is handled.
        assertEquals(0, DLNAContainer.getDevices().size());

        wifi(NetworkInfo.State.CONNECTED);
        assertEquals(2, waitForDevices(2).size());
    }

    private void wifi(NetworkInfo.State state) {
        // A wifi NetworkInfo whose detailed state follows the given state, marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        // Sent through the application and then idled, so receivers registered with it get the
        // change before the caller asserts.
        WifiAudioAplication.getInstance().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> waitForDevices(int count) throws InterruptedException {
        List<String> found = new ArrayList<String>();
        // Up to 100 × 100 ms = 10 s. found is rebuilt from the container each round, so it
        // reflects removals too. It may hold fewer than count entries when time runs out.
        for (int i = 0; i < 100 && found.size() < count; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            found.clear();
            for (Device d : DLNAContainer.getDevices()) {
                found.add(d.getFriendlyName() + " " + d.getDeviceIPAddress());
            }
        }
        return found;
    }
}
