/*
 * Checks that the list of music sources is sorted by the use counts SqlUtil stores, and that
 * opening a source raises its count and moves it up once the screen resumes.
 */
package com.quavidex.wifiaudio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.cloud.XiamiMainActivity;
import com.quavidex.wifiaudio.utils.SqlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppMusicActivityTest {

    @Test
    public void theSourcesAreOrderedByUse() {
        String tunein = RuntimeEnvironment.getApplication().getString(R.string.title_online);
        String xiami = RuntimeEnvironment.getApplication().getString(R.string.title_xiami);
        String amazon = RuntimeEnvironment.getApplication().getString(R.string.title_amazon);
        SqlUtil.addCount(RuntimeEnvironment.getApplication(), tunein, 12);
        // Seeded counts of 12 and 11, with none for the third source, give the order tunein,
        // xiami, amazon.
        SqlUtil.addCount(RuntimeEnvironment.getApplication(), xiami, 11);
        ActivityController<AppMusicActivity> controller = Robolectric.buildActivity(AppMusicActivity.class).setup();
        ListView platforms = (ListView) controller.get().findViewById(R.id.lv_platform);
        assertEquals(List.of(tunein, xiami, amazon), names(platforms));

        for (int i = 0; i < 2; i++) {
            // Looked up on each pass: after the first click xiami's count ties tunein's at 12, so
            // its row is not assumed.
            int at = names(platforms).indexOf(xiami);
            platforms.performItemClick(null, at, at);
            assertEquals(XiamiMainActivity.class.getName(),
                    shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
            // The list is sorted again on resume; two clicks take xiami from 11 to 13, past
            // tunein's 12.
            controller.pause().resume();
        }
        assertEquals(List.of(xiami, tunein, amazon), names(platforms));
        assertEquals(Integer.valueOf(13), SqlUtil.queryCount(controller.get(), xiami));
    }

    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<String>();
        // Reads the first three rows; getView with no convertView builds each row anew from the
        // adapter.
        for (int i = 0; i < 3; i++) {
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.package_name)).getText().toString());
        }
        return out;
    }
}
