package com.quavidex.wifiaudio.qingting.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.entity.QtingCategoriesEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.QingtingStandIn;

/** The token rule the Qingting screens rest on: no token gives 22002, a token request 22000 or 22001. */
@RunWith(RobolectricTestRunner.class)
public class QtingRequestsTest {

    private QingtingStandIn qingting;
    private final List<Message> replies = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = new Message();
            copy.copyFrom(msg);
            replies.add(copy);
        }
    };

    @After
    public void tearDown() {
        qingting.stop();
    }

    private Message next() throws InterruptedException {
        int seen = replies.size();
        for (int i = 0; i < 200 && replies.size() == seen; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies.get(seen);
    }

    @Test
    public void categoriesNeedATokenWhichTheClientGets() throws Exception {
        qingting = QingtingStandIn.start();
        WifiAudioAplication app = WifiAudioAplication.getInstance();

        QtingCategory.getInstance(app, handler).getQTCategories();
        assertEquals(22002, next().what);

        Authorization.getInstance(app, handler).getToken();
        assertEquals(22000, next().what);

        QtingCategory.getInstance(app, handler).getQTCategories();
        Message categories = next();
        assertEquals(20000, categories.what);
        List<QtingCategoriesEntity> list = (List<QtingCategoriesEntity>) categories.getData().getSerializable("list");
        assertEquals("Music", list.get(0).getName());
    }

    @Test
    public void aRefusedClientGetsNoToken() throws Exception {
        qingting = QingtingStandIn.start("another-client", "another-secret");
        Authorization.getInstance(WifiAudioAplication.getInstance(), handler).getToken();
        assertEquals(22001, next().what);
    }
}
