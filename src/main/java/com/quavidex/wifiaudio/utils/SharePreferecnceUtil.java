/*
 * Stores Wi-Fi passwords in one private SharedPreferences file, keyed directly by SSID. The file
 * is opened lazily and cached in a static field.
 */
package com.quavidex.wifiaudio.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferecnceUtil {
    private static SharedPreferences share;
private static final String PREFERENCE_SOUNDQUALITY = "PREFERENCE_SOUNDQUALITY";
    private static final String PREFERENCE_lANGUAGE = "PREFERENCE_lANGUAGE";

    /**
     * Synchronized so the lazy open happens once; later calls reuse the cached instance whatever
     * context they pass.
     */
    private static synchronized SharedPreferences getInstanse(Context context) {
        if (share == null) {
            share = context.getSharedPreferences(Constants.SHARE_NAME,
                    Context.MODE_PRIVATE);
        }
        return share;
    }
    public static  String getWifiPwd(Context context, String ssid){
        String pwd = getInstanse(context).getString(ssid, "");
        return pwd;
    }
    public static void  setWifiPwd(Context context,String ssid, String value){
        // commit writes synchronously, so a later getWifiPwd for the same SSID sees the new value.
        getInstanse(context).edit().putString(ssid,value).commit();
    }
}
