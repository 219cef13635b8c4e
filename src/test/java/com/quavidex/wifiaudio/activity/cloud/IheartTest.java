/*
 * Tests the iHeart browsing screens against an IheartStandIn and plays the chosen station on the
 * SpeakerStandIn that AppHost provides. Each test moves between screens with CloudWait.next, waits
 * for each list to fill from the server's reply, and clicks a row. CloudWait.playing then waits
 * for the speaker to reach PLAYING and returns the content_url it plays. The country path runs
 * through the category, country, city and station lists, and the genre path through the genres and
 * stations. A third test opens a genre screen directly for a genre with no stations.
 */
package com.quavidex.wifiaudio.activity.cloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.quavidex.wifiaudio.AppHost;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.playcontrol.PlayReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.IheartStandIn;
import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class IheartTest {

    private IheartStandIn iheart;
    private AppHost host;
    private SpeakerStandIn speaker;

    @Before
    public void setUp() throws Exception {
        iheart = new IheartStandIn();
        iheart.start();
        host = new AppHost().withSpeakers("Kitchen", "127.0.0.59");
        speaker = host.speakers.get(0);
        // mLastDevice is static, so it is reset before each test to keep a speaker chosen in one
        // test out of the next.
        PlayReceiver.mLastDevice = null;
    }

    @After
    public void tearDown() {
        // Clearing DLNAContainer before the servers stop leaves the shared device list empty for
        // the next test.
        DLNAContainer.getInstance().clear();
        host.stop();
        iheart.stop();
    }

    @Test
    public void picksACountryACityAndAStationAndPlaysIt() throws Exception {
        // Row 1 of the main categories opens the country path; in the next test, row 0 opens the
        // genres.
        IheartMainActivity main = CloudWait.next(CloudWait.sources(host, R.string.title_iheart), IheartMainActivity.class);
        ((ListView) main.findViewById(R.id.lv_category)).performItemClick(null, 1, 1);

        IheartCountryCategoryActivity countries = CloudWait.next(main, IheartCountryCategoryActivity.class);
        ListView countryList = countries.findViewById(R.id.lv_category);
        // The reply's first country is left out of the list.
        CloudWait.until(() -> countryList.getAdapter().getCount() == 3);
        // Row 1 of the shown list is the reply's third country, because the first one is dropped.
        countryList.performItemClick(null, 1, 1);

        IheartCountryRadioActivity cities = CloudWait.next(countries, IheartCountryRadioActivity.class);
        ListView cityList = cities.findViewById(R.id.lv_category);
        // The city list fills only after the server's reply; its first row opens that city's
        // stations.
        CloudWait.until(() -> cityList.getAdapter().getCount() == 2);
        cityList.performItemClick(null, 0, 0);

        IheartCountryTrackActivity thunderBay = CloudWait.next(cities, IheartCountryTrackActivity.class);
        ListView stations = thunderBay.findViewById(R.id.lv_category);
        CloudWait.until(() -> stations.getAdapter().getCount() == 2);
        stations.performItemClick(null, 1, 1);

        // The second of the two stations plays its .pls stream.
        assertEquals("http://127.0.0.51/stream/3002.pls", CloudWait.playing(speaker));
    }

    @Test
    public void picksAGenreAndAStationAndPlaysIt() throws Exception {
        // The same route from the sources list as above, this time taking the genres row.
        IheartMainActivity main = CloudWait.next(CloudWait.sources(host, R.string.title_iheart), IheartMainActivity.class);
        ((ListView) main.findViewById(R.id.lv_category)).performItemClick(null, 0, 0);

        IheartGenresCategoryActivity genres = CloudWait.next(main, IheartGenresCategoryActivity.class);
        ListView genreList = genres.findViewById(R.id.lv_category);
        CloudWait.until(() -> genreList.getAdapter().getCount() == 4);
        // Row 1 of the four genres opens that genre's stations.
        genreList.performItemClick(null, 1, 1);

        IheartGenresTrackActivity rhythmAndBlues = CloudWait.next(genres, IheartGenresTrackActivity.class);
        ListView stations = rhythmAndBlues.findViewById(R.id.lv_category);
        CloudWait.until(() -> stations.getAdapter().getCount() == 3);
        // The last of the three stations is chosen.
        stations.performItemClick(null, 2, 2);

        // HLS comes before PLS for a genre's stations.
        assertEquals("http://127.0.0.51/stream/3002.m3u8", CloudWait.playing(speaker));
    }

    @Test
    public void aGenreWithoutStationsShowsAnEmptyList() throws Exception {
        // Opened directly with only the name extra, for a genre the test expects to have no
        // stations.
        IheartGenresTrackActivity polka = Robolectric.buildActivity(IheartGenresTrackActivity.class,
                new Intent().putExtra("name", "Polka")).setup().get();
        // The latest dialog being dismissed is taken as the end of loading; only after that is the
        // empty count meaningful.
        CloudWait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) polka.findViewById(R.id.lv_category)).getAdapter().getCount());
    }
}
