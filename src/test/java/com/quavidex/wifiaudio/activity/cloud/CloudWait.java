package com.quavidex.wifiaudio.activity.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.AppHost;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.AppMusicActivity;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.DLNAService;


import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.SpeakerStandIn;

/** Runs the main looper until a reply from a stand-in server has been handled. */
final class CloudWait {

    static void until(BooleanSupplier done) throws InterruptedException {
        until(5, done);
    }

    /** Each round lets 50 ms pass, on the clock and on the main looper's. */
    static void until(int seconds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("no reply in " + seconds + " s");
        }
    }

    /** Starts the search as the app does, until the stand-in speaker at the address is found. */
    static ServiceController<DLNAService> findSpeaker(String address) throws InterruptedException {
        System.setProperty("upnp.ssdp.address", address);
        ServiceController<DLNAService> service = Robolectric.buildService(DLNAService.class,
                new Intent().putExtra("launch", "app")).create().startCommand(0, 1);
        until(() -> DLNAContainer.getDevices().size() == 1);
        return service;
    }

    /** The last broadcast with the action. */
    static Intent broadcast(Activity from, String action) {
        List<Intent> sent = shadowOf(from.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no " + action);
    }

    /** What the stand-in speaker plays once the app has sent it a list. */
    static String playing(SpeakerStandIn speaker) throws InterruptedException {
        until(() -> "PLAYING".equals(speaker.transportState));
        return speaker.playList.get(speaker.playIndex - 1).get("content_url");
    }

    /**
     * From the start, with the host's speakers on the Wi-Fi: the launcher, the main menu, its music
     * sources list, and there the source with this title.
     */
    static AppMusicActivity sources(AppHost host, int title) throws Exception {
        Activity menu = host.menu();
        AppHost.click((ListView) menu.findViewById(R.id.list_menu_music), 0);
        AppMusicActivity sources = (AppMusicActivity) host.follow(menu);
        ListView list = sources.findViewById(R.id.lv_platform);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), sources.getString(title))) {
                list.performItemClick(null, i, i);
                return sources;
            }
        }
        throw new AssertionError(sources.getString(title) + " not listed");
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The intent the app started for the screen, passing over others it started meanwhile. */
    static Intent started(Activity from, Predicate<Intent> screen) {
        Intent[] found = new Intent[1];
        try {
            until(() -> {
                Intent intent;
                while (found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                    found[0] = screen.test(intent) ? intent : null;
                }
                return found[0] != null;
            });
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return found[0];
    }

    /** Opens the screen the activity started, with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = started(from, i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
