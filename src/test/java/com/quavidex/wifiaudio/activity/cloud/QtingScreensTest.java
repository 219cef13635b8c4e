/*
 * Drives the Qingting screens in Robolectric from the music sources list to playback on the
 * speaker that AppHost registers, waiting through CloudWait for adapters and started activities.
 * Each test starts its own QingtingStandIn. setUp gives every test a new host with one speaker
 * named Kitchen, clears PlayReceiver.mLastDevice and nulls the mInstance static of five request
 * classes, so no request object keeps a context from an earlier test. tearDown clears the DLNA
 * device container, then stops the host, then stops the Qingting server.
 */
package com.quavidex.wifiaudio.activity.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.wifiaudio.AppHost;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.playcontrol.PlayReceiver;
import com.quavidex.wifiaudio.qingting.http.Authorization;
import com.quavidex.wifiaudio.qingting.http.QtingCategoriesTag;
import com.quavidex.wifiaudio.qingting.http.QtingCategory;
import com.quavidex.wifiaudio.qingting.http.QtingLiveCategory;
import com.quavidex.wifiaudio.qingting.http.QtingTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.QingtingStandIn;
import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class QtingScreensTest {

    /**
     * Assigned in each test rather than in setUp, because the third test starts it with a
     * different client id and secret; tearDown stops it.
     */
    private QingtingStandIn qingting;
    private AppHost host;
    private SpeakerStandIn speaker;

    /** The request classes keep their first context in a static; each test has a new application. */
    @Before
    public void setUp() throws Exception {
        host = new AppHost().withSpeakers("Kitchen", "127.0.0.33");
        speaker = host.speakers.get(0);
        // A static that outlives a single test in the same JVM; nulling it keeps one test's last
        // device from reaching the next.
        PlayReceiver.mLastDevice = null;
        for (Class<?> c : new Class<?>[] {Authorization.class, QtingCategory.class, QtingCategoriesTag.class,
                QtingLiveCategory.class, QtingTrack.class}) {
            // ReflectionHelpers finds the field by name, so renaming mInstance in any of these
            // five classes makes every test fail in setUp.
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        }
    }

    @After
    public void tearDown() {
        DLNAContainer.getInstance().clear();
        host.stop();
        qingting.stop();
    }

    /** From the sources list: categories (after the screen gets its token), an attribute's albums, an album's programs, one played on the speaker. */
    @Test
    public void picksACategoryAnAlbumAndPlaysAProgram() throws Exception {
        qingting = QingtingStandIn.start();
        QtingMainActivity main = CloudWait.next(CloudWait.sources(host, R.string.title_cloud_qingting), QtingMainActivity.class);
        GridView grid = main.findViewById(R.id.gview_category);
        // The adapter stays null until the category reply has been handled, which the
        // refused-token test relies on as well.
        CloudWait.until(30, () -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount()); // Comedy, Children, Technology: the five others have their own row

        main.findViewById(R.id.tv_category_music).performClick();
        // Robolectric does not build started activities itself, so the test takes the pending
        // intent and builds the albums screen from it, keeping its extras as they are.
        CloudWait.until(30, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent albumsIntent = shadowOf(main).getNextStartedActivity();
        // The music category's attribute names travel as a string-list extra.
        assertEquals(Arrays.asList("Classics", "Popular", "New"), albumsIntent.getStringArrayListExtra("list"));

        QtingCategoryAlbumActivity albums = Robolectric.buildActivity(QtingCategoryAlbumActivity.class, albumsIntent)
                .setup().get();
        ListView albumList = ((PullToRefreshListView) albums.findViewById(R.id.listview_album)).getRefreshableView();
        // Waits for four albums, not just for an adapter, because the adapter can be set before
        // the rows arrive.
        CloudWait.until(30, () -> albumList.getAdapter() != null && albumList.getAdapter().getCount() == 4);
        // A null row view is passed; position 0 picks the first album, whose title reaches the
        // tracks screen in the title extra.
        albumList.performItemClick(null, 0, 0);
        Intent tracksIntent = shadowOf(albums).getNextStartedActivity();
        assertEquals("Music Classics 1", tracksIntent.getStringExtra("title"));

        QtingTrackActivity tracks = Robolectric.buildActivity(QtingTrackActivity.class, tracksIntent).setup().get();
        ListView trackList = ((PullToRefreshListView) tracks.findViewById(R.id.list_track)).getRefreshableView();
        // Twelve programs in the album; position 2 below is the third of them.
        CloudWait.until(30, () -> trackList.getAdapter() != null && trackList.getAdapter().getCount() == 12);
        trackList.performItemClick(null, 2, 2);
        // CloudWait.playing returns the address the speaker was sent, compared exactly.
        assertEquals("http://od.qingting.fm/m4a/1001/100103_24k.m4a", CloudWait.playing(speaker));
    }

    /** Live radio from the sources list: the regions, one region's live channels, one played on the speaker at the .m3u8 address the code builds. */
    @Test
    public void picksARegionAndPlaysALiveChannel() throws Exception {
        qingting = QingtingStandIn.start();
        QtingMainActivity main = CloudWait.next(CloudWait.sources(host, R.string.title_cloud_qingting), QtingMainActivity.class);
        ((RadioButton) main.findViewById(R.id.btn_zhubo)).setChecked(true);
        QtingRaidoActivity radio = CloudWait.next(main, QtingRaidoActivity.class);
        GridView kinds = radio.findViewById(R.id.gview_category);
        CloudWait.until(30, () -> kinds.getAdapter() != null);
        assertEquals(2, kinds.getAdapter().getCount()); // National, Internet; the regions are in the pager
        // Runs posted main-looper work so the pager's pages exist before the regions grid is
        // looked up inside it.
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup is scoped to the pager because the activity-wide gview_category found above
        // is the kinds grid, which shares the id.
        GridView regions = ((ViewGroup) radio.findViewById(R.id.viewPager)).findViewById(R.id.gview_category);
        // Position 1 is Shanghai, checked through the live_name extra.
        regions.performItemClick(null, 1, 1);
        Intent liveIntent = shadowOf(radio).getNextStartedActivity();
        assertEquals("Shanghai", liveIntent.getStringExtra("live_name"));

        QtingLiveAlbumActivity live = Robolectric.buildActivity(QtingLiveAlbumActivity.class, liveIntent).setup().get();
        ListView channels = live.findViewById(R.id.listview_album);
        // Also waits for child rows, since the test reaches into the first row's views, which
        // exist only after layout.
        CloudWait.until(30, () -> channels.getAdapter().getCount() == 3 && channels.getChildCount() > 0);
        View row = channels.getChildAt(0);
        // Tapping img_left opens the row's speaker choices, which the next line picks from.
        row.findViewById(R.id.img_left).performClick();
        ((ViewGroup) row.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick(); // Kitchen
        // The expected address ends in a bare question mark and is matched exactly.
        assertEquals("http://hls.qingting.fm/live/3004.m3u8?", CloudWait.playing(speaker));
    }

    /** A client the server refuses: the category request asks for a token, which fails; no category shows. */
    @Test
    public void aRefusedTokenLeavesTheCategoriesEmpty() throws Exception {
        // Started with a client id and secret the server does not accept, so the token request
        // fails.
        qingting = QingtingStandIn.start("another-client", "another-secret");
        QtingMainActivity main = CloudWait.next(CloudWait.sources(host, R.string.title_cloud_qingting), QtingMainActivity.class);
        // There is no screen change to wait for, so the test polls Robolectric's captured log for
        // the failure message under the activity's tag.
        CloudWait.until(30, () -> ShadowLog.getLogsForTag("QtingMainActivity").stream()
                .anyMatch(l -> l.msg.equals("MSG_GET_TOKEN_FAIL")));
        // With no categories the grid never gets an adapter.
        assertNull(((GridView) main.findViewById(R.id.gview_category)).getAdapter());
    }
}
