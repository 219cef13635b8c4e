/*
 * Stand-in for the Baidu app-update SDK's AppUpdateInfoForInstall (an app-update service, not
 * rebuilt): an update already downloaded. This stand-in never has one.
 */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}
