package com.quavidex.wifiaudio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.SpeakerStandIn;

/**
 * Robolectric as the phone: Wi-Fi, the speakers on the LAN (stand-ins), the launcher from the
 * manifest, and the activities and services the app starts, in the order it starts them.
 */
public class AppHost {

    public final List<SpeakerStandIn> speakers = new ArrayList<SpeakerStandIn>();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

    public AppHost withSpeakers(String... nameAndIp) throws Exception {
        StringBuilder addresses = new StringBuilder();
        // Arguments come in name/IP pairs. A trailing unpaired name is ignored.
        for (int i = 0; i + 1 < nameAndIp.length; i += 2) {
            SpeakerStandIn speaker = new SpeakerStandIn(nameAndIp[i], nameAndIp[i + 1]);
            speaker.start();
            speakers.add(speaker);
            addresses.append(addresses.length() == 0 ? "" : ",").append(nameAndIp[i + 1]);
        }
        System.setProperty("upnp.ssdp.address", addresses.toString());
        return this;
    }

    public void wifi(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        // The same info serves as both the Wi-Fi network and the active network, so code reading
        // either one sees the change.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        // The broadcast tells the receivers, and idle lets them run before returning.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        idle();
    }

    /** Starts the manifest's launcher as the home screen does. */
    public Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // This is null when the manifest has no launcher activity, and open would then fail.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(launcher);
    }

    /** With the Wi-Fi on, the launcher finds the speakers and opens the main menu. */
    public Activity menu() throws Exception {
        wifi(true);
        Activity search = launch();
        // The first follow starts the services the launcher asked for and opens nothing yet.
        follow(search);
        // Six seconds of real and looper time let the search find the speakers.
        run(6000);
        // The second follow opens what the launcher started after finding them.
        return follow(search);
    }

    /** Opens the activity an intent names, and keeps it on top of the task. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            // The intent must name its component. An action-only intent fails here.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            screens.add(controller);
            // The running task shows only the newest screen on top, for code that asks
            // ActivityManager what is in front.
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(controller.get(), cls);
            ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(am).setTasks(Collections.singletonList(task));
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Runs the services the app asked for (one already running only gets the start command, as on a
     * phone) and opens the next activity it started, or returns null.
     */
    @SuppressWarnings("unchecked")
    public Activity follow(Activity from) throws Exception {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
            ServiceController<? extends Service> running = null;
            // There is at most one controller per service class. A second start reuses it.
            for (ServiceController<? extends Service> c : services) {
                running = cls.isInstance(c.get()) ? c : running;
            }
            if (running == null) {
                services.add(running = Robolectric.buildService(cls, service).create());
            }
            // Every start intent gets onStartCommand again, as for a running service on a phone.
            // The startId is always 1.
            running.withIntent(service).startCommand(0, 1);
        }
        // Only activities started from `from` are seen. Activities started elsewhere stay queued.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : open(next);
    }

    /**
     * Each test has an application of its own, but DatabaseHelper keeps its instance in a static
     * field: a new one opens this test's database.
     */
    public static void freshDatabase() {
        // The field name must match DatabaseHelper's static field, or the reflection call fails.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.quavidex.wifiaudio.db.DatabaseHelper.class, "mInstance", null);
    }

    /** Lets the looper and the app's threads run for a while. */
    public void run(long millis) throws InterruptedException {
        // Real time passes for the app's own threads and sockets while the looper advances in 50
        // ms steps. run(6000) takes about 120 steps.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees on the screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Invisible and gone views, with their children, are skipped. The order is depth-first in
        // layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity));
    }

    /** The screen on top. */
    public Activity current() {
        // This throws when no screen has been opened.
        return screens.get(screens.size() - 1).get();
    }

    public void stop() {
        // Screens close in the order they opened, then services, then the speakers' servers.
        for (ActivityController<? extends Activity> c : screens) {
            c.pause().stop().destroy();
        }
        for (ServiceController<? extends Service> c : services) {
            c.destroy();
        }
        for (SpeakerStandIn speaker : speakers) {
            speaker.stop();
        }
    }

    public static void click(AdapterView<?> list, int position) {
        // getChildAt is null for a row that is not laid out.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }
}
