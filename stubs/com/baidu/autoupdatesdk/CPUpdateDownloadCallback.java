/*
 * Stand-in for the Baidu app-update SDK's download callback (an app-update service, not rebuilt).
 */
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {
    void onDownloadComplete(String path);

    void onFail(Throwable throwable, String msg);

    void onPercent(int percent, long rcvLen, long fileSize);

    void onStart();

    void onStop();
}
