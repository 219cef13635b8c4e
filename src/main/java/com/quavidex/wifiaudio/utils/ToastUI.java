/*
 * Shows Android toasts in two ways. The static helpers take their context from
 * WifiAudioAplication.getInstance(), so callers need no context of their own. Instances keep the
 * context given to their constructor and send short and long messages through showToast, which
 * centres the toast unless a gravity is passed.
 */
package com.quavidex.wifiaudio.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.quavidex.wifiaudio.WifiAudioAplication;

/**
 * Toast工具类
 */
public class ToastUI {

    public static void showShort(String msg) {
        Context mContext = WifiAudioAplication.getInstance().getApplicationContext();
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        Context mContext = WifiAudioAplication.getInstance().getApplicationContext();
        // The id is resolved against the application context's resources before display, so resId
        // must name a string resource.
        Toast.makeText(mContext, mContext.getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    public static void showLong(int resId) {
        Context mContext = WifiAudioAplication.getInstance().getApplicationContext();
        Toast.makeText(mContext, mContext.getResources().getString(resId), Toast.LENGTH_LONG).show();
    }

    private Context mContext;

    private ToastUI() {
    }

    public ToastUI(Context context) {
        mContext = context;
    }

    public void showShortToast(String msg) {
        showToast(mContext, msg, Toast.LENGTH_SHORT);
    }

    public void showLongToast(String msg) {
        showToast(mContext, msg, Toast.LENGTH_LONG);
    }

    public void showToast(Context context, String msg, int time) {
        showToast(context, msg, time, Gravity.CENTER);
    }

    public void showToast(Context context, String msg, int time, int gravity) {
        Toast toast = Toast.makeText(context, msg, time);
        // Offsets of 0, 0 place the toast exactly at the requested gravity, which is
        // Gravity.CENTER when called through the three-argument overload.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
