/*
 * Checks the player screen against two SpeakerStandIn objects on loopback addresses. Each test
 * starts playback by sending the app's play broadcast with a list of temporary local files, then
 * opens PlayActivity for Kitchen's address. It reads what the speakers record (transport state,
 * play list, index, mode, volume, mute, received commands) and the views on Kitchen's pager page.
 * forget clears static state in DLNAContainer, RenderUtils and PlayReceiver before and after each
 * test. run and waitFor mix main-looper time with real sleeps, so that the app's timers and its
 * network threads both progress.
 */
package com.quavidex.wifiaudio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.activity.local.AudioStore;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.MultiPointController;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.DLNAService;
import com.quavidex.wifiaudio.playcontrol.CircleSeekBar;
import com.quavidex.wifiaudio.playcontrol.PlayReceiver;
import com.quavidex.wifiaudio.playcontrol.RenderController;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.SpeakerStandIn;

/** The player screen on two stand-in speakers found by the app's own search. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    private final SpeakerStandIn kitchen = new SpeakerStandIn("Kitchen", "127.0.0.13");
    private final SpeakerStandIn bedroom = new SpeakerStandIn("Bedroom", "127.0.0.14");
    private ServiceController<DLNAService> search;
    private ActivityController<PlayActivity> screen;

    @Before
    public void setUp() throws Exception {
        System.setProperty("upnp.ssdp.address", "127.0.0.13,127.0.0.14");
        forget();
        kitchen.start();
        bedroom.start();
        search = Robolectric.buildService(DLNAService.class, new Intent().putExtra("launch", "app")).create().startCommand(0, 1);
        // Both speakers' udns must appear in RenderUtils' play-state map before any test plays.
        waitFor(() -> RenderUtils.getPlayDevicesState().containsKey(kitchen.udn)
                && RenderUtils.getPlayDevicesState().containsKey(bedroom.udn));
    }

    /** The speakers and players earlier runs left in the app's static state. */
    public static void forget() {
        DLNAContainer.getInstance().clear();
        RenderUtils.playDevicesState = null;
        RenderUtils.playDevices = null;
        RenderUtils.SyncDevices = null;
        RenderUtils.DevicesManager = null;
        PlayReceiver.mDevicePort = null;
        PlayReceiver.mLastDevice = null;
    }

    @After
    public void tearDown() {
        // screen stays null until playOnKitchen builds it, so a test that failed before that skips
        // the activity teardown.
        if (screen != null) screen.pause().stop().destroy();
        // closeNanoHTTPD is called on every RenderController in the state map, before the service
        // and the speakers stop.
        for (RenderController cp : RenderUtils.getPlayDevicesState().values()) cp.closeNanoHTTPD();
        search.destroy();
        kitchen.stop();
        bedroom.stop();
        forget();
    }

    /** Two songs of the phone, 30 s each at 128 kbit/s, sent to the kitchen as a song list sends them. */
    private void playOnKitchen() throws Exception {
        ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
        list.add(song("Song A", "Ann", "7"));
        list.add(song("Song B", "Bob", "8"));
        // listIndex 0 starts with Song A. deviceIP selects Kitchen by address, which is why
        // Bedroom still reports NO_MEDIA_PRESENT afterwards.
        WifiAudioAplication.getInstance().sendBroadcast(new Intent("com.quavidex.wifiaudio.play")
                .putExtra("musicInfoList", list).putExtra("listIndex", 0).putExtra("deviceIP", kitchen.ip));
        waitFor(() -> "PLAYING".equals(kitchen.transportState));
        screen = Robolectric.buildActivity(PlayActivity.class,
                new Intent().putExtra("DEVICE_PLAYER_IP", kitchen.ip)).setup();
        // Twelve seconds of app time pass before the test reads the page.
        run(12);
    }

    private static MusicInfo song(String title, String artist, String id) throws Exception {
        File f = File.createTempFile("song", ".mp3");
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            // 128 kbit/s is 16000 bytes per second, and 30 s of that is 480000 bytes. The file has
            // this length but no content.
            r.setLength(480000);
        }
        // The id is what ends the URL the speaker is given, as in /7.mp3 for id "7".
        return new MusicInfo(title, "", f.getPath(), artist, 0, 0, "", id, "", 0, 0, "", "", 0);
    }

    private View kitchenPage() {
        String udn = RenderUtils.getDeviceByIp(kitchen.ip).getUDN();
        // The page is looked up by a fragment tag made of the pager's id and Kitchen's UDN.
        return screen.get().getSupportFragmentManager().findFragmentByTag(R.id.playerPager + ":" + udn).getView();
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lets the app's timers run for that many seconds while its threads talk to the speakers. */
    private static void run(int seconds) throws InterruptedException {
        // run(12) is 120 steps, giving 12 s on the looper clock and about 1.8 s of real sleep for
        // the other threads.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 300 rounds, 30 s of looper time and 6 s of real sleep. The final assertTrue
        // checks once more, so a timeout fails here.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void aSongListPlaysOnTheChosenSpeakerAndTheScreenShowsWhatItReports() throws Exception {
        playOnKitchen();
        assertEquals(2, kitchen.playList.size());
        // The song is served from the phone on a loopback port 80xx, under its id, 7.mp3.
        assertTrue(kitchen.playList.get(0).get("content_url").matches("http://127\\.0\\.0\\.1:80\\d\\d/7\\.mp3"));
        // Thirty seconds matches the 480000-byte file.
        assertEquals(30, kitchen.trackSeconds);
        assertEquals("NO_MEDIA_PRESENT", bedroom.transportState);

        assertEquals("Song A", text(screen.get().findViewById(android.R.id.content), R.id.textView1));
        View page = kitchenPage();
        assertEquals("0:30", text(page, R.id.play_duration));
        // The position moves with time, so only the range 1 to 30 seconds is checked.
        int shown = RenderUtils.getIntLength(text(page, R.id.play_position));
        assertTrue(shown > 0 && shown <= 30);
        assertEquals(30, ((CircleSeekBar) page.findViewById(R.id.circleSeekBar)).getProgress());
    }

    @Test
    public void pausePlayNextLoopModeVolumeAndStopChangeTheSpeaker() throws Exception {
        playOnKitchen();
        View page = kitchenPage();
        // The same button pauses and then resumes.
        page.findViewById(R.id.play_imgbt_play).performClick();
        waitFor(() -> "PAUSED_PLAYBACK".equals(kitchen.transportState));
        run(6);
        page.findViewById(R.id.play_imgbt_play).performClick();
        waitFor(() -> "PLAYING".equals(kitchen.transportState));

        // play_imgbt_afterward is expected to move the speaker to playIndex 2, Song B.
        page.findViewById(R.id.play_imgbt_afterward).performClick();
        waitFor(() -> kitchen.playIndex == 2);
        run(6);
        assertEquals("Song B", text(screen.get().findViewById(android.R.id.content), R.id.textView1));

        page.findViewById(R.id.play_mode).performClick();
        waitFor(() -> "REPEAT_ONE".equals(kitchen.playMode));

        // Mute is set through Kitchen's devices-manager entry, found by UDN, not through a view.
        RenderUtils.getDevicesManager().get(RenderUtils.getDeviceByIp(kitchen.ip).getUDN()).setMute("1");
        waitFor(() -> "1".equals(kitchen.mute));

        // Dragging the volume ring to its bottom sets half volume, then the step of the release.
        CircleSeekBar volume = (CircleSeekBar) page.findViewById(R.id.circleSeekBar);
        long t = SystemClock.uptimeMillis();
        // x is the ring's centre and y its last pixel row; run(1) puts one second of app time
        // between the down and up events.
        float x = volume.getWidth() / 2f, y = volume.getHeight() - 1;
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        waitFor(() -> kitchen.volume == 50);
        run(1);
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> kitchen.volume == 53);
        // Setting the volume unmuted the speaker, as the app now shows it.
        assertEquals("0", kitchen.mute);

        // A new list for a playing speaker stops it first.
        kitchen.received.clear();
        ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
        list.add(song("Song C", "Cy", "9"));
        WifiAudioAplication.getInstance().sendBroadcast(new Intent("com.quavidex.wifiaudio.play")
                .putExtra("musicInfoList", list).putExtra("listIndex", 0).putExtra("deviceIP", kitchen.ip));
        waitFor(() -> kitchen.received.contains("soap Stop"));
        // The one-song list replaces the two-song one, and the speaker is playing again.
        waitFor(() -> kitchen.playList.size() == 1 && "PLAYING".equals(kitchen.transportState));
    }

    @Test
    public void aSpeakerThatStoppedShowsTheConnectError() throws Exception {
        playOnKitchen();
        View page = kitchenPage();
        // INVISIBLE, not GONE, while the speaker answers.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.error_message).getVisibility());
        kitchen.stop();
        page.findViewById(R.id.play_imgbt_play).performClick();
        // The position ticks hide the message again until the polls have failed often enough for
        // the speaker to count as gone (16 polls, 5 s apart); then it stays.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_message).getVisibility());
        assertEquals("Cannot connect to the speaker", text(page, R.id.error_message));
    }

    @Test
    public void thePlayListScreenShowsTheSpeakersListAndPlaysTheRowChosen() throws Exception {
        playOnKitchen();
        // A second list of songs found on the phone (MediaStore ids 1, 2) for the same speaker.
        AudioStore store = AudioStore.install();
        ArrayList<MusicInfo> more = new ArrayList<MusicInfo>();
        for (String title : new String[] {"Song C", "Song D"}) {
            // more.size() + 1 is taken before the add, giving ids "1" and "2"; the store gets the
            // same temp file path.
            more.add(song(title, "Cy", String.valueOf(more.size() + 1)));
            store.add(title, "Cy", "", 0, more.get(more.size() - 1).SDUrl);
        }
        WifiAudioAplication.getInstance().sendBroadcast(new Intent("com.quavidex.wifiaudio.play")
                .putExtra("musicInfoList", more).putExtra("listIndex", 0).putExtra("deviceIP", kitchen.ip));
        // Waits for the speaker's first entry to be titled Song C, so the second list has replaced
        // the first.
        waitFor(() -> "Song C".equals(kitchen.playList.get(0).get("title")) && "PLAYING".equals(kitchen.transportState));
        run(6);
        screen.get().findViewById(R.id.img_right).performClick();
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        ActivityController<PlayerMusicListActivity> list = Robolectric.buildActivity(PlayerMusicListActivity.class, next).setup();
        run(3);
        String udn = RenderUtils.getDeviceByIp(kitchen.ip).getUDN();
        // The list screen uses the same playerPager-plus-UDN tag as the player screen.
        ListView rows = (ListView) list.get().getSupportFragmentManager()
                .findFragmentByTag(R.id.playerPager + ":" + udn).getView().findViewById(R.id.list_music);
        assertEquals(2, rows.getAdapter().getCount());
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("Song D", text(second, R.id.tv_title));
        // Tapping the second row's control panel is expected to move the speaker to playIndex 2.
        second.findViewById(R.id.control_panel).performClick();
        waitFor(() -> kitchen.playIndex == 2);
        list.pause().stop().destroy();
        // The speaker fetched the song's bytes from the phone and learnt its length; the player shows it.
        assertEquals(30, kitchen.trackSeconds);
        run(6);
        assertEquals("Song D", text(screen.get().findViewById(android.R.id.content), R.id.textView1));
    }

    @Test
    public void aGroupedSpeakerSeeksToStayWithTheMainOne() throws Exception {
        playOnKitchen();
        ArrayList<String> group = new ArrayList<String>();
        // Kitchen's UDN goes first and Bedroom's second.
        group.add(RenderUtils.getDeviceByIp(kitchen.ip).getUDN());
        group.add(RenderUtils.getDeviceByIp(bedroom.ip).getUDN());
        WifiAudioAplication.getInstance().sendBroadcast(new Intent("com.quavidex.wifiaudio.syncPlay")
                .putExtra("syncDeviceIPs", group));
        waitFor(() -> "PLAYING".equals(bedroom.transportState));
        run(12);
        // Another controller moves the grouped speaker 20 s on; the app seeks it back to the main one.
        MultiPointController pc = new MultiPointController();
        pc.seek(RenderUtils.getDeviceByIp(bedroom.ip), "00:00:25");
        // Cleared after the outside seek, so a Seek found later was sent by the app.
        bedroom.received.clear();
        run(12);
        assertTrue(bedroom.received.contains("soap Seek"));
        int main = RenderUtils.getIntLength(pc.getPositionInfo(RenderUtils.getDeviceByIp(kitchen.ip)).getRelTime());
        int grouped = RenderUtils.getIntLength(pc.getPositionInfo(RenderUtils.getDeviceByIp(bedroom.ip)).getRelTime());
        // Within 3 s counts as together; the message shows both positions when the check fails.
        assertTrue(main + " / " + grouped, Math.abs(main - grouped) <= 3);
        // The play mode chosen on the main speaker goes to the grouped one too.
        kitchenPage().findViewById(R.id.play_mode).performClick();
        waitFor(() -> "REPEAT_ONE".equals(kitchen.playMode) && "REPEAT_ONE".equals(bedroom.playMode));
    }
}
