/*
 * Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent): an analytics service
 * that is not rebuilt. It records nothing and sends nothing.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TCAgent {

    public static void init(Context context, String appId, String channelId) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onError(Context context, Throwable e) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void setReportUncaughtExceptions(boolean enable) {
    }
}
