package com.quavidex.wifiaudio.utils;

import android.os.Environment;

/**
 * 全局常量与播放状态
 */
public class Constants {

    /** Preferences file shared by the screens (the Qingting token is kept there too). */
    public static final String SHARE_NAME = "wifiAudio";
    /** Extra of the "com.quavidex.wifiaudio.playstatus" broadcast: whether a speaker plays. */
    public static final String SHARE_PLAYING = "playing";
    /** Last Wi-Fi network chosen in WifiConActivity. */
    public static final String SHARE_WIFI = "wifi";
    /** Next playlist number. */
    public static final String SHARE_NUM = "playlistNum";

    /** Play state as the last RenderController reported it; the title icons start from it. */
    public static boolean IS_PLAYING = false;
    public static boolean IS_RENDER_PLAYING = false;

    /** List types of SongAdapter. */
    public static final int MUSICLIST_LOCATION = 0;
    public static final int MUSICLIST_CLOUD = 1;
    public static final int MUSICLIST_PLAYER = 2;
    public static final int MUSICLIST_COLLECTION = 3;

    /**
     * Read once, when the class is first loaded. The trailing '/' lets the file names below be
     * appended directly.
     */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/WifiAudio/";
    /** Song list file sent to a speaker for a hot key or a play list. */
    public static final String HOTKEY_CACHE_PATH = CACHE_PATH + "hotkey.json";
    /**
     * This is a directory path ending in '/'; nothing in this class creates it.
     */
    public static final String IMAGE_CACHE_PATH = CACHE_PATH + "image/";
}
