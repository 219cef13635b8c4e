// Stand-in for the music SDK's Logger (outside code that can't be had): writes to the Android log.
package com.selvanix.core.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "MusicSDK";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
