/*
 * Walks the Xiami screens in Robolectric: the music sources list, the main menu rows for
 * collections, charts, artists and recommendations, and the search screen with its song and album
 * pages. One XiamiStandIn serves the whole class, begun in BeforeClass and stopped in AfterClass,
 * so every test shares its state. Only the playback test brings up a speaker and a DLNAService
 * search, and tearDown uses the search field to tell whether there is anything to shut down. The
 * helpers reach a screen by clicking a row and building whatever activity that started through
 * CloudWait.
 */
package com.quavidex.wifiaudio.activity.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.AppMusicActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.activity.PlayActivityTest;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAService;
import com.quavidex.wifiaudio.fragment.CloudAlbumSearchFragment;
import com.quavidex.wifiaudio.fragment.CloudTrackSearchFragment;
import com.quavidex.wifiaudio.playcontrol.RenderController;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

import standin.SpeakerStandIn;
import standin.XiamiStandIn;

/** Xiami music from its entry screen, against the Xiami api stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XiamiScreensTest {
    /**
     * Static because JUnit's class-level hooks are static methods.
     */
    private static XiamiStandIn xiami;
    private SpeakerStandIn speaker;
    /**
     * Set only by the test that needs a speaker; null in all the others.
     */
    private ServiceController<DLNAService> search;

    @BeforeClass
    public static void startServer() throws Exception {
        xiami = new XiamiStandIn().begin();
    }

    @AfterClass
    public static void stopServer() {
        xiami.stop();
    }

    @After
    public void tearDown() {
        // Tests without a speaker leave search null, so tearDown returns before touching speaker,
        // which is null then too.
        if (search == null) return;
        // Calls closeNanoHTTPD on every controller in the play-device map before the search
        // service is destroyed.
        for (RenderController cp : RenderUtils.getPlayDevicesState().values()) cp.closeNanoHTTPD();
        search.destroy();
        speaker.stop();
        PlayActivityTest.forget();
    }

    /** Clicks a row of a list and opens the screen it starts. */
    private static <T extends Activity> T clickRow(Activity from, ListView list, int row, Class<T> screen) throws InterruptedException {
        // The shadow's performItemClick takes only a position; CloudWait.next then builds the
        // activity that the click started.
        shadowOf(list).performItemClick(row);
        return CloudWait.next(from, screen);
    }

    private static ListView list(Activity screen, int id) {
        View v = screen.findViewById(id);
        // Pull-to-refresh wrappers are unwrapped to their inner ListView; any other view is cast
        // directly, so an id of some other kind of view ends in ClassCastException.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    private static String rowText(ListView list, int row) {
        // Builds a new row from the adapter instead of reading an on-screen child, so it works for
        // rows not laid out; every row layout read this way must contain tv_title.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Opens Xiami from the music sources list. */
    private static XiamiMainActivity openXiami() throws InterruptedException {
        AppMusicActivity sources = Robolectric.buildActivity(AppMusicActivity.class).setup().get();
        ListView list = list(sources, R.id.lv_platform);
        // The Xiami row is found by comparing each row's package_name text with the title string,
        // not by a fixed position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.package_name);
            if (name.getText().toString().equals(sources.getString(R.string.title_xiami))) {
                return clickRow(sources, list, i, XiamiMainActivity.class);
            }
        }
        throw new AssertionError("no Xiami in the music sources");
    }

    private static <T extends Activity> T fromMainMenu(int row, Class<T> screen) throws InterruptedException {
        XiamiMainActivity main = openXiami();
        // As the tests use it: row 0 is collections, 1 charts, 2 artists, 3 recommendations.
        return clickRow(main, list(main, R.id.lv_category), row, screen);
    }

    @Test
    public void playsADailyRecommendedSongOnTheSpeaker() throws Exception {
        speaker = new SpeakerStandIn("Kitchen", "127.0.0.11");
        speaker.start();
        // Waits until DLNA search finds the speaker at this address; the returned controller is
        // destroyed in tearDown.
        search = CloudWait.findSpeaker(speaker.ip);

        XiamiRecommendActivity recommend = fromMainMenu(3, XiamiRecommendActivity.class);
        XiamiRecommendDailySongActivity daily = clickRow(recommend, list(recommend, R.id.lv_category), 0,
                XiamiRecommendDailySongActivity.class);
        final ListView songs = list(daily, R.id.list_track);
        // the list shows once the play address of every song has come
        CloudWait.until(() -> ((TextView) daily.findViewById(R.id.tv_trackcount)).getText().toString().startsWith("12"));

        // The third of twelve songs.
        shadowOf(songs).performItemClick(2);
        CloudWait.next(daily, PlayActivity.class);
        // The play broadcast carries the whole list; item 2's cloud address is then compared with
        // what the speaker was given.
        Intent play = CloudWait.broadcast(daily, "com.quavidex.wifiaudio.play");
        String url = ((List<MusicInfo>) play.getSerializableExtra("musicInfoList")).get(2).getCloudUrl();
        assertTrue(url.startsWith("http://api.xiami.com/media/"));
        CloudWait.until(() -> "PLAYING".equals(speaker.transportState));
        // All twelve songs go to the speaker, not only the tapped one.
        assertEquals(12, speaker.playList.size());
        assertEquals(url, speaker.playList.get(2).get("content_url"));
    }

    @Test
    public void opensAChartsSongs() throws Exception {
        XiamiRankActivity charts = fromMainMenu(1, XiamiRankActivity.class);
        final ListView list = list(charts, R.id.lv_rank);
        // Four charts; row 1 is Hot songs.
        CloudWait.until(() -> list.getAdapter().getCount() == 4);
        assertEquals("Hot songs", rowText(list, 1));

        XiamiRankTrackActivity hot = clickRow(charts, list, 1, XiamiRankTrackActivity.class);
        final ListView songs = list(hot, R.id.list_track);
        CloudWait.until(() -> songs.getAdapter().getCount() == 12);
        assertEquals("Paper Moon", rowText(songs, 0));
    }

    @Test
    public void opensAnArtistOfACategory() throws Exception {
        XiamiArtistActivity artists = fromMainMenu(2, XiamiArtistActivity.class);
        final ListView list = list(artists, R.id.listview_album);
        CloudWait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("Zhou Lan", rowText(list, 0));

        XiamiArtistDetailActivity artist = clickRow(artists, list, 0, XiamiArtistDetailActivity.class);
        final ListView songs = list(artist, R.id.lv_songs);
        CloudWait.until(() -> songs.getAdapter().getCount() == 4);
        // The detail screen takes its title from the artist clicked.
        assertEquals("Zhou Lan", ((TextView) artist.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Night Train", rowText(songs, 0));
    }

    @Test
    public void opensACollection() throws Exception {
        XiamiCollectActivity collects = fromMainMenu(0, XiamiCollectActivity.class);
        final ListView list = list(collects, R.id.lv_collect);
        CloudWait.until(() -> list.getAdapter().getCount() == 3);

        XiamiCollectTrackActivity rainy = clickRow(collects, list, 0, XiamiCollectTrackActivity.class);
        final ListView songs = list(rainy, R.id.list_track);
        CloudWait.until(() -> songs.getAdapter().getCount() == 4);
        assertEquals("Rainy Day", ((TextView) rainy.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Rain on Stone", rowText(songs, 0));
    }

    private static <T extends Fragment> T page(CloudSearchActivity screen, Class<T> type) {
        // Returns the first attached support fragment of the type, or fails with an AssertionError
        // named after the type.
        for (Fragment f : ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static CloudSearchActivity searchFor(String keyword) throws InterruptedException {
        XiamiMainActivity main = openXiami();
        // img_search opens the search screen; the keyword goes into search_src_text and the view
        // with id tv_cancle submits it.
        main.findViewById(R.id.img_search).performClick();
        CloudSearchActivity search = CloudWait.next(main, CloudSearchActivity.class);
        ((EditText) search.findViewById(R.id.search_src_text)).setText(keyword);
        search.findViewById(R.id.tv_cancle).performClick();
        // Advances the main looper by 100 ms of virtual time so delayed work after submitting
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return search;
    }

    @Test
    public void searchesSongsAndAlbumsAndPlaysAResult() throws Exception {
        CloudSearchActivity search = searchFor("river");
        final ListView songs = (ListView) page(search, CloudTrackSearchFragment.class).getView().findViewById(R.id.listview_album);
        final ListView albums = (ListView) page(search, CloudAlbumSearchFragment.class).getView().findViewById(R.id.listview_album);
        // Both pages search at once, so the wait covers both replies.
        CloudWait.until(() -> songs.getAdapter().getCount() == 3 && albums.getAdapter().getCount() == 1);
        assertEquals("Blue River", rowText(albums, 0));

        shadowOf(songs).performItemClick(1);
        CloudWait.next(search, PlayActivity.class);
        Intent play = CloudWait.broadcast(search, "com.quavidex.wifiaudio.play");
        // listIndex is the tapped position 1, and deviceIP is the literal localPlayer in this
        // test, which sets up no speaker.
        assertEquals(1, play.getIntExtra("listIndex", -1));
        assertEquals("localPlayer", play.getStringExtra("deviceIP"));
    }

    @Test
    public void aSearchWithNoMatchShowsEmptyLists() throws Exception {
        CloudSearchActivity search = searchFor("zzz");
        final View songs = page(search, CloudTrackSearchFragment.class).getView();
        final View albums = page(search, CloudAlbumSearchFragment.class).getView();
        // The album list becoming visible marks its reply as handled; its count is checked after
        // that.
        CloudWait.until(() -> albums.findViewById(R.id.listview_album).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) albums.findViewById(R.id.listview_album)).getAdapter().getCount());
        // no song came, so no song detail is asked for and the song page shows its empty list
        CloudWait.until(() -> songs.findViewById(R.id.listview_album).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) songs.findViewById(R.id.listview_album)).getAdapter().getCount());
        // The loading hint is hidden once the empty song list shows.
        assertEquals(View.GONE, songs.findViewById(R.id.tv_loadinghint).getVisibility());
    }
}
