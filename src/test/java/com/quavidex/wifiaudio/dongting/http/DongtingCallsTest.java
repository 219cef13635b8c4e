package com.quavidex.wifiaudio.dongting.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavidex.wifiaudio.base.DtingRankListInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.DongtingStandIn;

@RunWith(RobolectricTestRunner.class)
public class DongtingCallsTest {
    private static DongtingStandIn server;
    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DongtingStandIn().begin();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private Message reply() throws InterruptedException {
        for (int i = 0; i < 500 && messages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return messages.remove(0);
    }

    @Test
    public void rankListReturnsTheCharts() throws Exception {
        new DtingRankList(null, handler).requestList();
        Message msg = reply();
        assertEquals(20077, msg.what);
        List<DtingRankListInfo.Rank> ranks = (List<DtingRankListInfo.Rank>) msg.getData().getSerializable("list");
        assertEquals("New songs", ranks.get(0).getTitle());
        assertEquals(2, ranks.size());
    }
}
