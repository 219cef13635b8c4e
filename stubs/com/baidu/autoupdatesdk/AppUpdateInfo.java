/*
 * Stand-in for the Baidu app-update SDK's AppUpdateInfo (an app-update service, not rebuilt): the
 * version and size of an offered update.
 */
package com.baidu.autoupdatesdk;

import android.os.Parcel;
import android.os.Parcelable;

public class AppUpdateInfo implements Parcelable {

    private final String appVersionName;
    private final long appSize;

    public AppUpdateInfo(String appVersionName, long appSize) {
        this.appVersionName = appVersionName;
        this.appSize = appSize;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public long getAppSize() {
        return appSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appVersionName);
        dest.writeLong(appSize);
    }

    public static final Creator<AppUpdateInfo> CREATOR = new Creator<AppUpdateInfo>() {
        @Override
        public AppUpdateInfo createFromParcel(Parcel in) {
            return new AppUpdateInfo(in.readString(), in.readLong());
        }

        @Override
        public AppUpdateInfo[] newArray(int size) {
            return new AppUpdateInfo[size];
        }
    };
}
