/*
 * Fetches the attribute tag groups of one category from the Qingting open API and posts the
 * outcome to a handler. getInstance returns one shared instance and replaces its handler on every
 * call. getQTCategorieTagById builds a GET URL with the token and parses the reply with Gson into
 * QtingCategoryTagResult. On success it sends what 20040 with the groups under "list". A response
 * errorno of 20001, or an AuthFailureError with no message, becomes 22002, and any other failure
 * becomes 20041.
 */
package com.quavidex.wifiaudio.qingting.http;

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
import com.quavidex.wifiaudio.base.QtingCategoryTagResult;
import com.quavidex.wifiaudio.base.QtingSubCategoryTagResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class QtingCategoriesTag {

    private static final String TAG = "QtingCategoriesTag";

    private Context mContext = null;

    private static QtingCategoriesTag mInstance = null;

    private Handler mHandler = null;

    private String mRequestUrl;

    public QtingCategoriesTag(Context context) {
        this.mContext = context;
    }

    /**
     * The instance is created on the first call with that context. The handler from the latest
     * call receives all later results, including replies to requests made earlier.
     */
    public static synchronized QtingCategoriesTag getInstance(Context context,
                                                              Handler handler) {
        if (null == mInstance) {
            mInstance = new QtingCategoriesTag(context);
        }
        mInstance.setHandler(handler);
        return mInstance;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void getQTCategorieTagById(int categoryId) throws JSONException {
        // For example, categoryId 545 gives .../categories/545?access_token=<token>, with the
        // token read at this moment.
        mRequestUrl = "https://api.open.qingting.fm/v6/media/categories/"
                + categoryId
                + "?access_token="
                + WifiAudioAplication.getInstance().getQTToken();

        log("mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        QtingCategoryTagResult categoryTagResult = new QtingCategoryTagResult();
                        try {
                            categoryTagResult = gson.fromJson(response,
                                    QtingCategoryTagResult.class);
                            if (categoryTagResult.getErrorno() == 0) {
                                msg.what = 20040;
                                log("Categories tag sizeof:"
                                        + categoryTagResult.getData().size());
                                bundle.putSerializable("list",
                                        (Serializable) categoryTagResult
                                                .getData());

                                // The first group is read and cast to QtingSubCategoryTagResult.
                                // An empty data list throws IndexOutOfBoundsException here, so a
                                // reply with errorno 0 and no groups is reported as 20041, and the
                                // bundle is never attached.
                                log("Categories tag value sizeof:"
                                        + ((QtingSubCategoryTagResult) categoryTagResult.getData().get(0))
                                        .getValues().size());
                                msg.setData(bundle);
                            } else if (categoryTagResult.getErrorno() == 20001) {
                                // Reply errorno 20001 becomes 22002, the same code the error
                                // listener sends for an auth failure.
                                msg.what = 22002;
                            } else {
                                msg.what = 20041;
                            }
                        } catch (Exception e) {
                            msg.what = 20041;
                        }

                        mHandler.sendMessage(msg);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Only an AuthFailureError whose toString is the bare class name, that is one with
                // a null message, maps to 22002.
                if (error.toString().equals(
                        "com.android.volley.AuthFailureError")) {
                    msg.what = 22002;
                } else {
                    msg.what = 20041;
                }

                mHandler.sendMessage(msg);

            }
        });

        // The request is queued under the tag "QtingCategoriesTag"; the listeners above run later,
        // after this method returns.
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "QtingCategoriesTag");

    }

    /**
     * log日志
     *
     * @param message
     */
    private void log(String message) {
        Log.e(TAG, message);
    }

}
