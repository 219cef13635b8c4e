package com.quavidex.wifiaudio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.DLNAService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import standin.MediaServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    private final MediaServerStandIn server = new MediaServerStandIn("127.0.0.80", "Home NAS");
    private ServiceController<DLNAService> service;

    @Before
    public void setUp() throws Exception {
        System.setProperty("upnp.ssdp.address", "127.0.0.80");
        server.start();
        service = Robolectric.buildService(DLNAService.class, new Intent().putExtra("launch", "app")).create().startCommand(0, 1);
        for (int i = 0; i < 100 && DLNAContainer.getServerDevices().isEmpty(); i++) {
            Thread.sleep(100);
        }
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
        DLNAContainer.getInstance().clear();
    }

    @Test
    public void browsesTheServersFoldersAndPlaysASong() throws Exception {
        MediaServerActivity servers = Robolectric.buildActivity(MediaServerActivity.class).setup().get();
        ListView list = servers.getListView();
        assertEquals("Home NAS", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(servers).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());

        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, open).setup().get();
        ListView lv = content.getListView();
        assertEquals(List.of("Music", "Podcasts"), rows(lv, 2));
        lv.getAdapter().getView(0, null, lv).performClick();
        assertEquals(List.of("Pop", "Jazz"), rows(lv, 2));
        lv.getAdapter().getView(0, null, lv).performClick();
        assertEquals(List.of("Blue Sky", "Night Train"), rows(lv, 2));
        assertEquals(List.of("0", "1", "11"), server.browsed);

        lv.getAdapter().getView(1, null, lv).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.quavidex.wifiaudio.play", play.getAction());
        assertEquals(1, play.getIntExtra("listIndex", -1));
        assertEquals(server.resUrl("112"), ((ArrayList<MusicInfo>) play.getSerializableExtra("musicInfoList")).get(1).cloudUrl);

        content.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Pop", "Jazz"), rows(lv, 2));
        assertEquals(3, server.browsed.size());
    }

    /** Waits for the loader thread, then reads the first titles the list shows. */
    private static List<String> rows(ListView lv, int count) throws InterruptedException {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            out.clear();
            for (int j = 0; j < Math.min(count, lv.getAdapter().getCount()); j++) {
                TextView title = (TextView) lv.getAdapter().getView(j, null, lv).findViewById(R.id.title);
                if (title == null) {
                    title = (TextView) lv.getAdapter().getView(j, null, lv).findViewById(R.id.tv_title);
                }
                out.add(title.getText().toString());
            }
            if (out.size() == count && !out.equals(previous)) {
                break;
            }
            Thread.sleep(50);
        }
        previous = new ArrayList<String>(out);
        return out;
    }

    private static List<String> previous = new ArrayList<String>();
}
