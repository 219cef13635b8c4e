package com.quavidex.wifiaudio.http;

import static com.quavidex.wifiaudio.activity.BtDevicesActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;

import android.os.Handler;
import android.os.Message;

import com.quavidex.wifiaudio.WifiAudioAplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LightCtrlTest {

    private final SpeakerStandIn speaker = new SpeakerStandIn("Kitchen", "127.0.0.17");

    @After
    public void tearDown() {
        speaker.stop();
    }

    @Test
    public void setsTheSpeakersLightAndReportsARefusal() throws Exception {
        speaker.start();
        final List<Integer> replies = new ArrayList<Integer>();
        // The handler only records what codes; waitFor holds the test until each reply arrives.
        LightCtrl light = new LightCtrl(WifiAudioAplication.getInstance(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        });
        light.setSingleLight("127.0.0.17", 1, 60, 255, 128, 0);
        waitFor(() -> replies.size() == 1);
        assertArrayEquals(new int[]{1, 60, 255, 128, 0}, speaker.light);

        light.setSingleLight("127.0.0.17", 1, 160, 255, 128, 0);
        waitFor(() -> replies.size() == 2);
        // The first call got 21120 and the refused second got 21121.
        assertArrayEquals(new Object[]{21120, 21121}, replies.toArray());
        assertArrayEquals(new int[]{1, 60, 255, 128, 0}, speaker.light);
    }
}
