package com.quavidex.wifiaudio.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.AppHost;
import com.quavidex.wifiaudio.activity.DialogActivity;
import com.quavidex.wifiaudio.activity.SearchAudioActivity;
import com.quavidex.wifiaudio.activity.WifiConActivity;
import com.quavidex.wifiaudio.utils.Constants;
import com.seltalin.omnicfg.ConfigDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import standin.SetupSpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class OneKeySetupTest {
    private final SetupSpeakerStandIn speaker = new SetupSpeakerStandIn("Study", "127.0.0.70", "127.0.0.71",
            Collections.singletonMap("Home", "secret123"));
    private final AppHost host = new AppHost();
    private final PhoneWifi phone = new PhoneWifi().network("Home", "[WPA2-PSK-CCMP][ESS]", -40);

    @Before
    public void setUp() {
        System.setProperty("omnicfg.sender.interface", "lo");
        speaker.listenForProbes(phone.app);
    }

    @After
    public void tearDown() throws Exception {
        PhoneWifi.stopAnnouncements();
        host.stop();
        speaker.stop();
    }

    /** The password screen: type the password and send it; the speaker hears it and joins. */
    private void configure(Intent intent) throws Exception {
        ConfigDialogActivity config = Robolectric.buildActivity(ConfigDialogActivity.class, intent).setup().get();
        assertEquals("Home", ((TextView) config.findViewById(R.id.wifi_name)).getText().toString());
        ((EditText) config.findViewById(R.id.wifiDialogPsw)).setText("secret123");
        config.findViewById(R.id.tv_pwd_done).performClick();
        Intent done = PhoneWifi.started(config, DialogActivity.class);
        assertEquals("Home", speaker.getSsid());
        assertEquals("secret123", speaker.getPassword());
        assertEquals("success", done.getStringExtra("type"));
        assertEquals("127.0.0.71", done.getStringExtra("ipaddress"));
        // The app saves the sent password in its preferences under the network name as key; "" is
        // the default when nothing was stored.
        assertEquals("secret123", phone.app.getSharedPreferences(Constants.SHARE_NAME, 0).getString("Home", ""));
        // The config screen is finished before the DLNA search starts.
        config.finish();

        assertTrue(PhoneWifi.listed("Study 127.0.0.71", "127.0.0.71"));
    }

    @Test
    public void addsASpeakerWithOneKeySetup() throws Exception {
        phone.join("Home", "127.0.0.1");
        SearchAudioActivity add = PhoneWifi.addSpeaker(host);
        // Needed here because addSpeaker has already launched once; the second launch's effect is
        // what tv_config then acts on.
        host.launch(); // the launcher is created a second time
        add.findViewById(R.id.tv_config).performClick();
        configure(PhoneWifi.started(add, ConfigDialogActivity.class));
    }

    @Test
    public void joinsThePhoneToTheNetworkFirst() throws Exception {
        phone.join("Home", "127.0.0.1");
        SearchAudioActivity add = PhoneWifi.addSpeaker(host);
        // Dropping Wi-Fi after the add screen is open makes tv_config start the network picker for
        // a result instead of the password screen.
        phone.state(NetworkInfo.State.DISCONNECTED);
        add.findViewById(R.id.tv_config).performClick();
        // The picker's intent is kept, because the result is later delivered against this same
        // request.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        WifiConActivity networks = Robolectric.buildActivity(WifiConActivity.class, pick).setup().get();
        ListView list = ((PullToRefreshListView) networks.findViewById(R.id.ptr_list)).getRefreshableView();
        // Polls up to 100 idle rounds until the picker's list has its scan results.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            PhoneWifi.idle();
        }
        // The row view is built from the adapter directly so that its connect button can be
        // clicked.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Home", ((TextView) row.findViewById(R.id.tv_wifi_name)).getText().toString());
        row.findViewById(R.id.tv_wifi_connect).performClick();
        DialogActivity password = Robolectric.buildActivity(DialogActivity.class,
                PhoneWifi.started(networks, DialogActivity.class)).setup().get();
        ((EditText) password.findViewById(R.id.wifiDialogPsw)).setText("secret123");
        password.findViewById(R.id.tv_pwd_done).performClick();
        PhoneWifi.idle();
        // Succeeds only if the app enabled Home with secret123; it then reconnects the phone with
        // the router gateway.
        assertTrue(phone.joinEnabled(Collections.singletonMap("Home", "secret123"), "127.0.0.1"));
        // Six seconds of looper time let the picker's delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(networks.isFinishing());
        // The picker must return result code 3, which is handed back to the add screen with no
        // data so it goes on to the password screen.
        assertEquals(3, shadowOf(networks).getResultCode());
        shadowOf(add).receiveResult(pick, 3, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        configure(PhoneWifi.started(add, ConfigDialogActivity.class));
    }
}
