/*
 * Runs each Dongting request class against one DongtingStandIn server shared by the class. Each
 * test checks the message a request posts to a main-looper handler: its what code and the list or
 * count in its Bundle. Ids from a first reply (a chart, singer group or channel) feed the next
 * request, so each test's second call depends on its first.
 */
package com.quavidex.wifiaudio.dongting.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavidex.wifiaudio.base.DtingArtistWordBookInfo;
import com.quavidex.wifiaudio.base.DtingChannelListInfo;
import com.quavidex.wifiaudio.base.DtingRankListInfo;
import com.quavidex.wifiaudio.base.DtingTrackDetail;
import com.quavidex.wifiaudio.entity.DtingAlbumEntity;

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
            // The Looper recycles a dispatched Message, so the test keeps a copy.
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
        // Polls up to 500 × 10 ms = 5 s, idling the main looper so the handler runs. remove(0)
        // throws if no message came.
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

        // the first chart lists four songs, one without any file
        new DtingRankTrack(null, handler).getSong("" + ranks.get(0).getId(), 1);
        msg = reply();
        assertEquals(20060, msg.what);
        // 4 listed − 1 without a file = 3.
        assertEquals(3, msg.getData().getInt("count"));
    }

    @Test
    public void songSearchAndAlbumKeepOnlyPlayableSongs() throws Exception {
        new DtingSearchSong(null, handler).songSearch("paper moon", 10, 1);
        Message msg = reply();
        assertEquals(20069, msg.what);
        assertEquals(1, msg.getData().getInt("count"));
        // One match, read as the first element of the track list.
        assertEquals("Paper Moon", ((List<DtingTrackDetail>) msg.getData().getSerializable("track")).get(0).getName());

        // album 11 lists two songs, one without any file
        new DtingAlbumDetail(null, handler).getTrackByAlbumId("11");
        msg = reply();
        // Album tracks come back with the same what code as chart tracks.
        assertEquals(20060, msg.what);
        // 2 listed − 1 without a file = 1.
        assertEquals(1, msg.getData().getInt("count"));
    }

    @Test
    public void albumSearchAndASingersAlbums() throws Exception {
        new DtingSearchAlbum(null, handler).albumSearch("zhou lan", 10, 1);
        Message msg = reply();
        assertEquals(20071, msg.what);
        assertEquals("Blue River", ((List<DtingAlbumEntity>) msg.getData().getSerializable("album")).get(0).getName());

        new DtingArtistAlbums(null, handler).requestArtistAlbums(2, 10, 1);
        msg = reply();
        assertEquals(20083, msg.what);
        assertEquals("Paper Moon", ((List<DtingAlbumEntity>) msg.getData().getSerializable("album")).get(0).getName());
    }

    @Test
    public void singerGroupsAndTheirSingers() throws Exception {
        new DtingArtistWordBook(null, handler).requestList();
        Message msg = reply();
        assertEquals(20079, msg.what);
        List<DtingArtistWordBookInfo.Group> groups = (List<DtingArtistWordBookInfo.Group>) msg.getData().getSerializable("artist");
        assertEquals(3, groups.size());

        // The first group's id picks the singers.
        new DtingArtistList(null, handler).requestList(groups.get(0).getId());
        msg = reply();
        assertEquals(20100, msg.what);
        assertEquals(2, ((List<?>) msg.getData().getSerializable("artist")).size());
    }

    @Test
    public void channelsAndAChannelsPlayableSongs() throws Exception {
        new DtingChannelList(null, handler).requestList();
        Message msg = reply();
        assertEquals(20102, msg.what);
        List<DtingChannelListInfo.Channel> channels = (List<DtingChannelListInfo.Channel>) msg.getData().getSerializable("channel");
        assertEquals("Chinese pop", channels.get(1).getName());

        // Uses channel 1's id, the one whose name was just checked.
        new DtingChannelTrack(null, handler).requestSongs(channels.get(1).getId(), 10, 1);
        msg = reply();
        assertEquals(20060, msg.what);
        assertEquals(2, ((List<?>) msg.getData().getSerializable("track")).size());
    }
}
