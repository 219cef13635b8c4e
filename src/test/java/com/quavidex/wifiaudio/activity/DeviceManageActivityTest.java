package com.quavidex.wifiaudio.activity;

import static com.quavidex.wifiaudio.activity.BtDevicesActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;
import com.quavidex.wifiaudio.widget.DragListView;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageActivityTest {

    private final SpeakerStandIn kitchen = new SpeakerStandIn("Kitchen", "127.0.0.16");
    private final SpeakerStandIn bedroom = new SpeakerStandIn("Bedroom", "127.0.0.18");
    private DragListView list;

    @Before
    public void setUp() throws Exception {
        BtDevicesActivityTest.quietSearches();
        System.setProperty("upnp.ssdp.address", "127.0.0.16,127.0.0.18");
        kitchen.start();
        bedroom.start();
        ControlPoint cp = new ControlPoint();
        cp.start();
        for (Device d : cp.getDeviceList()) {
            DLNAContainer.getInstance().addDevice(d);
        }
    }

    @After
    public void tearDown() {
        BtDevicesActivityTest.quietSearches();
        kitchen.stop();
        bedroom.stop();
    }

    /** Opened from the main menu (as it opens it, with the app's search left out: a grouped
     * stand-in still answers SSDP, so a search would list the slave again): drag Bedroom onto Kitchen, set its volume and channel, drag it out. */
    @Test
    public void groupsSetsTheSlaveAndUngroups() throws Exception {
        DeviceManageActivity activity = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        list = (DragListView) activity.findViewById(R.id.list_device);
        waitFor(() -> list.getChildCount() == 3 && RenderUtils.getDevicesManager().get(bedroom.udn) != null
                && RenderUtils.getDevicesManager().get(bedroom.udn).getDeviceMac() != null);
        int bedroomRow = "Bedroom".equals(name(0)) ? 0 : 1;

        drag(bedroomRow, 1 - bedroomRow);
        waitFor(() -> bedroom.master == kitchen);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return list.getChildCount() == 3 && "Bedroom".equals(name(1));
        });
        assertEquals("Speakers grouped", ShadowToast.getTextOfLatestToast());

        SeekBar volume = (SeekBar) list.getChildAt(1).findViewById(R.id.seekBar_volume);
        SeekBar.OnSeekBarChangeListener l = shadowOf(volume).getOnSeekBarChangeListener();
        l.onProgressChanged(volume, 70, true);
        l.onStopTrackingTouch(volume);
        waitFor(() -> bedroom.groupVolume == 70);
        final ImageView track = (ImageView) list.getChildAt(1).findViewById(R.id.image_track);
        list.getChildAt(1).findViewById(R.id.lay_track).performClick();
        waitFor(() -> bedroom.channel == 1);
        waitFor(() -> shadowOf(track.getDrawable()).getCreatedFromResId() == R.drawable.devicemanage_devicelist_left_chanel);

        drag(1, -1);
        waitFor(() -> bedroom.master == null);
        assertEquals(0, kitchen.slaves.size());
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return "The speaker plays on its own now".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void aMasterThatDoesNotAnswerFailsTheGrouping() throws Exception {
        DeviceManageActivity activity = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        list = (DragListView) activity.findViewById(R.id.list_device);
        waitFor(() -> list.getChildCount() == 3 && RenderUtils.getDevicesManager().get(bedroom.udn) != null
                && RenderUtils.getDevicesManager().get(bedroom.udn).getDeviceMac() != null);
        int bedroomRow = "Bedroom".equals(name(0)) ? 0 : 1;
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
        float x = list.getWidth() / 2f;
        float y = row.getTop() + 10;
        float toY = to < 0 ? list.getHeight() - 2 : list.getChildAt(to).getTop() + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Thread.sleep(1100);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, y + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
