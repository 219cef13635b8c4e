/*
 * Holds process-wide state: a static instance set in onCreate, a lazily built Volley queue and
 * music SDK, the UPnP control point that other code sets, and stored tokens. onCreate sets up the
 * image loader and a Wi-Fi receiver that, while mAllowNoWifi is false, sends the user back to the
 * launcher when Wi-Fi drops. startUdpServer starts listening once per process and turns each
 * speaker announcement into an app broadcast. checkStatus starts the device search service, and
 * sendnotify posts the notification that leads back to the app.
 */
package com.quavidex.wifiaudio;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavidex.wifiaudio.dlna.DLNAService;
import com.quavidex.wifiaudio.utils.Constants;
import com.selvanix.music.api.ApiConfig;
import com.selvanix.sdk.XiamiSDK;

import org.cybergarage.upnp.ControlPoint;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：请求队列、UPnP 控制点、设备搜索服务与 UDP 设备广播
 */
public class WifiAudioAplication extends Application {

    /**
     * Also the default Volley request tag and the notification channel id.
     */
    public static final String TAG = "WifiAudioAplication";

    /** The main menu checks for an app update once per process. */
    public static boolean UPDATE_IS_UPDATE = true;

    /**
     * Null until onCreate runs, so getInstance and getXiamiSDK must not be used before then.
     */
    private static WifiAudioAplication mInstance;
    private static XiamiSDK mXiamiSDK;

    private RequestQueue mRequestQueue;
    private ControlPoint mControlPoint;
    /**
     * Starts as an empty string, so readers get "" until setSpotifyToken is called.
     */
    private String mSpotifyToken = "";
    /** While false, losing Wi-Fi sends the user back to the launcher, which shows the no-Wi-Fi page. */
    private boolean mAllowNoWifi = true;
    /**
     * Set on the first startUdpServer call and never reset, so the listener is set up at most once
     * per process.
     */
    private boolean mUdpServerStarted = false;
    /**
     * Keeps strong references, so each addActivity needs a matching removeActivity.
     */
    private final List<Activity> mActivities = new ArrayList<Activity>();

    public static WifiAudioAplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so static getters work from anything the rest of onCreate triggers.
        mInstance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Registered on the Application and never unregistered, so it listens for the whole life
        // of the process.
        registerReceiver(new WifiReceiver(), new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built on first use with the application context, so the queue does not keep an
            // Activity alive.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG; the tag lets a group of requests be cancelled
        // together through RequestQueue.cancelAll.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public ControlPoint getControlPoint() {
        return mControlPoint;
    }

    public void setControlPoint(ControlPoint controlPoint) {
        mControlPoint = controlPoint;
    }

    /** The phone's id, sent to the cloud radios as the listener id. */
    public String getDeviceID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The Qingting access token that qingting.http.Authorization stored. */
    public String getQTToken() {
        // Reads key "token" from the Constants.SHARE_NAME preferences and gives "" when none is
        // stored.
        return getSharedPreferences(Constants.SHARE_NAME, MODE_PRIVATE).getString("token", "");
    }

    /** The Xiami music api, made on first use with this app's key. */
    public static XiamiSDK getXiamiSDK() {
        if (mXiamiSDK == null) {
            // Built with mInstance, so the first call must come after onCreate.
            mXiamiSDK = new XiamiSDK(mInstance, ApiConfig.APP_KEY);
        }
        return mXiamiSDK;
    }

    public String getSpotifyToken() {
        return mSpotifyToken;
    }

    public void setSpotifyToken(String token) {
        mSpotifyToken = token;
    }

    public void setAllowNoWifi(boolean allow) {
        mAllowNoWifi = allow;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /** Starts the device search service as the app, so its notification stays. */
    public void checkStatus() {
        startService(new Intent(this, DLNAService.class).putExtra("launch", "app"));
    }

    /**
     * Speakers that join the network announce themselves on the UDP port of DeviceUdpServer; each
     * announcement is broadcast with the sender's address as "deviceIP".
     */
    public void startUdpServer() {
        if (mUdpServerStarted) {
            return;
        }
        mUdpServerStarted = true;
        DeviceUdpServer.IUdpServerCallback cb = new DeviceUdpServer.IUdpServerCallback() {
            @Override
            public void onReceiveBroadcastInfo(String data, InetAddress address) {
                // Receivers that listen for this action learn the speaker's address from
                // "deviceIP"; the data payload is not passed on.
                Intent intent = new Intent("com.quavidex.wifiaudio.ACTION_DEVICE_ADDED_BYUDP");
                intent.putExtra("deviceIP", address.getHostAddress());
                sendBroadcast(intent);
            }
        };
        DeviceUdpServer.getInstance(cb).reset(cb);
    }

    /** Notification 1 leads back to the app while a speaker is being added; DLNAService cancels it. */
    public void sendnotify() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Android 8 and later need a channel; creating one with the same id again replaces the
            // old name rather than adding a second channel.
            manager.createNotificationChannel(new NotificationChannel(TAG, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, TAG);
        } else {
            builder = new Notification.Builder(this);
        }
        // Null when the package has no launcher activity; the notification then has no tap action.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // The fixed id 1 means repeated calls replace one notification instead of stacking.
        manager.notify(1, builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(getString(R.string.app_name)).build());
    }

    private class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Only the DISCONNECTED state acts; connecting and other intermediate states are
            // ignored.
            if (info != null && info.getState() == NetworkInfo.State.DISCONNECTED && !mAllowNoWifi) {
                Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (launch != null) {
                    // NEW_TASK is needed when starting from the application context, and CLEAR_TOP
                    // removes the activities above the launcher.
                    startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }
        }
    }
}
