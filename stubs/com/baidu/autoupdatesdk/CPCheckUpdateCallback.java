/*
 * Stand-in for the Baidu app-update SDK's check callback (an app-update service, not rebuilt).
 */
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
