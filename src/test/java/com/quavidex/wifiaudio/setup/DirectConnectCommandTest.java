package com.quavidex.wifiaudio.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavidex.wifiaudio.http.DirectConnect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.SetupSpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DirectConnectCommandTest {
    private final SetupSpeakerStandIn speaker = new SetupSpeakerStandIn("Study", "127.0.0.70", "127.0.0.71",
            Collections.singletonMap("Home", "secret123"));
    private final List<Integer> replies = new ArrayList<Integer>();
    private final DirectConnect dc = new DirectConnect(new PhoneWifi().app, new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(msg.what);
        }
    });

    @After
    public void tearDown() {
        speaker.stop();
    }

    private void send(String password) throws Exception {
        speaker.start();
        dc.connectAp("127.0.0.70", "Home", 3, 2, password);
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            PhoneWifi.idle();
        }
    }

    @Test
    public void theSpeakerTakesTheNetworkOnItsAccessPointAndJoins() throws Exception {
        send("secret123");
        assertEquals("Home", speaker.getSsid());
        assertEquals("secret123", speaker.getPassword());
        assertEquals(Collections.singletonList(21063), replies);
        assertTrue(PhoneWifi.devices("127.0.0.71").contains("Study 127.0.0.71"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        send("pwd");
        assertEquals(Collections.singletonList(21064), replies);
        assertEquals("pwd", speaker.getPassword());
    }
}
