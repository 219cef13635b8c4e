/*
 * Tests the Ximalaya screens in Robolectric against one XimalayaStandIn for the class, whose
 * requests() list records the request paths the tests assert on. Screens are reached from the
 * sources list or built directly with extras, and each started screen is opened by the local next
 * helper, which also makes it visible so list rows are laid out. Paging is driven by a synthetic
 * upward drag, and playback goes through the play broadcast to a speaker found by
 * CloudWait.findSpeaker. The DLNA device container is cleared after each test.
 */
package com.quavidex.wifiaudio.activity.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.AppMusicActivity;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.DLNAService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.SpeakerStandIn;
import standin.XimalayaStandIn;

@RunWith(RobolectricTestRunner.class)
public class XimalayaScreensTest {

    /**
     * Static because JUnit's class-level hooks are static methods.
     */
    private static XimalayaStandIn api;

    @BeforeClass
    public static void startApi() throws Exception {
        api = XimalayaStandIn.start();
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @After
    public void forgetDevices() {
        DLNAContainer.getInstance().clear();
    }

    @Test
    public void aCategorysTagPagesThroughItsAlbums() throws Exception {
        Activity sources = Robolectric.buildActivity(AppMusicActivity.class).setup().get();
        ListView platforms = (ListView) sources.findViewById(R.id.lv_platform);
        // Matches the cloud radio row by the package_name text of each row built from the adapter.
        for (int i = 0; i < platforms.getCount(); i++) {
            TextView title = (TextView) platforms.getAdapter().getView(i, null, platforms).findViewById(R.id.package_name);
            if (sources.getString(R.string.title_cloud_radio).equals(title.getText().toString())) {
                platforms.performItemClick(null, i, i);
            }
        }
        Activity main = next(sources, XmlyMainActivity.class);
        GridView grid = (GridView) main.findViewById(R.id.gview_category);
        CloudWait.until(() -> grid.getAdapter() != null);
        // The five fixed categories have their own labels; the grid shows the others.
        assertEquals(2, grid.getAdapter().getCount());

        main.findViewById(R.id.tv_category_audiobook).performClick();
        Activity albums = next(main, XmlyCategoryAlbumActivity.class);
        assertEquals("Audiobooks", ((TextView) albums.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("Classics", "Popular", "New"), albums.getIntent().getStringArrayListExtra("list"));
        PullToRefreshListView list = (PullToRefreshListView) albums.findViewById(R.id.listview_album);
        ListView rows = list.getRefreshableView();
        // The first page holds ten albums.
        CloudWait.until(() -> rows.getCount() == 10);
        // Scrolls to row 9, the last of the first page, and idles so the list has moved before the
        // pull.
        rows.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(list);
        // A second page of ten brings the list to twenty.
        CloudWait.until(() -> rows.getCount() == 20);
        // The newest recorded request asks for page 2 of the Classics tag with ten per page;
        // startsWith leaves room for further query parameters.
        assertTrue(api.requests().get(api.requests().size() - 1).startsWith(
                "/categories/1/hot_albums?i_am=YOUR_APP_ID&tag=Classics&page=2&per_page=10"));

        // Position 12 is the thirteenth album, on page 2, hence track_id 1013 and the title ending
        // in 13.
        rows.performItemClick(rows.getChildAt(0), 12, rows.getAdapter().getItemId(12));
        Activity tracks = next(albums, XmlyTrackActivity.class);
        assertEquals(1013, tracks.getIntent().getIntExtra("track_id", 0));
        assertEquals("Audiobooks Classics 13", ((TextView) tracks.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void anAlbumsTrackPlaysOnTheChosenSpeaker() throws Exception {
        SpeakerStandIn kitchen = new SpeakerStandIn("Kitchen", "127.0.0.19");
        kitchen.start();
        // Cleared again before the search so the container holds only what this search finds.
        DLNAContainer.getInstance().clear();
        ServiceController<DLNAService> search = CloudWait.findSpeaker("127.0.0.19");
        try {
            // Built directly with extras: a count of 45 and track_id 1001 for the album Audiobooks
            // Classics 1.
            Intent intent = new Intent().putExtra("count", 45).putExtra("track_id", 1001)
                    .putExtra("title", "Audiobooks Classics 1");
            // visible() lets the rows lay out so getChildAt returns real views.
            Activity tracks = Robolectric.buildActivity(XmlyTrackActivity.class, intent).setup().visible().get();
            ListView rows = ((PullToRefreshListView) tracks.findViewById(R.id.list_track)).getRefreshableView();
            // Twenty of the 45 tracks come on the first page.
            CloudWait.until(() -> rows.getCount() == 20);

            // Tapping the second row's speaker icon fills that row's mRadioGroup_content; idling
            // lets the views be added.
            rows.getChildAt(1).findViewById(R.id.img_audio_select).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            LinearLayout speakers = (LinearLayout) rows.getChildAt(1).findViewById(R.id.mRadioGroup_content);
            assertEquals("Kitchen", ((TextView) speakers.getChildAt(1)).getText().toString());
            speakers.getChildAt(1).performClick();

            Intent play = CloudWait.broadcast(tracks, "com.quavidex.wifiaudio.play");
            assertEquals("127.0.0.19", play.getStringExtra("deviceIP"));
            // listIndex 1 is the tapped row, so item 1 of the sent list is part 2.
            assertEquals(1, play.getIntExtra("listIndex", -1));
            ArrayList<MusicInfo> sent = (ArrayList<MusicInfo>) play.getSerializableExtra("musicInfoList");
            assertEquals("Audiobooks Classics 1 - part 2", sent.get(1).getTitle());
            // The receiver hands the list on a second after the broadcast, and the controller 1.5 s later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            CloudWait.until(() -> "PLAYING".equals(kitchen.transportState));
            // The speaker's playIndex counts from one, so subtracting one gives the entry that
            // holds part 2's address.
            assertEquals("http://3rd.ximalaya.com/audio/100102.m4a",
                    kitchen.playList.get(kitchen.playIndex - 1).get("content_url"));
        } finally {
            // In finally so a failed assertion still ends the search and stops the speaker.
            search.destroy();
            kitchen.stop();
        }
    }

    @Test
    public void aHostsAlbumsOpenFromTheHostsTab() throws Exception {
        // Built directly, not reached from the sources list.
        Activity main = Robolectric.buildActivity(XmlyMainActivity.class).setup().get();
        main.findViewById(R.id.btn_zhubo).performClick();
        Activity hosts = next(main, XmlyZhuBoActivity.class);
        ListView rows = ((PullToRefreshListView) hosts.findViewById(R.id.listview_album)).getRefreshableView();
        CloudWait.until(() -> rows.getCount() == 10);

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity albums = next(hosts, XmlyZhuBoAlbumActivity.class);
        assertEquals("Storyteller 1", ((TextView) albums.findViewById(R.id.tv_title)).getText().toString());
        ListView albumRows = (ListView) albums.findViewById(R.id.listview_album);
        CloudWait.until(() -> albumRows.getCount() == 10);
        // The host's album request is matched exactly: page 1, 20 per page and uni=null.
        assertTrue(api.requests().contains("/zhubo/101/albums?i_am=YOUR_APP_ID&page=1&per_page=20&uni=null"));
    }

    /** Opens, shown and laid out, the screen the activity started, once it has. */
    private static Activity next(Activity from, Class<? extends Activity> screen) throws Exception {
        // A one-element array lets the lambda keep the intent across polls; once it is set, the
        // short-circuit stops calling getNextStartedActivity, which would take another intent off
        // the queue.
        Intent[] started = new Intent[1];
        CloudWait.until(() -> started[0] != null || (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails if the screen started some other activity.
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().visible().get();
    }

    /** Drags the list up by 200 pixels, as a finger pulling past the last row. */
    private static void pullUp(View view) {
        // All events share the down time t and are spaced 10 ms apart.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Points move up 20, 100 and then 200 pixels from the view's centre.
        float[] ys = {y, y - 20, y - 100, y - 200};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, ys[i], 0));
        }
        // The release is at the last point, 200 pixels above the start, 50 ms after the press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y - 200, 0));
    }
}
