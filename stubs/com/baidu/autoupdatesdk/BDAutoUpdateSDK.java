/*
 * Stand-in for the Baidu app-update SDK (an app-update service, not rebuilt). It answers "no
 * update": the check calls back only with an update that a test's own call of setUpdate offered,
 * and there is nothing to download or install.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

import java.io.IOException;

public class BDAutoUpdateSDK {

    private static AppUpdateInfo update;

    /** For tests only: the update the next checks offer; null for none. */
    public static void setUpdate(AppUpdateInfo info) {
        update = info;
    }

    public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
        if (update != null) {
            callback.onCheckUpdateCallback(update, null);
        }
    }

    public static void cpUpdateDownload(Context context, AppUpdateInfo info, CPUpdateDownloadCallback callback) {
        callback.onStart();
        callback.onFail(new IOException("no update service"), "no update service");
    }

    /**
     * This installs nothing here, unlike the Baidu SDK, which starts installing the downloaded
     * APK.
     */
    public static void cpUpdateInstall(Context context, String apkPath) {
    }
}
