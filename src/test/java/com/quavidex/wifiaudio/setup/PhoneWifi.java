/*
 * Fakes the phone's Wi-Fi and connectivity state on Robolectric's shadows for the setup tests, and
 * holds static helpers shared by them. network() collects scan results, join() sets the connection
 * info and DHCP gateway and then reports CONNECTED through state(), and joinEnabled() lets the
 * app's own enable call move the phone. The static helpers wait by sleeping real time and then
 * draining the main looper, so work from background threads can land before queued tasks run. They
 * also find screens the app started and search for speakers over DLNA.
 */
package com.quavidex.wifiaudio.setup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.quavidex.wifiaudio.AppHost;
import com.quavidex.wifiaudio.DeviceUdpServer;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.SearchAudioActivity;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.DLNAService;

import org.cybergarage.upnp.Device;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** The phone's Wi-Fi radio for the setup tests: the networks in reach, and joining one. */
class PhoneWifi {
    final Application app = RuntimeEnvironment.getApplication();
    final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * The whole list is handed to the shadow on each add, so scan results always hold every
     * network added so far.
     */
    private final List<ScanResult> inReach = new ArrayList<ScanResult>();

    PhoneWifi network(String ssid, String capabilities, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // The last byte is the network's one-based position in hex, so the second network added
        // ends in 02.
        r.BSSID = String.format("02:00:00:00:00:%02x", inReach.size() + 1);
        r.capabilities = capabilities;
        r.level = level;
        inReach.add(r);
        shadowOf(wifi).setScanResults(inReach);
        return this;
    }

    /** On the network: the phone's address is this machine's, the gateway the router's (or the speaker's AP). */
    void join(String ssid, String gateway) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The phone's own address is always loopback, whatever network it joins.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        byte[] g = InetAddress.getByName(gateway).getAddress();
        // DhcpInfo.gateway packs the first octet into the lowest byte, so loopback gives 127 | 1
        // << 24 = 0x0100007F.
        dhcp.gateway = (g[0] & 0xff) | (g[1] & 0xff) << 8 | (g[2] & 0xff) << 16 | (g[3] & 0xff) << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Besides the shadow state, this sends the network-state broadcast that the app's
        // receivers react to.
        state(NetworkInfo.State.CONNECTED);
    }

    /** The radio joins the network the phone last enabled, if it is another, in reach, and the password is right. */
    boolean joinEnabled(java.util.Map<String, String> passwords, String gateway) throws Exception {
        android.util.Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
        // False when the app has not enabled any network yet.
        if (last == null) {
            return false;
        }
        android.net.wifi.WifiConfiguration conf = shadowOf(wifi).getWifiConfiguration(last.first);
        // WifiConfiguration stores SSID and key in quotes; both are stripped before being compared
        // with the plain names and keys.
        String ssid = conf.SSID.replace("\"", "");
        String key = conf.preSharedKey == null ? "" : conf.preSharedKey.replace("\"", "");
        // Refuses a move to the network the phone is already on, and a wrong key; a network
        // missing from the map gives null, which never equals the key.
        if (ssid.equals(wifi.getConnectionInfo().getSSID().replace("\"", "")) || !key.equals(passwords.get(ssid))) {
            return false;
        }
        join(ssid, gateway);
        return true;
    }

    static void idle() throws InterruptedException {
        // Each call sleeps 5 × 50 ms of real time and drains the main looper after each sleep,
        // about 250 ms in all.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Stops the app's announcement server and waits until its port is free for the next one. */
    static void stopAnnouncements() throws InterruptedException {
        DeviceUdpServer.getInstance(null).stopUdpServer();
        // Tries binding UDP port 5354 up to 50 times, 100 ms apart; the first success closes the
        // socket and returns, and after about five seconds it gives up without error.
        for (int i = 0; i < 50; i++) {
            try (java.net.DatagramSocket free = new java.net.DatagramSocket(5354)) {
                return;
            } catch (java.net.SocketException e) {
                Thread.sleep(100);
            }
        }
    }

    /** From the start: the launcher, then its "add a speaker" button. */
    static SearchAudioActivity addSpeaker(AppHost host) throws Exception {
        // Runs first so the launcher about to start can bind the announcement port.
        stopAnnouncements();
        Activity search = host.launch();
        host.follow(search);
        search.findViewById(R.id.tv_config).performClick();
        // The second follow is expected to be the add-speaker screen that tv_config opened.
        return (SearchAudioActivity) host.follow(search);
    }

    /** The next screen the activity opened of that class, waiting for it a while. */
    static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Every started intent is drained; those of other classes are dropped, so a later call
            // can't find them.
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(screen.getName())) {
                    return next;
                }
            }
            idle();
        }
        // Thrown after 100 rounds, about 25 seconds, without a match.
        throw new AssertionError(screen.getSimpleName() + " was not opened");
    }

    /** Whether the device search lists the speaker ("name address"), waiting for it a while. */
    static boolean listed(String speaker, String speakerIp) throws InterruptedException {
        // Set before the DLNA service is created, so its search uses the speaker's address.
        System.setProperty("upnp.ssdp.address", speakerIp);
        ServiceController<DLNAService> search = Robolectric.buildService(DLNAService.class).create().startCommand(0, 1);
        List<String> found = new ArrayList<String>();
        // The list is rebuilt each round from the devices found so far, and the loop ends as soon
        // as the wanted entry shows up.
        for (int i = 0; i < 100 && !found.contains(speaker); i++) {
            idle();
            found.clear();
            for (Device d : DLNAContainer.getDevices()) {
                found.add(d.getFriendlyName() + " " + d.getDeviceIPAddress());
            }
        }
        // The service is destroyed and the shared container cleared, so the next search starts
        // empty.
        search.destroy();
        DLNAContainer.getInstance().clear();
        return found.contains(speaker);
    }

    void state(NetworkInfo.State state) {
        // When not connected, the connection info is replaced by one with an unknown SSID, as
        // Android reports when off a network.
        if (state != NetworkInfo.State.CONNECTED) {
            WifiInfo none = ShadowWifiInfo.newInstance();
            shadowOf(none).setSSID("<unknown ssid>");
            shadowOf(wifi).setConnectionInfo(none);
        }
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        // Receivers of the app learn of the change only through this broadcast; setting the
        // shadows alone would not notify them.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }
}
