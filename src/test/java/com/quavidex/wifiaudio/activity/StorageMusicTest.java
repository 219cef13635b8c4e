/*
 * Checks the storage screen that lists a speaker's TF card and USB disk, and the song screens it
 * opens, against a SpeakerStandIn at the address given in the deviceIP extra. The play helper
 * follows each hop by hand: a row click, the intent the storage screen started, a song screen
 * built from that intent, a song tapped, and the player intent that tap starts, whose
 * DEVICE_PLAYER_IP extra must be the speaker's. A second test starts no speaker and expects the
 * network error toast.
 */
package com.quavidex.wifiaudio.activity;

import static com.quavidex.wifiaudio.activity.BtDevicesActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class StorageMusicTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own object, but only the
     * first test starts it.
     */
    private final SpeakerStandIn speaker = new SpeakerStandIn("Kitchen", "127.0.0.18");

    @After
    public void tearDown() {
        speaker.stop();
    }

    /** Opened from the media server screen with the speaker's IP: its TF card and USB disk, their songs. */
    @Test
    public void listsAndPlaysTheTfCardAndUsbSongs() throws Exception {
        speaker.start();
        DeviceOnlineStateActivity storage = Robolectric.buildActivity(DeviceOnlineStateActivity.class,
                new Intent().putExtra("deviceIP", "127.0.0.18")).setup().get();
        final ListView storages = (ListView) storage.findViewById(R.id.lv_devices);
        // The storage list fills asynchronously from the speaker's reply: TF card in row 0, USB
        // disk in row 1.
        waitFor(() -> storages.getAdapter().getCount() == 2);
        assertEquals("TF card", text(storages, 0, R.id.tv_name));
        assertEquals("USB disk", text(storages, 1, R.id.tv_name));

        // Tapping TF song 1 makes the speaker report "tf 2", and tapping USB song 0 gives "usb 1";
        // in both cases the reported number is the list position plus one.
        play(storage, storages, 0, TFMusicActivity.class, 1, "Harbour Lights");
        waitFor(() -> "tf 2".equals(speaker.storagePlaying));
        play(storage, storages, 1, USBMusicActivity.class, 0, "Blue Hour");
        waitFor(() -> "usb 1".equals(speaker.storagePlaying));
    }

    @Test
    public void aSpeakerThatDoesNotAnswerGetsTheNetworkError() throws Exception {
        // There is no speaker.start() here, so nothing answers at the address and the screen shows
        // the Network error toast.
        Robolectric.buildActivity(DeviceOnlineStateActivity.class,
                new Intent().putExtra("deviceIP", "127.0.0.18")).setup();
        waitFor(() -> "Network error".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the storage's song list as the storage screen does and taps a song. */
    private void play(DeviceOnlineStateActivity storage, ListView storages, int row,
            Class<?> screen, int song, String title) throws Exception {
        shadowOf(storages).performItemClick(row);
        // Robolectric does not open started activities, so the intent is taken from the shadow,
        // checked for the expected song screen class, and used to build that screen.
        Intent intent = shadowOf(storage).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // asSubclass lets buildActivity return a BaseActivity, so one helper serves both
        // TFMusicActivity and USBMusicActivity.
        BaseActivity songs = (BaseActivity) Robolectric.buildActivity(screen.asSubclass(BaseActivity.class), intent)
                .setup().get();
        final ListView list = (ListView) songs.findViewById(R.id.lv_music);
        // Waits until the list has an entry at index song, so the getView and performItemClick
        // calls below use a valid position.
        waitFor(() -> list.getAdapter().getCount() > song);
        assertEquals(title, text(list, song, R.id.tv_title));
        shadowOf(list).performItemClick(song);
        assertEquals("127.0.0.18", shadowOf(songs).getNextStartedActivity().getStringExtra("DEVICE_PLAYER_IP"));
    }

    /**
     * Builds a fresh row view from the adapter and reads one TextView from it by id.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
