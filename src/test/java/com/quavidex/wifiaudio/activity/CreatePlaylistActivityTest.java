/*
 * Checks CreatePlaylistActivity's name rules. Tapping done with an empty name shows a toast and
 * leaves the screen open. A new name finishes the screen, stores the playlist through SqlUtil and
 * sends a broadcast with action "playlist". A second screen given the same name is refused with
 * another toast.
 */
package com.quavidex.wifiaudio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.utils.SqlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreatePlaylistActivityTest {

    @Test
    public void anEmptyOrTakenNameIsRefusedAndANewOneIsStored() {
        CreatePlaylistActivity activity = Robolectric.buildActivity(CreatePlaylistActivity.class).setup().get();
        activity.findViewById(R.id.tv_done).performClick();
        assertEquals("Please enter a playlist name", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_listname)).setText("Road trip");
        activity.findViewById(R.id.tv_done).performClick();
        assertTrue(activity.isFinishing());
        // The stored name maps to id 1, the first playlist in this test's database.
        assertEquals(Integer.valueOf(1), SqlUtil.queryPlaylist(activity).get("Road trip"));
        assertEquals("playlist", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // A fresh activity reads the same database, so the name stored above now counts as taken.
        CreatePlaylistActivity again = Robolectric.buildActivity(CreatePlaylistActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.et_listname)).setText("Road trip");
        again.findViewById(R.id.tv_done).performClick();
        assertEquals("A playlist with this name already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }
}
