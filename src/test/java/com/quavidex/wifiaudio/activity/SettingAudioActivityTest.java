/*
 * Walks the app from its launcher to a speaker's settings screen through AppHost, then exercises
 * the settings against the SpeakerStandIn that AppHost created. One test selects the left channel,
 * runs a firmware update and resets the speaker through the confirm dialog. The other tries an
 * empty name and then a real new name, and follows the rename back to the speakers list and the
 * main menu. The menu and speakers activities are kept in fields because the rename test reads
 * their text after the settings screen has finished.
 */
package com.quavidex.wifiaudio.activity;

import static com.quavidex.wifiaudio.activity.BtDevicesActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.AppHost;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.dlna.DLNAContainer;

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
public class SettingAudioActivityTest {

    private AppHost host;
    private SpeakerStandIn speaker;
    private Activity menu;
    private Activity speakers;

    @Before
    public void setUp() throws Exception {
        // The same call runs again in tearDown after the host is stopped, so it brackets every
        // test.
        BtDevicesActivityTest.quietSearches();
        host = new AppHost().withSpeakers("Kitchen", "127.0.0.18");
        // The only speaker AppHost was given here; its fields record what the app sent it.
        speaker = host.speakers.get(0);
    }

    @After
    public void tearDown() {
        host.stop();
        BtDevicesActivityTest.quietSearches();
    }

    /** From the start: the launcher finds the speaker, the main menu opens the speakers, its row the settings. */
    private SettingAudioActivity open() throws Exception {
        menu = host.menu();
        menu.findViewById(R.id.tv_left).performClick();
        speakers = host.follow(menu);
        final ListView devices = (ListView) speakers.findViewById(R.id.list_device);
        // The list is polled until it has two laid-out children; the first child's lay_setting
        // button is what opens SettingAudioActivity.
        waitFor(() -> devices.getChildCount() == 2);
        devices.getChildAt(0).findViewById(R.id.lay_setting).performClick();
        // follow() builds the activity that the current screen started, here the settings screen.
        return (SettingAudioActivity) host.follow(host.current());
    }

    @Test
    public void setsTheChannelUpdatesTheFirmwareAndResets() throws Exception {
        // Set before the screen opens, so the firmware check finds a version newer than the
        // installed 1.0.0 that the screen then shows.
        speaker.newFirmware = "1.1.0";
        final SettingAudioActivity activity = open();
        waitFor(() -> "1.0.0".equals(((TextView) activity.findViewById(R.id.tv_firmware)).getText().toString()));

        activity.findViewById(R.id.img_L).performClick();
        waitFor(() -> speaker.channel == 1);
        assertTrue(activity.findViewById(R.id.img_L).isSelected());

        // The update runs over many ticks: each poll advances the main looper by 3 s so that
        // pending delayed messages run, until the speaker reports progress 100.
        activity.findViewById(R.id.tv_updata_path).performClick();
        waitFor(() -> "The speaker is updating its firmware".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return speaker.updateProgress == 100;
        });
        assertEquals("1.1.0", speaker.firmware);
        // The update URL the speaker received is the app's c_chip_config string resource.
        assertEquals(activity.getString(R.string.c_chip_config), speaker.updateUrl);

        activity.findViewById(R.id.tv_delete).performClick();
        // The reset goes through a DialogActivity started for a result; Robolectric does not
        // launch started activities itself, so the test builds it from the captured intent and
        // confirms.
        Intent reset = shadowOf(activity).getNextStartedActivityForResult().intent;
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, reset).setup().get();
        dialog.findViewById(R.id.tv_delete_down).performClick();
        waitFor(dialog::isFinishing);
        // One reset was received, and the channel went back from the left-channel value 1 set
        // above to 0; 21008 is the result code the dialog sets.
        assertEquals(1, speaker.resets);
        assertEquals(0, speaker.channel);
        assertEquals(21008, shadowOf(dialog).getResultCode());
    }

    @Test
    public void renamesTheSpeakerButNotToAnEmptyName() throws Exception {
        final SettingAudioActivity activity = open();
        EditText name = (EditText) activity.findViewById(R.id.et_rename);
        // An empty name submitted with the Done action is rejected, and the field goes back to the
        // current name, Kitchen.
        name.setText("");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Kitchen", name.getText().toString());

        name.setText("Living Room");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A valid name makes the screen finish with a confirmation toast; the received log shows
        // the httpapi command that was sent.
        waitFor(activity::isFinishing);
        assertEquals("Speaker renamed", ShadowToast.getTextOfLatestToast());
        assertEquals("Living Room", speaker.name);
        assertTrue(speaker.received.contains("httpapi setDeviceName:Living Room"));

        // The search finds the speaker again under its new name.
        for (int i = 0; i < 40 && !AppHost.texts(speakers).contains("Living Room"); i++) {
            // Up to 40 rounds of host.run(500), stopping as soon as the speakers screen shows the
            // new name found by the ongoing search.
            host.run(500);
        }
        assertTrue(AppHost.texts(speakers).contains("Living Room"));
        // The menu still counts one speaker, so the renamed speaker is not counted a second time.
        assertTrue(AppHost.texts(menu).contains("1 speakers connected"));
    }
}
