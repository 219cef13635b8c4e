/*
 * Fetches the full category list from the remote API and delivers it to an Android Handler.
 * getInstance keeps one shared object and rebinds its handler on each call. getCategories queues a
 * Volley GET request carrying the device ID, then parses the body with Gson into CategoryResult.
 * On success it posts 20000 with the list under "list"; otherwise it posts 20001.
 */
package com.quavidex.wifiaudio.ximalaya.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.CategoryResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 分类
 */
public class Categories {

    private static final String TAG = "Categories";
    private String mRequestUrl;
    private Context mContext = null;
    private static Categories mInstance = null;
    private Handler mHandler;

    public Categories(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The first call creates the instance. Each call replaces the handler, so the most recent
     * caller receives every later reply, including replies to requests made before the
     * replacement.
     */
    public synchronized static Categories getInstance(Context context,Handler handler) {

        if (mInstance == null) {
            mInstance = new Categories(context);
        }
        mInstance.setHandler(handler);
        return mInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }
    /**
     * 获取所有分类
     *
     * @throws JSONException
     */
    public void getCategories() throws JSONException{
        // No page or page-size parameters are sent, and icon_version is fixed at 5; the device ID
        // comes from the application object at call time.
        mRequestUrl = "http://3rd.ximalaya.com/categories?i_am=YOUR_APP_ID&icon_version=5&uni="+ WifiAudioAplication.getInstance().getDeviceID();
        log("mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                CategoryResult result = new CategoryResult();
                Message msg = new Message();
                Bundle bundle = new Bundle();

                try {
                    result = gson.fromJson(response, CategoryResult.class);
                    // Only ret 0 counts as success. Other values, and any exception thrown in the
                    // try (bad JSON, or a list that fails the Serializable cast), produce 20001
                    // with an empty bundle.
                    if (result.getRet() == 0) {
                        msg.what = 20000;
                        bundle.putSerializable("list", (Serializable) result.getCategories());
                    } else {
                        msg.what = 20001;
                    }
                } catch (Exception e) {
                    msg.what = 20001;
                }
                msg.setData(bundle);
                // The handler is looked up at delivery time, so it is the one most recently set
                // through getInstance or setHandler.
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Transport and HTTP errors post 20001 with no bundle at all, unlike the
                // parse-failure path, which attaches an empty one.
                msg.what = 20001;
                mHandler.sendMessage(msg);
            }
        });
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    private void log(String text) {
        Log.e(TAG, text);
    }

}
