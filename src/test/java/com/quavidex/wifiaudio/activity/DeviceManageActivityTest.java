/*
 * Exercises speaker grouping on the device-management screen, using two SpeakerStandIn objects
 * hosted by AppHost while the app's search keeps running. Dragging Bedroom's DragListView row onto
 * Kitchen's groups it. The grouped row's volume bar and channel button then reach Bedroom, and
 * dragging the row below the list ungroups it. The second test stops Kitchen before the drag to
 * get the failure toast. Polling goes through BtDevicesActivityTest.waitFor, and quietSearches
 * runs before and after each test.
 */
package com.quavidex.wifiaudio.activity;

import static com.quavidex.wifiaudio.activity.BtDevicesActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavidex.wifiaudio.AppHost;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;
import com.quavidex.wifiaudio.widget.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageActivityTest {

    private AppHost host;
    private SpeakerStandIn kitchen;
    private SpeakerStandIn bedroom;
    private DragListView list;

    @Before
    public void setUp() throws Exception {
        BtDevicesActivityTest.quietSearches();
        host = new AppHost().withSpeakers("Kitchen", "127.0.0.16", "Bedroom", "127.0.0.18");
        kitchen = host.speakers.get(0);
        bedroom = host.speakers.get(1);
    }

    @After
    public void tearDown() {
        host.stop();
        BtDevicesActivityTest.quietSearches();
    }

    /** From the launcher, with the app's search running: the main menu opens the speakers. */
    private void open() throws Exception {
        Activity menu = host.menu();
        menu.findViewById(R.id.tv_left).performClick();
        list = (DragListView) host.follow(menu).findViewById(R.id.list_device);
        // No drag is tried until three rows are shown and Bedroom's devices-manager entry has a
        // MAC address.
        waitFor(() -> list.getChildCount() == 3 && RenderUtils.getDevicesManager().get(bedroom.udn) != null
                && RenderUtils.getDevicesManager().get(bedroom.udn).getDeviceMac() != null);
    }

    /** Drag Bedroom onto Kitchen, set its volume and channel, drag it out; the search runs all along. */
    @Test
    public void groupsSetsTheSlaveAndUngroups() throws Exception {
        open();
        // Search order decides which row Bedroom takes, so it is found by name, and the other of
        // rows 0 and 1 is the target: 1 - 0 = 1, 1 - 1 = 0.
        int bedroomRow = "Bedroom".equals(name(0)) ? 0 : 1;

        drag(bedroomRow, 1 - bedroomRow);
        waitFor(() -> bedroom.master == kitchen);
        Thread.sleep(2000); // a search begun before Bedroom joined ends while the app still holds Bedroom back
        // Each poll advances the main looper 10 s so that delayed list refreshes run. Once
        // grouped, Bedroom is expected as row 1, directly under Kitchen, with three rows in all.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return list.getChildCount() == 3 && "Bedroom".equals(name(1));
        });
        assertEquals("Speakers grouped", ShadowToast.getTextOfLatestToast());
        // A search later, Bedroom is still listed only under Kitchen.
        host.run(17000);
        // The count staying at three shows that the later search did not give Bedroom a second
        // row.
        assertEquals(3, list.getChildCount());

        SeekBar volume = (SeekBar) list.getChildAt(1).findViewById(R.id.seekBar_volume);
        // The listener is called directly: first a progress change marked as from the user, then
        // the release. Only after both is the group volume 70 expected on Bedroom.
        SeekBar.OnSeekBarChangeListener l = shadowOf(volume).getOnSeekBarChangeListener();
        l.onProgressChanged(volume, 70, true);
        l.onStopTrackingTouch(volume);
        waitFor(() -> bedroom.groupVolume == 70);
        final ImageView track = (ImageView) list.getChildAt(1).findViewById(R.id.image_track);
        // Tapping the channel row is expected to set channel 1 on Bedroom and show the
        // left-channel drawable on the row's icon.
        list.getChildAt(1).findViewById(R.id.lay_track).performClick();
        waitFor(() -> bedroom.channel == 1);
        waitFor(() -> shadowOf(track.getDrawable()).getCreatedFromResId() == R.drawable.devicemanage_devicelist_left_chanel);

        // to = -1 drops the row at the list's height minus 2, below every row, which is the
        // ungroup gesture.
        drag(1, -1);
        waitFor(() -> bedroom.master == null);
        assertEquals(0, kitchen.slaves.size());
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return "The speaker plays on its own now".equals(ShadowToast.getTextOfLatestToast());
        });
        // The search finds Bedroom on its own again.
        for (int i = 0; i < 40 && list.getChildCount() != 3; i++) {
            host.run(500);
        }
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void aMasterThatDoesNotAnswerFailsTheGrouping() throws Exception {
        open();
        int bedroomRow = "Bedroom".equals(name(0)) ? 0 : 1;
        // Kitchen is stopped before the drag, so the grouping has no master that answers, and
        // Bedroom must stay without one.
        kitchen.stop();
        drag(bedroomRow, 1 - bedroomRow);
        waitFor(() -> "Grouping failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(bedroom.master);
    }

    private String name(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.device_Name)).getText().toString();
    }

    /** Holds a row by its name for a second, then moves it onto row "to" (-1: below the list) and lets go. */
    private void drag(int from, int to) throws InterruptedException {
        View row = list.getChildAt(from);
        // Touches land at the list's horizontal centre, 10 px below the top of the held row and of
        // the target row.
        float x = list.getWidth() / 2f;
        float y = row.getTop() + 10;
        float toY = to < 0 ? list.getHeight() - 2 : list.getChildAt(to).getTop() + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 1.1 s of real time between the down event and a 1 px move is the long press that
        // picks the row up. The next move jumps straight to the target, and the up event drops the
        // row there.
        Thread.sleep(1100);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, y + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, toY, 0));
        // Runs what the drop posted to the main looper before the caller starts waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
