package com.quavidex.wifiaudio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.AppHost;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.SearchThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class BtDevicesActivityTest {

    @Before
    public void freshDatabase() {
        AppHost.freshDatabase();
    }

    private final SpeakerStandIn speaker = new SpeakerStandIn("Kitchen", "127.0.0.16");

    @After
    public void tearDown() {
        speaker.stop();
    }

    /** Opened from a speaker's Bluetooth icon in the device list: the list is empty, so a search starts. */
    @Test
    public void searchesAndConnectsABluetoothDevice() throws Exception {
        speaker.btInRange.put("11:22:33:44:55:66", "Headphones");
        speaker.start();
        BtDevicesActivity activity = Robolectric.buildActivity(BtDevicesActivity.class,
                new Intent().putExtra("deviceIP", "127.0.0.16")).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_wifilist);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(speaker.received.contains("httpapi Bluetooth:Search"));
        assertEquals("Headphones", text(list, R.id.tv_name));
        assertEquals("Not connected", text(list, R.id.tv_status));

        shadowOf(list).performItemClick(0);
        waitFor(() -> "Connected".equals(text(list, R.id.tv_status)));
        assertEquals(Integer.valueOf(1), speaker.btFound.get("11:22:33:44:55:66"));
    }

    @Test
    public void aSpeakerThatDoesNotAnswerFailsTheSearch() throws Exception {
        BtDevicesActivity activity = Robolectric.buildActivity(BtDevicesActivity.class,
                new Intent().putExtra("deviceIP", "127.0.0.16")).setup().get();
        activity.findViewById(R.id.tv_scan).performClick();
        waitFor(() -> "Bluetooth search failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(ListView list, int id) {
        TextView tv = (TextView) list.getAdapter().getView(0, null, list).findViewById(id);
        return tv.getText().toString();
    }

    /**
     * Stops the device searches an earlier test's DLNAService left running in this JVM (their
     * threads would put that test's speakers back into the shared DLNAContainer) and empties it.
     */
    public static void quietSearches() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof SearchThread) {
                ((SearchThread) t).stopThread();
            }
        }
        DLNAContainer.getInstance().clear();
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
