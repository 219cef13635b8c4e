package com.quavidex.wifiaudio.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.http.DownloadImage;
import com.quavidex.wifiaudio.http.PlayList;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.HotKeyUtil;
import com.quavidex.wifiaudio.utils.PlaylistJson;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.event.EventListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.SpeakerStandIn;

/** Play control on two stand-in speakers: a song list sent, the transport, volume, mute, loop mode. */
@RunWith(RobolectricTestRunner.class)
public class PlayControlTest {

    private final SpeakerStandIn kitchen = new SpeakerStandIn("Kitchen", "127.0.0.13");
    private final SpeakerStandIn bedroom = new SpeakerStandIn("Bedroom", "127.0.0.14");
    private final ControlPoint cp = new ControlPoint();
    private final MultiPointController pc = new MultiPointController();
    private final List<Message> replies = new ArrayList<Message>();
    private NanoHTTPD phoneServer;
    private Device kitchenDv, bedroomDv;

    @Before
    public void setUp() throws Exception {
        System.setProperty("upnp.ssdp.address", "127.0.0.13,127.0.0.14");
        kitchen.start();
        bedroom.start();
        // The device list is read right after start. A speaker not found by then leaves its field
        // null.
        cp.start();
        for (Device d : cp.getDeviceList()) {
            if (d.getDeviceIPAddress().equals(kitchen.ip)) kitchenDv = d;
            if (d.getDeviceIPAddress().equals(bedroom.ip)) bedroomDv = d;
        }
    }

    @After
    public void tearDown() {
        cp.stop();
        kitchen.stop();
        bedroom.stop();
        // Only tests that serve files create phoneServer.
        if (phoneServer != null) phoneServer.stop();
    }

    /** A song of the phone (30 s at 128 kbit/s) and a cloud track, sent as RenderController sends them. */
    private void sendSongList() throws Exception {
        File song = File.createTempFile("song", ".mp3");
        try (RandomAccessFile f = new RandomAccessFile(song, "rw")) {
            // 30 s × 128 000 bit/s ÷ 8 = 480 000 bytes. The file only has that length and holds no
            // real audio.
            f.setLength(480000);
        }
        ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
        // The phone song has an empty third argument and a local path in the fourth, while Radio B
        // has a URL in the third and an empty fourth.
        list.add(new MusicInfo("Song A", "", song.getPath(), "Ann", 0, 0, "", "7", "", 0, 0, "", "", 0));
        list.add(new MusicInfo("Radio B", "http://127.0.0.1:9/b.mp3", "", "Bob", 0, 0, "", "", "", 0, 0, "", "", 0));
        // Port 0 is passed and the port is read back from getListeningPort, so no fixed port is
        // assumed.
        phoneServer = new NanoHTTPD(0, null, list);
        HotKeyUtil.saveFile(PlaylistJson.createJsonString(list, 1, phoneServer.getListeningPort()).toString());
        // setPlayListPlay is given HOTKEY_CACHE_PATH as its source, after the list JSON was saved
        // through HotKeyUtil.
        new PlayList(WifiAudioAplication.getInstance(), handler).setPlayListPlay(kitchen.ip, Constants.HOTKEY_CACHE_PATH);
        // Blocks through reply() until PlayList posts, then checks its what code.
        assertEquals(21087, reply().what);
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Looper recycles a Message after handleMessage returns, so a copy is kept instead of
            // the original.
            Message copy = new Message();
            copy.copyFrom(msg);
            replies.add(copy);
        }
    };

    private Message reply() throws InterruptedException {
        // The handler runs on the main looper, so it only delivers while that looper is idled.
        // This waits up to 100 × 50 ms = 5 s. remove(0) throws if nothing came.
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies.remove(0);
    }

    @Test
    public void pauseSeekPlayNextPreviousAndStopChangeTheSpeaker() throws Exception {
        sendSongList();
        assertTrue(pc.pause(kitchenDv));
        assertEquals("PAUSED_PLAYBACK", pc.getTransportState(kitchenDv));
        // Seeking while paused keeps the speaker paused, as the state check below shows.
        assertTrue(pc.seek(kitchenDv, "00:00:12"));
        DeviceMediaInfo info = pc.getPositionInfo(kitchenDv);
        assertEquals(12, RenderUtils.getIntLength(info.getRelTime()));
        assertEquals("PAUSED_PLAYBACK", info.getState());
        // Five minutes lies beyond the 30-second song, and the seek is refused.
        assertFalse(pc.seek(kitchenDv, "00:05:00"));

        // Resumes from the position just read, 12 s.
        assertTrue(pc.goon(kitchenDv, info.getRelTime()));
        assertEquals("PLAYING", kitchen.transportState);
        assertTrue(pc.next(kitchenDv));
        // next moves to the second track: the speaker index becomes 2 and the track URI is Radio
        // B's.
        assertEquals(2, kitchen.playIndex);
        assertEquals("http://127.0.0.1:9/b.mp3", pc.getPositionInfo(kitchenDv).getTrackURI());
        assertTrue(pc.previous(kitchenDv));
        assertEquals("Song A", pc.parseMetaData(pc.getPositionInfo(kitchenDv).getTrackMetaData()).getTitle());
        assertTrue(pc.stop(kitchenDv));
        assertEquals("STOPPED", kitchen.transportState);
        // After stop, pause is refused.
        assertFalse(pc.pause(kitchenDv));
    }

    @Test
    public void volumeMuteAndLoopModeAreKeptPerSpeaker() throws Exception {
        assertTrue(pc.setVoice(kitchenDv, 55));
        assertEquals(55, pc.getVoice(kitchenDv));
        // bedroom keeps its own value of 30, untouched by the kitchen change.
        assertEquals(30, pc.getVoice(bedroomDv));
        // 120 is refused and the speaker keeps 55.
        assertFalse(pc.setVoice(kitchenDv, 120));
        assertEquals(55, kitchen.volume);

        assertTrue(pc.setMute(bedroomDv, "1"));
        assertEquals("1", pc.getMute(bedroomDv));
        assertEquals("0", pc.getMute(kitchenDv));

        // Mode 1 maps to the speaker's REPEAT_ONE and reads back as 1; mode 7 is refused.
        assertTrue(pc.setPlayMode(kitchenDv, 1));
        assertEquals("REPEAT_ONE", kitchen.playMode);
        assertEquals(1, pc.getPlayMode(kitchenDv));
        assertFalse(pc.setPlayMode(kitchenDv, 7));
    }

    @Test
    public void eventsTellTheNewStateAndAStoppedSpeakerFails() throws Exception {
        final List<String> events = new ArrayList<String>();
        // The listener gets every event value the control point receives, in arrival order.
        cp.addEventListener(new EventListener() {
            @Override
            public void eventNotifyReceived(String sid, long seq, String varName, String value) {
                events.add(value);
            }
        });
        assertTrue(cp.subscribe(kitchenDv.getService("urn:schemas-upnp-org:service:RenderingControl:1")));
        pc.setVoice(kitchenDv, 40);
        // Waits up to 100 × 20 ms = 2 s without idling the looper; the listener adds to the list
        // directly.
        for (int i = 0; i < 100 && events.isEmpty(); i++) Thread.sleep(20);
        // The first event after the volume change carries volume 40 and mute "0". It has no
        // transport state, since it comes from RenderingControl.
        assertEquals(40, SubScriptUtils.getVolumeFromSubscript(events.get(0)));
        assertEquals("0", SubScriptUtils.getMuteFromSubscript(events.get(0)));
        assertNull(SubScriptUtils.getTransportStateFromSubscript(events.get(0)));

        // Once bedroom is stopped, each call gives its failure value: false, -1, null, null.
        bedroom.stop();
        assertFalse(pc.play(bedroomDv));
        assertEquals(-1, pc.getVoice(bedroomDv));
        assertNull(pc.getTransportState(bedroomDv));
        assertNull(pc.getPositionInfo(bedroomDv));
    }

    @Test
    public void downloadImageSavesACoverInTheImageCache() throws Exception {
        File cover = File.createTempFile("cover", ".jpg");
        // Four known bytes, so the saved copy can be checked by length.
        Files.write(cover.toPath(), new byte[]{1, 2, 3, 4});
        ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
        list.add(new MusicInfo("Song A", "", cover.getPath(), "Ann", 0, 0, "", "5", "", 0, 0, "", "", 0));
        phoneServer = new NanoHTTPD(0, null, list);
        DownloadImage.getInstance(WifiAudioAplication.getInstance(), null)
                .downloadImageByUrl("http://127.0.0.1:" + phoneServer.getListeningPort() + "/5.jpg", "a.jpg");
        // The file is checked right after the call, with no wait.
        assertEquals(4, Files.readAllBytes(new File(Constants.IMAGE_CACHE_PATH + "a.jpg").toPath()).length);
    }
}
