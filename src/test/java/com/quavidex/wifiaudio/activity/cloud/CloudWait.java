package com.quavidex.wifiaudio.activity.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.DLNAService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the main looper until a reply from a stand-in server has been handled. */
final class CloudWait {

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("no reply in 5 s");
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

    /** Opens the screen the activity started last, with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError(screen.getSimpleName() + " not opened: " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
