/*
 * Runs XiamiSongDetail against a local XiamiStandIn started once for the class, and collects on
 * the main looper every Message its handler receives. reply() waits for the next one and takes it,
 * so each request in a test is followed by one reply() in order.
 */
package com.quavidex.wifiaudio.xiami.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.XiamiStandIn;

@RunWith(RobolectricTestRunner.class)
public class XiamiRequestsTest {
    private static XiamiStandIn server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a Message once dispatch returns, so a copy is kept instead of
            // the original.
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = new XiamiStandIn().begin();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private Message reply() throws InterruptedException {
        // Waits at most 500 × 10 ms, draining the main looper each time; if nothing came,
        // remove(0) throws.
        for (int i = 0; i < 500 && messages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return messages.remove(0);
    }

    @Test
    public void anUnknownSongIsAFailure() throws Exception {
        new XiamiSongDetail(context, handler).requestSongs(999);
        assertEquals(20088, reply().what);
    }
}
