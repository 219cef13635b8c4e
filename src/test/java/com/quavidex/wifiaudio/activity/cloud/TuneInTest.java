/*
 * Drives TuneIn browsing in Robolectric from the online sources entry down to a station playing on
 * a speaker, with a TuneInStandIn started before each test and stopped after it.
 * TuninAlbumActivity is used at every level below the main screen: it has a list of sub-albums and
 * a list of tracks, and hides whichever list has nothing to show.
 */
package com.quavidex.wifiaudio.activity.cloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import standin.SpeakerStandIn;
import standin.TuneInStandIn;

@RunWith(RobolectricTestRunner.class)
public class TuneInTest {

    private TuneInStandIn tuneIn;
    private AppHost host;
    private SpeakerStandIn speaker;

    @Before
    public void setUp() throws Exception {
        tuneIn = new TuneInStandIn();
        tuneIn.start();
        host = new AppHost().withSpeakers("Kitchen", "127.0.0.59");
        speaker = host.speakers.get(0);
        // A static that outlives a single test; nulling it keeps one test's last device from
        // reaching the next.
        PlayReceiver.mLastDevice = null;
    }

    @After
    public void tearDown() {
        DLNAContainer.getInstance().clear();
        host.stop();
        tuneIn.stop();
    }

    @Test
    public void browsesToAStationAndPlaysIt() throws Exception {
        TuninMainActivity main = CloudWait.next(CloudWait.sources(host, R.string.title_online), TuninMainActivity.class);
        ListView categories = main.findViewById(R.id.lv_category);
        // Six categories; position 1 opens Music.
        CloudWait.until(() -> categories.getAdapter().getCount() == 6);
        categories.performItemClick(null, 1, 1);

        TuninAlbumActivity music = CloudWait.next(main, TuninAlbumActivity.class);
        ListView albums = music.findViewById(R.id.lv_album);
        ListView tracks = music.findViewById(R.id.lv_track);
        // Waits on the track list only and then checks the album list at once, so both must be
        // filled by the same point.
        CloudWait.until(() -> tracks.getAdapter().getCount() == 1);
        assertEquals("Music", ((TextView) music.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, albums.getAdapter().getCount());
        albums.performItemClick(null, 0, 0);

        // The same activity class opens again for the first sub-album.
        TuninAlbumActivity jazz = CloudWait.next(music, TuninAlbumActivity.class);
        ListView jazzTracks = jazz.findViewById(R.id.lv_track);
        CloudWait.until(() -> jazzTracks.getAdapter().getCount() == 2);
        // This level has no sub-albums, so its album list is hidden.
        assertEquals(View.GONE, jazz.findViewById(R.id.lv_album).getVisibility());
        jazzTracks.performItemClick(null, 1, 1);

        // Station s2002 is the second track; the speaker gets the Tune.ashx address as it is.
        assertEquals("http://opml.radiotime.com/Tune.ashx?id=s2002", CloudWait.playing(speaker));
    }

    @Test
    public void anEmptyCategoryShowsNeitherList() throws Exception {
        // Built directly with a url extra for a category with no entries, skipping navigation.
        TuninAlbumActivity sports = Robolectric.buildActivity(TuninAlbumActivity.class,
                new Intent().putExtra("url", "http://opml.radiotime.com/Browse.ashx?c=sports")).setup().get();
        TextView title = sports.findViewById(R.id.tv_title);
        // The title arriving marks the reply as handled before the visibilities are checked.
        CloudWait.until(() -> title.getText().toString().equals("Sports"));
        assertEquals(View.GONE, sports.findViewById(R.id.lv_album).getVisibility());
        assertEquals(View.GONE, sports.findViewById(R.id.lv_track).getVisibility());
    }
}
