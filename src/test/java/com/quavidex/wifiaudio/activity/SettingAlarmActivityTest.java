/*
 * Drives the alarm clock screen against a SpeakerStandIn at the address the screen is opened with,
 * and checks both what the list shows and what the speaker object has stored. The single test runs
 * one sequence on shared state: two alarms are added through the header's right button and the
 * editor, one is reopened from its row and changed, another is deleted, and the last is switched
 * off. Each step waits for the asynchronous reply before checking, and later steps rely on the
 * rows that earlier steps created, so the order matters.
 */
package com.quavidex.wifiaudio.activity;

import static com.quavidex.wifiaudio.activity.BtDevicesActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quavidex.wifiaudio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingAlarmActivityTest {

    /**
     * The same address is passed to the activity as its deviceIP extra, so the screen's requests
     * reach this object.
     */
    private final SpeakerStandIn speaker = new SpeakerStandIn("Kitchen", "127.0.0.17");
    private SettingAlarmActivity activity;

    @After
    public void tearDown() {
        // As an @After method, this runs even when an assertion in the test has failed.
        speaker.stop();
    }

    /** Opened from the speaker's settings with its IP: two alarms added, one edited, one deleted, one off. */
    @Test
    public void addsEditsDeletesAndSwitchesAlarmClocks() throws Exception {
        // Started before the activity is built, so the speaker is already listening when setup()
        // runs the screen's lifecycle.
        speaker.start();
        activity = Robolectric.buildActivity(SettingAlarmActivity.class,
                new Intent().putExtra("deviceIP", "127.0.0.17")).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_alarm);

        activity.findViewById(R.id.img_right).performClick();
        edit(7, 30, 1, 2, 3, 4, 5);
        // Saving is asynchronous, so waitFor polls until the list holds the new row; a count read
        // right after the click could still see the old list.
        waitFor(() -> list.getAdapter().getCount() == 1);
        activity.findViewById(R.id.img_right).performClick();
        edit(22, 5, 6, 7);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("7:30 Workdays", row(list, 0));
        assertEquals("22:05 Weekend", row(list, 1));
        // Checks the form stored under key 1, not only the displayed text; the same array is
        // checked again after the edit.
        assertArrayEquals(new int[]{1, 62, 7, 30}, speaker.alarms.get(1));

        // Clicking row 0 reopens the editor on the first alarm, so this save changes its time to
        // 7:45 instead of adding a third alarm, and its key in speaker.alarms stays 1.
        shadowOf(list).performItemClick(0);
        edit(7, 45, 1, 2, 3, 4, 5);
        waitFor(() -> row(list, 0).equals("7:45 Workdays"));
        assertArrayEquals(new int[]{1, 62, 7, 45}, speaker.alarms.get(1));

        // Row 1 (22:05 Weekend) is opened and deleted; afterwards the key set's string form shows
        // that only key 1 remains.
        shadowOf(list).performItemClick(1);
        activity.findViewById(R.id.tv_alarm_delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("[1]", speaker.alarms.keySet().toString());

        // A fresh row view is built from the adapter and its sv_open control is clicked; the wait
        // ends when the first element of key 1's stored array becomes 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.sv_open).performClick();
        waitFor(() -> speaker.alarms.get(1)[0] == 0);
    }

    /** Sets the editor's time and days (1 Monday to 7 Sunday) and saves. */
    private void edit(int hour, int minute, int... days) {
        TimePicker picker = (TimePicker) activity.findViewById(R.id.tp_alarm);
        picker.setHour(hour);
        picker.setMinute(minute);
        int[] boxes = {R.id.cb_week_1, R.id.cb_week_2, R.id.cb_week_3, R.id.cb_week_4, R.id.cb_week_5,
                R.id.cb_week_6, R.id.cb_week_7};
        // Every one of the seven boxes is set, checked or not, so a box left checked by an earlier
        // edit can't carry over. For edit(22, 5, 6, 7), only i = 5 and i = 6 match, so only
        // cb_week_6 and cb_week_7 end up checked.
        for (int i = 0; i < 7; i++) {
            boolean on = false;
            for (int d : days) {
                // OR-ing over all the days makes a repeated day harmless, and an empty days array
                // leaves every box unchecked.
                on |= d == i + 1;
            }
            ((CheckBox) activity.findViewById(boxes[i])).setChecked(on);
        }
        activity.findViewById(R.id.tv_alarm_save).performClick();
    }

    /**
     * Builds a new row view from the adapter instead of reading the ListView's laid-out children,
     * then joins the time and day texts with one space, as in "7:30 Workdays".
     */
    private static String row(ListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(R.id.tv_time)).getText() + " "
                + ((TextView) v.findViewById(R.id.tv_day)).getText();
    }
}
