/*
 * Loops until stopThread: passes call start on the control point until it succeeds, then search,
 * and each pass copies the device list into DLNAContainer. It waits on its own monitor between
 * passes, and awake and stopThread cut that wait short.
 */
package com.quavidex.wifiaudio.dlna;

import android.util.Log;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;

/**
 * 定时搜索局域网内的音箱：前几次间隔短，之后间隔变长；找到的设备放入 DLNAContainer
 */
public class SearchThread extends Thread {

    private static final String TAG = "SearchThread";
    private static final int FAST_SEARCH_TIMES = 5;
    private static final int FAST_INTERVAL = 3000;
    private static final int NORMAL_INTERVAL = 15000;

    private final ControlPoint mControlPoint;
    private volatile boolean mStop = false;
    private volatile boolean mStarted = false;
    private int mSearchTimes = 0;

    public SearchThread(ControlPoint controlPoint) {
        mControlPoint = controlPoint;
    }

    /**
     * Setting 0 brings back the short waits; 5 or more goes straight to the long ones.
     */
    public void setSearcTimes(int searchTimes) {
        mSearchTimes = searchTimes;
    }

    /** Ends the current wait, so a search runs at once. */
    public synchronized void awake() {
        notifyAll();
    }

    public void stopThread() {
        mStop = true;
        awake();
    }

    @Override
    public void run() {
        while (!mStop) {
            try {
                if (!mStarted) {
                    mStarted = mControlPoint.start();
                } else {
                    mControlPoint.search();
                }
                for (Device device : mControlPoint.getDeviceList()) {
                    if (!mStop) {
                        DLNAContainer.getInstance().addDevice(device);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "search failed", e);
            }
            mSearchTimes++;
            synchronized (this) {
                // Checked under the lock, so a stop cannot slip in just before the wait and be
                // missed.
                if (!mStop) {
                    try {
                        // mSearchTimes is raised first, so passes 1 to 4 wait 3000 ms and pass 5
                        // onward waits 15000 ms.
                        wait(mSearchTimes < FAST_SEARCH_TIMES ? FAST_INTERVAL : NORMAL_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
