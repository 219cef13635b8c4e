/*
 * Holds one launchable entry as a mutable record with public fields plus matching getters and
 * setters. The two constructors fill different subsets of the fields. The five-argument form sets
 * the name, label, drawable icon, activity string and install flag. The three-argument form sets
 * the name, an int icon and a Class. Whatever the chosen constructor skips keeps the Java defaults
 * of null, 0 or false.
 */
package com.quavidex.wifiaudio.base;

import android.graphics.drawable.Drawable;

public class PackageInfo {
    public String packageName;
    public String packageLabel;
    public Drawable packageIcon;
    public String packageActivity;
    public boolean isInstall;

    /**
     * Set only by the three-argument constructor or by setIcon, so it stays 0 for entries built
     * from a label and drawable.
     */
    public int icon;
    public Class<?>mClass;

    public PackageInfo(String packageName, String packageLabel,
            Drawable packageIcon, String packageActivity, boolean isInstall) {
        super();
        this.packageName = packageName;
        this.packageLabel = packageLabel;
        this.packageIcon = packageIcon;
        this.packageActivity = packageActivity;
        this.isInstall = isInstall;
    }

    public PackageInfo(String packageName, int icon, Class<?> claz) {
        super();
        this.packageName = packageName;
        this.icon = icon;
        this.mClass = claz;
    }


    @Override
    public String toString() {
        // Prints only the five fields set by the first constructor and omits icon and mClass. Two
        // entries built with the three-argument constructor therefore print alike, with nulls and
        // false, apart from packageName.
        return "packageInfo [packageName=" + packageName + ", packageLabel="
                + packageLabel + ", packageIcon=" + packageIcon
                + ", packageActivity=" + packageActivity + ", isInstall="
                + isInstall + "]";
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Class<?> getmClass() {
        return mClass;
    }

    public void setmClass(Class<?> mClass) {
        this.mClass = mClass;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageLabel() {
        return packageLabel;
    }

    public void setPackageLabel(String packageLabel) {
        this.packageLabel = packageLabel;
    }

    public Drawable getPackageIcon() {
        return packageIcon;
    }

    public void setPackageIcon(Drawable packageIcon) {
        this.packageIcon = packageIcon;
    }

    public String getPackageActivity() {
        return packageActivity;
    }

    public void setPackageActivity(String packageActivity) {
        this.packageActivity = packageActivity;
    }

    public boolean isInstall() {
        return isInstall;
    }

    public void setInstall(boolean isInstall) {
        this.isInstall = isInstall;
    }
}
