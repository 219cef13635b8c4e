package com.quavidex.wifiaudio.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.AppHost;
import com.quavidex.wifiaudio.activity.ConfigWifiActivity;
import com.quavidex.wifiaudio.activity.DialogActivity;
import com.quavidex.wifiaudio.activity.DirectConnectActivity;
import com.quavidex.wifiaudio.activity.SearchAudioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.SetupSpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DirectConnectTest {
    /**
     * Network name to expected key; the setup network's empty key matches a null preSharedKey,
     * which joinEnabled reads as "".
     */
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final SetupSpeakerStandIn speaker;
    private final AppHost host = new AppHost();
    /**
     * The setup network is added first, with no security flags and the stronger signal; Home is a
     * WPA2 network.
     */
    private final PhoneWifi phone = new PhoneWifi().network("Study-Setup", "[ESS]", -20)
            .network("Home", "[WPA2-PSK-CCMP][ESS]", -40);

    public DirectConnectTest() {
        passwords.put("Home", "secret123");
        passwords.put("Study-Setup", "");
        speaker = new SetupSpeakerStandIn("Study", "127.0.0.70", "127.0.0.71", passwords);
    }

    @Before
    public void setUp() throws Exception {
        speaker.start();
        // Every test starts with the phone on Home, with the loopback address as the router
        // gateway.
        phone.join("Home", "127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        // The announcement server goes first so its UDP port is free before the next test's
        // launcher starts one.
        PhoneWifi.stopAnnouncements();
        host.stop();
        speaker.stop();
    }

    /** From the add-speaker screen: the phone joins the speaker's own network, then picks Home for it. */
    private ConfigWifiActivity onTheSpeakersNetwork() throws Exception {
        SearchAudioActivity add = PhoneWifi.addSpeaker(host);
        // Tapping the direct option makes the search screen start DirectConnectActivity; started()
        // collects that intent so the screen can be built here.
        add.findViewById(R.id.tv_direct).performClick();
        DirectConnectActivity direct = Robolectric.buildActivity(DirectConnectActivity.class,
                PhoneWifi.started(add, DirectConnectActivity.class)).setup().get();
        ListView aps = ((PullToRefreshListView) direct.findViewById(R.id.lv_wifilist)).getRefreshableView();
        // Polls up to 100 idle rounds of about 250 ms each until the background scan fills the
        // adapter; the assertion then fails if it never did.
        for (int i = 0; i < 100 && aps.getAdapter().getCount() == 0; i++) {
            PhoneWifi.idle();
        }
        assertEquals(2, aps.getAdapter().getCount());
        // Row 0 is expected to be the setup network, since the config screen later shows
        // Study-Setup as the joined name.
        aps.performItemClick(null, 0, 0);
        // Polls until the app has enabled a network whose key joinEnabled accepts; that call then
        // moves the phone onto the speaker's network, with the speaker's address as gateway.
        for (int i = 0; i < 100 && !phone.joinEnabled(passwords, "127.0.0.70"); i++) {
            PhoneWifi.idle();
        }
        // Advances the main looper clock by one second so delayed posts from the direct-connect
        // screen run and it opens the config screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ConfigWifiActivity config = Robolectric.buildActivity(ConfigWifiActivity.class,
                PhoneWifi.started(direct, ConfigWifiActivity.class)).setup().get();
        // The config screen must learn the speaker's setup address through the intent and show the
        // network the phone is on now.
        assertEquals("127.0.0.70", config.getIntent().getStringExtra("bundle_direct_ip"));
        assertEquals("Study-Setup", ((TextView) config.findViewById(R.id.tv_wifiname)).getText().toString());
        return config;
    }

    private void choose(ConfigWifiActivity config, String ssid, String password) throws Exception {
        ListView networks = ((PullToRefreshListView) config.findViewById(R.id.lv_wifilist)).getRefreshableView();
        // Position 1 is the network the caller expects; the dialog title is checked against the
        // format string filled with that ssid.
        networks.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(config.getString(R.string.Please_enter_a_password, ssid),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText(password);
        dialog.findViewById(R.id.tv_done).performClick();
        for (int i = 0; i < 40 && speaker.getSsid() == null; i++) {
            PhoneWifi.idle();
        }
    }

    @Test
    public void addsASpeakerThroughItsOwnNetwork() throws Exception {
        ConfigWifiActivity config = onTheSpeakersNetwork();
        choose(config, "Home", "secret123");
        assertEquals("Home", speaker.getSsid());
        assertEquals("secret123", speaker.getPassword());
        // After sending, the app is expected to re-enable Home; joinEnabled moves the phone back
        // with the router gateway, which lets the app report success.
        for (int i = 0; i < 100 && !phone.joinEnabled(passwords, "127.0.0.1"); i++) {
            PhoneWifi.idle();
        }
        Intent done = PhoneWifi.started(config, DialogActivity.class);
        assertEquals("success", done.getStringExtra("type"));
        // The success dialog carries the speaker's address on Home, not its setup address.
        assertEquals("127.0.0.71", done.getStringExtra("ipaddress"));
        assertTrue(config.isFinishing());
        // The DLNA search must find the speaker by its friendly name and new address.
        assertTrue(PhoneWifi.listed("Study 127.0.0.71", "127.0.0.71"));
    }

    @Test
    public void anEmptyPasswordIsSentAsPwdAndTheSpeakerRefusesIt() throws Exception {
        ConfigWifiActivity config = onTheSpeakersNetwork();
        choose(config, "Home", "");
        // One more idle round lets the failure toast be posted before it is read.
        PhoneWifi.idle();
        assertEquals("pwd", speaker.getPassword());
        assertEquals(config.getString(R.string.fail_in_send), ShadowToast.getTextOfLatestToast());
    }
}
