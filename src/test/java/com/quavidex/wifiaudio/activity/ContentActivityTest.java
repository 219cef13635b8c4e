/*
 * Drives a media-server browse end to end under Robolectric. A MediaServerStandIn and a
 * SpeakerStandIn are started on loopback addresses, and a DLNAService is started so that its
 * search fills DLNAContainer. The test then clicks through the server list, the folder screen and
 * a song's device strip. It checks the server's browsed list to see which folders were requested,
 * and the speaker's transport state, play index and play list to see that playback reached it.
 * Folder contents are read through rows, which polls the main looper until the titles wanted
 * appear.
 */
package com.quavidex.wifiaudio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.DLNAService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.MediaServerStandIn;
import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    private final MediaServerStandIn server = new MediaServerStandIn("127.0.0.80", "Home NAS");
    private final SpeakerStandIn speaker = new SpeakerStandIn("Kitchen", "127.0.0.82");
    private ServiceController<DLNAService> service;

    @Before
    public void setUp() throws Exception {
        // Set before either device or the service starts; it names both loopback addresses that
        // the server and the speaker use.
        System.setProperty("upnp.ssdp.address", "127.0.0.80,127.0.0.82");
        server.start();
        speaker.start();
        service = Robolectric.buildService(DLNAService.class, new Intent().putExtra("launch", "app")).create().startCommand(0, 1);
        // Polls up to 100 times, 100 ms apart (about 10 s), until at least one server and one
        // device are known. The loop ends silently on timeout, so a device that was never found
        // shows up later as a failed assertion.
        for (int i = 0; i < 100 && (DLNAContainer.getServerDevices().isEmpty() || DLNAContainer.getDevices().isEmpty()); i++) {
            Thread.sleep(100);
        }
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
        speaker.stop();
    }

    @Test
    public void browsesTheServersFoldersAndPlaysASong() throws Exception {
        MediaServerActivity servers = Robolectric.buildActivity(MediaServerActivity.class).setup().get();
        ListView list = servers.getListView();
        // Row 0 is the speaker and row 1 the server, so clicking row 1 is what opens the server's
        // content.
        assertEquals("Kitchen", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Home NAS", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(servers).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());

        // Built from the intent that the server list started, so it carries the server chosen by
        // the click.
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, open).setup().get();
        ListView lv = content.getListView();
        assertEquals(List.of("Music", "Podcasts"), rows(lv, List.of("Music", "Podcasts")));
        lv.getAdapter().getView(0, null, lv).performClick();
        assertEquals(List.of("Pop", "Jazz"), rows(lv, List.of("Pop", "Jazz")));
        lv.getAdapter().getView(0, null, lv).performClick();
        assertEquals(List.of("Blue Sky", "Night Train"), rows(lv, List.of("Blue Sky", "Night Train")));
        // One browse per level opened: the root "0", then "1" for Music, then "11" for Pop.
        assertEquals(List.of("0", "1", "11"), server.browsed);

        // The song's device strip: "All audio", the speaker, this phone.
        View song = lv.getAdapter().getView(1, null, lv);
        // Opens the row's device strip before its tabs are read; the speaker's tab is child 1.
        song.findViewById(R.id.img_left).performClick();
        ViewGroup tabs = (ViewGroup) song.findViewById(R.id.mRadioGroup_content);
        assertEquals("Kitchen", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        // Each round sleeps 50 ms of real time so that other threads can progress. It then
        // advances the main looper 100 ms so that the app's timed tasks run, for up to 100 rounds.
        for (int i = 0; i < 100 && !"PLAYING".equals(speaker.transportState); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("PLAYING", speaker.transportState);
        // The second song was clicked: the speaker reports playIndex 2 while its play list holds
        // the song at index 1. The content URL is the server's resource URL for id 112.
        assertEquals(2, speaker.playIndex);
        assertEquals(server.resUrl("112"), speaker.playList.get(1).get("content_url"));

        // Back must show Pop and Jazz again while browsed stays at three entries, so the parent
        // level comes back without a new browse request.
        content.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Pop", "Jazz"), rows(lv, List.of("Pop", "Jazz")));
        assertEquals(3, server.browsed.size());
    }

    /** Waits for the loader thread to show the titles wanted, and reads what the list shows. */
    private static List<String> rows(ListView lv, List<String> want) throws InterruptedException {
        // out is rebuilt from scratch each round. It is returned even on timeout, so that the
        // caller's assertEquals shows the titles actually on screen.
        List<String> out = new ArrayList<String>();
        // Up to 100 rounds; each sleeps 50 ms and drains the main looper before the rows are read
        // again.
        for (int i = 0; i < 100 && !out.equals(want); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            out.clear();
            for (int j = 0; j < lv.getAdapter().getCount(); j++) {
                View row = lv.getAdapter().getView(j, null, lv);
                TextView title = (TextView) row.findViewById(R.id.title);
                // Folder rows and song rows use different layouts; a row without R.id.title is
                // read through R.id.tv_title.
                out.add((title != null ? title : (TextView) row.findViewById(R.id.tv_title)).getText().toString());
            }
        }
        return out;
    }
}
