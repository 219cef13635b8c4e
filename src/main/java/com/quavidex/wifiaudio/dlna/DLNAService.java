/*
 * Runs UPnP device discovery in the background for as long as the service lives and Wi-Fi is up.
 * onCreate builds a ControlPoint, publishes it on the application singleton, pairs it with a
 * SearchThread and registers a broadcast receiver. onStartCommand starts or wakes that thread. A
 * Wi-Fi disconnect stops the thread, nulls both fields and clears DLNAContainer; a later connect
 * rebuilds the control point and restarts the search. mControlPoint and mSearchThread are shared
 * by the lifecycle callbacks and the receiver, and a null mControlPoint is what blocks startThread
 * until the next connect.
 */
package com.quavidex.wifiaudio.dlna;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.utils.LogUtils;

import org.cybergarage.upnp.ControlPoint;

public class DLNAService extends Service {

    private static final String TAG = "DLNAService";

    private WifiStateReceiver mWifiStateReceiver;

    private NotificationManager mNotifyMgr;

    private ControlPoint mControlPoint;

    private SearchThread mSearchThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.logDlnaWch(TAG, "onCreate");
        super.onCreate();
        mNotifyMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Runs after mNotifyMgr is set, because onStartCommand relies on it being non-null.
        init();
    }

    @Override
    public void onDestroy() {
        LogUtils.logDlnaWch(TAG, "onDestroy");
        super.onDestroy();
        unInit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logDlnaWch(TAG, "onStartCommand");
        // Starts or wakes the search on every start request, whatever the intent carries.
        startThread();

        // A null intent is what Android passes when it recreates a sticky service after killing
        // it, so notification 1 is cancelled with no launch extra to check.
        if (null == intent) {
            mNotifyMgr.cancel(1);
            return super.onStartCommand(intent, flags, startId);
        }

        String str = intent.getStringExtra("launch");
        // Notification 1 stays only when the "launch" extra is exactly "app"; a missing or
        // different value cancels it.
        if (null == str || !str.equals("app")) {
            mNotifyMgr.cancel(1); // 干掉通知
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void init() {
        mControlPoint = new ControlPoint();
        WifiAudioAplication.getInstance().setControlPoint(mControlPoint);
        mSearchThread = new SearchThread(mControlPoint);
        registerWifiStateReceiver();
    }

    private void unInit() {
        stopThread();
        unregisterWifiStateReceiver();
    }

    private void startThread() {
        // After stopThread both fields are null, so nothing starts until the Wi-Fi connected
        // branch has recreated the control point.
        if (null == mControlPoint) return;
        if (null != mSearchThread) {
            Log.e(TAG, "thread is not null");
            // Resets the thread's search counter to 0 instead of replacing the thread.
            mSearchThread.setSearcTimes(0);
        } else {
            Log.e(TAG, "thread is null, create a new thread");
            mSearchThread = new SearchThread(mControlPoint);
        }

        // A thread that is already running is woken rather than started again.
        if (mSearchThread.isAlive()) {
            Log.e(TAG, "thread is alive");
            mSearchThread.awake();
        } else {
            Log.e(TAG, "start the thread");
            mSearchThread.start();
        }
    }

    private void stopThread() {
        if (null != mSearchThread) {
            // Stops the search thread before stopping the control point it uses, then drops both
            // references so the next start builds fresh ones.
            mSearchThread.stopThread();
            mControlPoint.stopNotInMainThread();
            mSearchThread = null;
            mControlPoint = null;
            Log.e(TAG, "stop dlna service");
        }
    }

    private void registerWifiStateReceiver() {
        if(null == mWifiStateReceiver) {
            mWifiStateReceiver = new WifiStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            // Also listens for a custom one-key-config action alongside the Wi-Fi state broadcast.
            filter.addAction("ACTION_ONEKEYCONFIGSEARCH");
            registerReceiver(mWifiStateReceiver, filter);
        }
    }

    private void unregisterWifiStateReceiver() {
        if (null != mWifiStateReceiver) {
            unregisterReceiver(mWifiStateReceiver);
            mWifiStateReceiver = null;
        }
    }

    private class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only DISCONNECTED and CONNECTED are handled; intermediate states such as
                // CONNECTING leave the search untouched.
                if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    Log.e(TAG, "wifi disconnected");
                    stopThread();
                    // Discovered devices are cleared, so nothing found on the old network survives
                    // a disconnect.
                    DLNAContainer.getInstance().clear();
                } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    Log.e(TAG, "wifi connected");
                    // A control point left alive by the service is reused; a new one is published
                    // again so the application never holds a stopped instance.
                    if (null == mControlPoint) {
                        mControlPoint = new ControlPoint();
                        WifiAudioAplication.getInstance().setControlPoint(mControlPoint);
                    }
                    startThread();
                }
            } else if (intent.getAction().equals("ACTION_ONEKEYCONFIGSEARCH")) {
                // The flag defaults to false when the extra is absent.
                boolean flag = intent.getBooleanExtra("INTENT_ONEKEYCONFIGSEARCH", false);
                if (null != mSearchThread) {
                    if (flag) {
                        Log.e(TAG, "startOneKeyConfigSerachTimer");
                    } else {
                        Log.e(TAG, "stopOneKeyConfigSerachTimer");
                    }
                }
            }
        }

    }
}
