/*
 * Sets hot keys for a SpeakerStandIn and fills one of them from a playlist. A cybergarage
 * ControlPoint started by the test finds the speaker, and its devices are added to DLNAContainer
 * directly. The settings screen then opens the hot-key screen, where picking row 2 stores 3 for
 * the speaker's udn. A two-song playlist is written through SqlUtil. Tapping the third tab of the
 * playlist screen's hot-key bar must deliver both song URLs to the speaker as hot key 2.
 */
package com.quavidex.wifiaudio.activity;

import static com.quavidex.wifiaudio.activity.BtDevicesActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.utils.SqlUtil;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class HotKeyTest {

    private final SpeakerStandIn speaker = new SpeakerStandIn("Kitchen", "127.0.0.16");

    @After
    public void tearDown() {
        speaker.stop();
    }

    /** Three hot keys chosen in the speaker's settings; a playlist's songs put on hot key 2. */
    @Test
    public void setsAHotKeyToAPlaylist() throws Exception {
        System.setProperty("upnp.ssdp.address", "127.0.0.16");
        speaker.start();
        ControlPoint cp = new ControlPoint();
        cp.start();
        // Nothing polls here, so only devices already in the list when start returns are added.
        for (Device d : cp.getDeviceList()) {
            DLNAContainer.getInstance().addDevice(d);
        }
        SettingAudioActivity settings = Robolectric.buildActivity(SettingAudioActivity.class,
                new Intent().putExtra("deviceIP", speaker.udn)).setup().get();
        settings.findViewById(R.id.lay_setting_hotkey).performClick();
        SettingHotKeyActivity keys = Robolectric.buildActivity(SettingHotKeyActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) keys.findViewById(R.id.list_hotkey);
        // Row index 2 is the third choice, and the count read back for the speaker is 3.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.lay_hotkey).performClick();
        assertEquals(3, SqlUtil.queryHotKey(keys, speaker.udn));

        // Playlist id 1 is created first; each addPlaylist call then files a song and its URL
        // under that id.
        SqlUtil.insertPlaylist(keys, 1, "Road trip");
        for (String song : new String[]{"One", "Two"}) {
            String url = "http://127.0.0.80/" + song + ".mp3";
            SqlUtil.addPlaylist(keys, new MusicInfo(song, url, "", "Band", 0, 0, "", song, "", 0, 0, "", "", 0), url, 1);
        }
        PlaylistActivity playlist = Robolectric.buildActivity(PlaylistActivity.class, new Intent()
                .putExtra("playlist", 1).putExtra("music", "playlist").putExtra("playlistname", "Road trip"))
                .setup().get();
        // The screen's hot key bar (the song rows hold views of the same id).
        LinearLayout tabs = org.robolectric.util.ReflectionHelpers.getField(playlist, "mRadioGroup_content");
        // Four children with three keys chosen; clicking child 2 is expected to fill hot key 2.
        assertEquals(4, tabs.getChildCount());
        tabs.getChildAt(2).performClick();
        assertEquals("Setting the hot key…", ShadowToast.getTextOfLatestToast());
        waitFor(() -> speaker.hotKeys.containsKey(2));
        // Both song URLs, joined by a newline in the order they were added.
        assertEquals("http://127.0.0.80/One.mp3\nhttp://127.0.0.80/Two.mp3", speaker.hotKeys.get(2));
    }
}
