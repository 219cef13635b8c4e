package com.quavidex.wifiaudio.activity.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.MenuMusicActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.DLNAService;
import com.quavidex.wifiaudio.playcontrol.PlayReceiver;
import com.quavidex.wifiaudio.utils.PinYinSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicActivityTest {

    private LocalMusicActivity activity;
    private AudioStore store;
    private final SpeakerStandIn kitchen = new SpeakerStandIn("Kitchen", "127.0.0.81");
    private ServiceController<DLNAService> service;

    @Before
    public void setUp() {
        store = AudioStore.install();
        // The three Chinese titles sort among the Latin ones by pinyin: 爱你 falls between A and B,
        // and 稻香 falls after D.
        store.add("晴天", "周杰伦", "叶惠美", 1, "/sdcard/Music/qingtian.mp3");
        store.add("爱你", "王心凌", "爱你", 2, "/sdcard/Music/aini.mp3");
        store.add("稻香", "周杰伦", "魔杰座", 3, "/sdcard/Music/daoxiang.mp3");
        // Adds 26 songs, A to Z. A–M go to album id 4 and N–Z to album id 5, so each album gets 13
        // songs.
        for (char c = 'A'; c <= 'Z'; c++) {
            store.add(c + " song", "Lena Hart", c < 'N' ? "Open Roads" : "Late Hours", c < 'N' ? 4 : 5, "/sdcard/Music/" + c + ".mp3");
        }
        // Stored as a 30th row. The song count of 29 and the artist count of 26 checked below both
        // leave out this clip.
        store.add("Clip", "Lena Hart", "Open Roads", 4, "/sdcard/Movies/clip.mp4");
        MenuMusicActivity menu = Robolectric.buildActivity(MenuMusicActivity.class).setup().get();
        ListView entries = (ListView) menu.findViewById(R.id.list_menu_music);
        // Row 1 is checked before it is clicked, so a reordered menu fails here rather than
        // opening another screen.
        assertEquals("Local music", ((TextView) entries.getAdapter().getView(1, null, entries)
                .findViewById(R.id.tv_menu_type)).getText().toString());
        entries.performItemClick(null, 1, 1);
        // The activity is built from the intent the menu started, so it gets the menu's extras.
        activity = Robolectric.buildActivity(LocalMusicActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
            kitchen.stop();
            DLNAContainer.getInstance().clear();
        }
    }

    @Test
    public void listsSongsByPinyinJumpsByLetterAndPlaysOneOnASpeaker() throws Exception {
        // DLNAContainer and PlayReceiver.mLastDevice are static and outlive a test, so they are
        // cleared before discovery starts.
        DLNAContainer.getInstance().clear();
        PlayReceiver.mLastDevice = null;
        System.setProperty("upnp.ssdp.address", kitchen.ip);
        kitchen.start();
        service = Robolectric.buildService(DLNAService.class, new Intent().putExtra("launch", "app")).create().startCommand(0, 1);
        // Waits at most 100 × 100 ms = 10 s and stops once a device appears. Nothing is asserted
        // here, so a missed speaker only shows up in the play checks.
        for (int i = 0; i < 100 && DLNAContainer.getDevices().isEmpty(); i++) {
            Thread.sleep(100);
        }
        click(list(), 0);
        ListView songs = loaded(list());
        assertEquals(29, songs.getAdapter().getCount());
        // 29 = 3 Chinese songs + 26 lettered songs. The order is by initial letter, with Chinese
        // titles placed by their pinyin.
        assertEquals(List.of("A song", "爱你", "B song", "C song", "D song", "稻香"), titles(songs, 6));

        PinYinSeekBar bar = seekBar();
        // After the letter touch, the list must have scrolled so its first visible row is the
        // first Q entry.
        touch(bar, "Q");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Q song", title(songs, songs.getFirstVisiblePosition()));

        click(songs, 1);
        Intent play = null;
        // All broadcasts are scanned and the last one with the play action is kept. play stays
        // null if none was sent, so the next line fails.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            play = "com.quavidex.wifiaudio.play".equals(sent.getAction()) ? sent : play;
        }
        // Row 1 of the list (爱你) becomes listIndex 1, and element 1 of the sent list carries its
        // file path.
        assertEquals(1, play.getIntExtra("listIndex", -1));
        assertEquals("/sdcard/Music/aini.mp3", ((ArrayList<MusicInfo>) play.getSerializableExtra("musicInfoList")).get(1).SDUrl);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("lastDevice", shown.getStringExtra("DEVICE_PLAYER_IP"));
        // Each round sleeps 50 ms of real time for the speaker thread and advances the looper
        // clock 100 ms, so posted and delayed work on the main thread runs.
        for (int i = 0; i < 100 && !"PLAYING".equals(kitchen.transportState); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("PLAYING", kitchen.transportState);
        // The speaker reports index 2 for list position 1, while its playList is read at 1, so the
        // speaker's index counts from one.
        assertEquals(2, kitchen.playIndex);
        assertEquals("爱你", kitchen.playList.get(1).get("title"));
    }

    @Test
    public void listsArtistsWithTheirSongsAndAnArtistsAlbums() throws Exception {
        // A song without an album is listed under its artist but under none of the artist's albums.
        store.add("七里香", "周杰伦", null, 6, "/sdcard/Music/qilixiang.mp3");
        // Position 1 of the category list opens the artist list.
        click(list(), 1);
        ListView artists = loaded(list());
        // Sorted by initial: L, then W (王), then Z (周).
        assertEquals(List.of("Lena Hart", "王心凌", "周杰伦"), titles(artists, 3));
        // 26 counts only the lettered songs; the clip under Movies is not among them.
        assertEquals("26", ((TextView) artists.getAdapter().getView(0, null, artists).findViewById(R.id.tv_bottom)).getText().toString());

        // Position 2 is 周杰伦. Only his two named albums are listed, so the album-less song adds no
        // album row. containsAll leaves their order unchecked.
        click(artists, 2);
        ListView albums = loaded(list());
        assertEquals(2, albums.getAdapter().getCount());
        assertTrue(titles(albums, 2).containsAll(List.of("魔杰座", "叶惠美")));

        // Two pops go back from the album list, past the artist list, to the category list.
        // Position 2 there opens all albums.
        activity.popStackBack();
        activity.popStackBack();
        click(list(), 2);
        // By initial: A, L, M, O, Y. Only the first five rows are read, so the total album count
        // is not checked.
        assertEquals(List.of("爱你", "Late Hours", "魔杰座", "Open Roads", "叶惠美"), titles(loaded(list()), 5));
    }

    private ListView list() {
        // The looper is idled first so any pending fragment change is done. The fragment is looked
        // up anew each call because clicks replace it.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.content).getView()
                .findViewById(R.id.lv_classification);
    }

    private static ListView loaded(ListView lv) throws InterruptedException {
        // Polls up to 100 × 50 ms = 5 s. The list is returned even if it is still empty, leaving
        // the failure to the caller's assertions.
        for (int i = 0; i < 100 && lv.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return lv;
    }

    private static void click(ListView lv, int position) {
        // Passes a real row view and the adapter's item id, so listeners that read either one get
        // values.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(ListView lv, int position) {
        View row = lv.getAdapter().getView(position, null, lv);
        TextView title = (TextView) row.findViewById(R.id.tv_title);
        // Some row layouts have tv_title and others only tv_top; the row that has neither fails
        // here.
        return (title != null ? title : (TextView) row.findViewById(R.id.tv_top)).getText().toString();
    }

    private static List<String> titles(ListView lv, int count) {
        List<String> out = new ArrayList<String>();
        // Reads the first count rows in adapter order, whether or not they are on screen.
        for (int i = 0; i < count; i++) {
            out.add(title(lv, i));
        }
        return out;
    }

    private PinYinSeekBar seekBar() {
        ViewGroup content = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.content).getView()
                .findViewById(R.id.rl_local_music_fragment_content);
        // Only direct children of the content layout are searched.
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof PinYinSeekBar) {
                return (PinYinSeekBar) v;
            }
        }
        throw new AssertionError("no index bar");
    }

    private static void touch(PinYinSeekBar bar, String letter) {
        // The bar is split into 27 equal bands, with A–Z in the first 26 from the top. The +0.5
        // puts the touch at a band's middle. For Q on a 270 px bar: index 16, so y = 16.5 × 270 /
        // 27 = 165.
        float y = (letter.charAt(0) - 'A' + 0.5f) * bar.getHeight() / 27;
        long t = SystemClock.uptimeMillis();
        // Down and up are sent at the same time and point, as a single tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
    }
}
