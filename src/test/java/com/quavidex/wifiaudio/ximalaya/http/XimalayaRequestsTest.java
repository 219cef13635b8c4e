package com.quavidex.wifiaudio.ximalaya.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.entity.AlbumsEntity;
import com.quavidex.wifiaudio.entity.TrackEntity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.XimalayaStandIn;

@RunWith(RobolectricTestRunner.class)
public class XimalayaRequestsTest {

    private static XimalayaStandIn api;
    private final List<Message> replies = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the original after dispatch.
            Message copy = new Message();
            copy.copyFrom(msg);
            replies.add(copy);
        }
    };

    @BeforeClass
    public static void startApi() throws Exception {
        api = XimalayaStandIn.start();
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Test
    public void anAlbumsTracksComeInPagesAndAnUnknownAlbumFails() throws Exception {
        // Asks for page 3 of album 1001 at 20 tracks a page.
        TrackAlbums.getInstance(WifiAudioAplication.getInstance(), handler).getTracksbyAlbumId(1001, 3, 20);
        Message page = awaitReply();
        assertEquals(20060, page.what);
        assertEquals(3, page.getData().getInt("pager"));
        // The total count is 45, so page 3 holds only 45 − 40 = 5 tracks, and its first is the
        // 41st track of the album.
        assertEquals(45, page.getData().getInt("count"));
        ArrayList<TrackEntity> tracks = (ArrayList<TrackEntity>) page.getData().getSerializable("track");
        assertEquals(5, tracks.size());
        assertEquals("Audiobooks Classics 1 - part 41", tracks.get(0).getTitle());

        TrackAlbums.getInstance(WifiAudioAplication.getInstance(), handler).getTracksbyAlbumId(999999, 1, 20);
        assertEquals(20061, awaitReply().what);
    }

    @Test
    public void aSearchWithNoMatchGivesAnEmptyPage() throws Exception {
        AlbumsSearch.getInstance(WifiAudioAplication.getInstance(), handler).getAlbumsSearch("no such words", 1, 20);
        Message reply = awaitReply();
        assertEquals(20050, reply.what);
        assertEquals(0, reply.getData().getInt("count"));
        assertTrue(((ArrayList<AlbumsEntity>) reply.getData().getSerializable("album")).isEmpty());
        // The last recorded path shows the query sent with spaces encoded as "+" and page 1 first.
        assertTrue(api.requests().get(api.requests().size() - 1).startsWith("/search/albums?i_am=YOUR_APP_ID&q=no+such+words&page=1"));
    }

    private Message awaitReply() throws InterruptedException {
        // Counting before waiting keeps a late reply from an earlier request from being taken as
        // this one.
        int seen = replies.size();
        // Waits up to 100 rounds of 50 ms real time, draining the main looper each round.
        for (int i = 0; i < 100 && replies.size() == seen; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(seen + 1, replies.size());
        return replies.get(seen);
    }
}
