/*
 * Opens the main menu with two speakers given to the host, then taps each of the first four list
 * rows and three buttons on it. After each tap it checks that the screen host.follow returns has
 * the expected class, then walks that screen's view tree. Size and position faults from every
 * screen go into one list, which is asserted empty only at the end, so a single run reports all of
 * them. Each tap idles the main looper before the next step.
 */
package com.quavidex.wifiaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavidex.wifiaudio.activity.AppMusicActivity;
import com.quavidex.wifiaudio.activity.DeviceManageActivity;
import com.quavidex.wifiaudio.activity.InstructActivity;
import com.quavidex.wifiaudio.activity.MediaServerActivity;
import com.quavidex.wifiaudio.activity.MenuMusicActivity;
import com.quavidex.wifiaudio.activity.MusicActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.activity.local.LocalMusicActivity;
import com.quavidex.wifiaudio.dlna.DLNAContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start on a phone of 360 by 740 dp, drawn natively: each screen the main menu opens is reached
 * by a touch on its control, and no control or text on it is 0 px, off the screen or a blank image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
        // Clears the shared DLNAContainer instance so that devices found in this test do not carry
        // into another one.
        DLNAContainer.getInstance().clear();
    }

    @Test
    public void eachScreenOfTheMainMenuIsReachedByTouchAndShowsItsControls() throws Exception {
        host = new AppHost().withSpeakers("Kitchen", "127.0.0.11", "Bedroom", "127.0.0.12");
        Activity menu = host.menu();
        assertTrue(menu instanceof MenuMusicActivity);
        List<String> faults = new ArrayList<String>();
        check(menu, faults);

        // getChildAt counts only the rows laid out on screen, so index i is the i-th menu entry
        // only while the list is unscrolled and these four rows fit.
        ListView list = (ListView) menu.findViewById(R.id.list_menu_music);
        Class<?>[] entries = {AppMusicActivity.class, LocalMusicActivity.class, MediaServerActivity.class, MusicActivity.class};
        for (int i = 0; i < entries.length; i++) {
            touch(list.getChildAt(i));
            Activity screen = host.follow(menu);
            // A null screen is mapped to null so the assertion fails with both classes shown
            // instead of throwing a NullPointerException.
            assertEquals(entries[i], screen == null ? null : screen.getClass());
            check(screen, faults);
        }
        int[] buttons = {R.id.tv_instructions, R.id.lay_playstate, R.id.tv_left};
        Class<?>[] opened = {InstructActivity.class, PlayActivity.class, DeviceManageActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            touch(menu.findViewById(buttons[i]));
            Activity screen = host.follow(menu);
            assertEquals(opened[i], screen == null ? null : screen.getClass());
            // These screens get a further 500 ms on the host before their views are checked.
            host.run(500);
            check(screen, faults);
        }
        assertTrue(faults.toString(), faults.isEmpty());
    }

    /** A finger's tap on the middle of the view, dispatched from the top of the window as a phone does. */
    private void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Aims at the centre: a view at 20,100 that is 200 by 48 px is tapped at 120,124.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching from the root lets hit testing and any parent interception run as they would
        // on a device.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event and shares its down time, so the pair is
        // read as one tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets click handlers and the posts they make run before the caller looks for the opened
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Each shown control and text has a size and lies on the screen, or in a view that scrolls. */
    private void check(Activity screen, List<String> faults) {
        View root = screen.getWindow().getDecorView();
        check(root, root, false, screen.getClass().getSimpleName(), faults);
    }

    private void check(View view, View root, boolean scrolls, String screen, List<String> faults) {
        // A view that is invisible or gone skips its whole subtree, so hidden controls are never
        // reported.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.isClickable() || view instanceof TextView && ((TextView) view).getText().length() > 0) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // For example, on a root 1080 px wide, a view at x 1000 that is 120 px wide ends at
            // 1120 and counts as off.
            boolean off = at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth() || at[1] + view.getHeight() > root.getHeight();
            boolean blank = view instanceof ImageView && ((ImageView) view).getDrawable() == null && view.getBackground() == null;
            // Being off the screen is allowed inside scrolling content, but a zero size or a blank
            // image is always a fault.
            if (view.getWidth() == 0 || view.getHeight() == 0 || off && !scrolls || blank) {
                // Ids of 0 or below have no resource entry, so the class name labels the fault
                // instead.
                String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
                faults.add(screen + "." + id + " " + view.getWidth() + "x" + view.getHeight() + " at " + at[0] + "," + at[1]);
            }
        }
        if (view instanceof ViewGroup) {
            // Once any ancestor scrolls, every descendant inherits the flag.
            boolean inner = scrolls || view instanceof ScrollView || view instanceof AbsListView || view instanceof ViewPager;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(((ViewGroup) view).getChildAt(i), root, inner, screen, faults);
            }
        }
    }
}
