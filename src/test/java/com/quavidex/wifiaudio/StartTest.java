package com.quavidex.wifiaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.quavidex.wifiaudio.activity.AppMusicActivity;
import com.quavidex.wifiaudio.activity.DeviceManageActivity;
import com.quavidex.wifiaudio.activity.InstructActivity;
import com.quavidex.wifiaudio.activity.MediaServerActivity;
import com.quavidex.wifiaudio.activity.MenuMusicActivity;
import com.quavidex.wifiaudio.activity.MusicActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.activity.SearchActivity;
import com.quavidex.wifiaudio.activity.UpdateDialogActivity;
import com.quavidex.wifiaudio.activity.local.LocalMusicActivity;
import com.quavidex.wifiaudio.dlna.DLNAContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher with two speakers on the Wi-Fi, then the main menu and its entries. It
 * prints what each screen shows (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().withSpeakers("Kitchen", "127.0.0.11", "Bedroom", "127.0.0.12");
        WifiAudioAplication.UPDATE_IS_UPDATE = true;
    }

    @After
    public void tearDown() {
        host.stop();
        // The container and the update SDK are static, so they are cleared here, or the next test
        // would start with this test's speakers and update offer.
        DLNAContainer.getInstance().clear();
        BDAutoUpdateSDK.setUpdate(null);
    }

    @Test
    public void findsTheSpeakersAndOpensEveryEntryOfTheMainMenu() throws Exception {
        host.wifi(true);
        Activity search = host.launch();
        assertTrue(search instanceof SearchActivity);
        host.follow(search);
        host.run(6000);
        AppHost.print(search);
        assertTrue(AppHost.texts(search).toString().contains("2"));

        Activity menu = host.follow(search);
        assertTrue(menu instanceof MenuMusicActivity);
        AppHost.print(menu);

        // Listed in the order of the menu's rows, so row i must open entries[i].
        Class<?>[] entries = {AppMusicActivity.class, LocalMusicActivity.class, MediaServerActivity.class, MusicActivity.class};
        ListView list = (ListView) menu.findViewById(R.id.list_menu_music);
        for (int i = 0; i < entries.length; i++) {
            AppHost.click(list, i);
            Activity screen = host.follow(menu);
            assertEquals(entries[i], screen.getClass());
            AppHost.print(screen);
        }
        int[] buttons = {R.id.tv_instructions, R.id.lay_playstate, R.id.tv_left};
        // Paired by index with buttons; the last, DeviceManageActivity, stays on top for the check
        // after the loop.
        Class<?>[] opened = {InstructActivity.class, PlayActivity.class, DeviceManageActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Activity screen = host.follow(menu);
            assertEquals(opened[i], screen.getClass());
            AppHost.print(screen);
        }
        host.run(1000);
        String devices = AppHost.texts(host.current()).toString();
        assertTrue(devices, devices.contains("Kitchen") && devices.contains("Bedroom"));

        // The Wi-Fi drops (the app goes back to the launcher) and comes back: the speakers are found again.
        host.wifi(false);
        // With the Wi-Fi gone the menu has started the launcher again, and following it opens a
        // new SearchActivity.
        search = host.follow(menu);
        assertTrue(search instanceof SearchActivity);
        host.follow(search);
        host.wifi(true);
        // Eight seconds after the Wi-Fi returns for the speakers to be found again.
        host.run(8000);
        AppHost.print(search);
        assertTrue(AppHost.texts(search).toString().contains("2"));
        menu = host.follow(search);
        AppHost.print(menu);
        // contains is called on the list, not on its string, so one TextView must read exactly
        // this.
        assertTrue(AppHost.texts(menu).contains("2 speakers connected"));
        menu.findViewById(R.id.tv_left).performClick();
        devices = AppHost.texts(host.follow(menu)).toString();
        assertTrue(devices, devices.contains("Kitchen") && devices.contains("Bedroom"));
    }

    @Test
    public void withoutWifiTheLauncherShowsTheNoWifiPage() {
        host.wifi(false);
        Activity search = host.launch();
        AppHost.print(search);
        // Without Wi-Fi the search layout is hidden and the no-Wi-Fi layout is shown instead.
        assertEquals(View.VISIBLE, search.findViewById(R.id.lay_no_wifi).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.lay_search).getVisibility());
    }

    @Test
    public void anOfferedUpdateOpensTheUpdateDialog() throws Exception {
        host.wifi(true);
        // 3 × 0x100000 is 3 145 728 bytes, that is 3 × 1 048 576, which the dialog is expected to
        // show as 3.00MB.
        BDAutoUpdateSDK.setUpdate(new AppUpdateInfo("2.0", 3 * 0x100000));
        // The menu opens directly, skipping the launcher and the search, so its start alone must
        // lead to the update dialog.
        Activity menu = host.open(new android.content.Intent(WifiAudioAplication.getInstance(), MenuMusicActivity.class));
        Activity dialog = host.follow(menu);
        assertTrue(dialog instanceof UpdateDialogActivity);
        AppHost.print(dialog);
        assertTrue(AppHost.texts(dialog).contains("3.00MB"));
    }
}
