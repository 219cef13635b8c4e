/*
 * Takes a playlist through its whole life on the local-music screens, using songs put into an
 * AudioStore that the test installs. The local menu opens the song list. Each song's add icon
 * opens a popup chooser whose row 0 starts CreatePlaylistActivity and whose row 2 then adds to the
 * new playlist. MusicActivity lists the playlist and opens PlaylistActivity. Swipes remove one
 * song and then, once a DialogActivity confirm is handed back as a result, the whole playlist.
 * Each step is checked on screen and through SqlUtil and DatabaseHelper.
 */
package com.quavidex.wifiaudio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.local.AudioStore;
import com.quavidex.wifiaudio.activity.local.LocalMusicActivity;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.db.DatabaseHelper;
import com.quavidex.wifiaudio.utils.SqlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Test
    public void createsAPlaylistAddsAndRemovesSongsAndDeletesItBySwiping() throws Exception {
        AudioStore store = AudioStore.install();
        store.add("Blue Sky", "Lena Hart", "Open Roads", 4, "/sdcard/Music/blue.mp3");
        store.add("Night Train", "Lena Hart", "Open Roads", 4, "/sdcard/Music/night.mp3");
        LocalMusicActivity local = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        ListView menu = localList(local);
        // Row 0 of the local menu opens the song list. The fragment in R.id.content changes, so
        // the list is looked up again.
        menu.performItemClick(null, 0, 0);
        ListView songs = localList(local);
        // Polls until the adapter has rows, up to 100 rounds of 50 ms with the looper drained each
        // time.
        for (int i = 0; i < 100 && songs.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // No playlist exists yet, so row 0 of the chooser is used and opens the create screen.
        addTo(songs, 0, 0);
        CreatePlaylistActivity create = Robolectric.buildActivity(CreatePlaylistActivity.class,
                shadowOf(local).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.et_listname)).setText("Road trip");
        create.findViewById(R.id.tv_done).performClick();
        // Row 2 is now Road trip, so both songs go into it and the latest toast names it.
        addTo(songs, 0, 2);
        addTo(songs, 1, 2);
        assertEquals("Added to Road trip", ShadowToast.getTextOfLatestToast());

        MusicActivity collection = Robolectric.buildActivity(MusicActivity.class).setup().get();
        ListView lists = (ListView) collection.findViewById(R.id.list_music);
        // Road trip is row 1; row 0 is still there after the delete, which is why the count ends
        // at 1.
        assertEquals("Road trip", text(lists, 1, R.id.tv_title));
        lists.performItemClick(null, 1, 1);
        PlaylistActivity playlist = Robolectric.buildActivity(PlaylistActivity.class,
                shadowOf(collection).getNextStartedActivity()).setup().get();
        ListView tracks = (ListView) playlist.findViewById(R.id.list_music);
        assertEquals(2, tracks.getAdapter().getCount());
        swipeAndDelete(tracks, 0);
        assertEquals(1, tracks.getAdapter().getCount());
        assertEquals("Night Train", text(tracks, 0, R.id.tv_title));
        // The id is looked up by name and the songs stored under it are read: one is left after
        // the swipe.
        assertEquals(1, DatabaseHelper.getInstance(playlist).queryPlaylist(new ArrayList<MusicInfo>(),
                SqlUtil.queryPlaylist(playlist).get("Road trip")).size());

        swipeAndDelete(lists, 1);
        Intent confirm = shadowOf(collection).getNextStartedActivity();
        assertEquals("deletePlaylist", confirm.getStringExtra("type"));
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, confirm).setup().get();
        dialog.findViewById(R.id.tv_collect_down).performClick();
        // receiveResult passes the dialog's result code and intent to the collection screen, which
        // then removes the playlist.
        shadowOf(collection).receiveResult(confirm, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lists.getAdapter().getCount());
        // Null means the name no longer maps to an id.
        assertEquals(null, SqlUtil.queryPlaylist(collection).get("Road trip"));
    }

    private static ListView localList(LocalMusicActivity local) {
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the looper first, so that a fragment swap caused by the last click has happened.
        return (ListView) local.getSupportFragmentManager().findFragmentById(R.id.content).getView()
                .findViewById(R.id.lv_classification);
    }

    /** Taps a song's add icon, then a row of the playlist chooser it opens. */
    private static void addTo(ListView songs, int song, int row) {
        songs.getAdapter().getView(song, null, songs).findViewById(R.id.img_right).performClick();
        // The chooser is the popup that the add icon's tap opened most recently.
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) chooser.getContentView().findViewById(R.id.playlist);
        rows.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    /** Swipes a row to the left and taps the delete button its menu shows. */
    private static void swipeAndDelete(ListView lv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Children are counted from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition.
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A move to the left, from x 250 through 150 to 50 within 40 ms, opens the row's menu.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The row is fetched again after the idle, and its last child is taken as the delete
        // button.
        ViewGroup swiped = (ViewGroup) lv.getChildAt(position - lv.getFirstVisiblePosition());
        swiped.getChildAt(swiped.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
