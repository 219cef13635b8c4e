/*
 * Fetches the attribute list of category 5 from the Qingting open API and posts the outcome to a
 * handler. getInstance returns one shared instance and swaps in the caller's handler each time.
 * getQTCategories builds a GET URL with the token and parses the reply with Gson into
 * QtingLiveCategoryResult. On success it sends what 20065 with the data under "list". A response
 * errorno of 20001, or an AuthFailureError with no message, becomes 22002, and any other failure
 * becomes 20066.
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
import com.quavidex.wifiaudio.base.QtingLiveCategoryResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class QtingLiveCategory {

    private static final String TAG = "QtingLiveCategory";

    private Context mContext = null;

    private static QtingLiveCategory mInstance = null;

    private Handler mHandler = null;

    private String mRequestUrl;

    public QtingLiveCategory(Context context) {
        this.mContext = context;
    }

    /**
     * The instance is created once with the first context. The handler set by the most recent call
     * receives every later reply, including replies to earlier requests.
     */
    public static synchronized QtingLiveCategory getInstance(Context context,
                                                             Handler handler) {
        if (null == mInstance) {
            mInstance = new QtingLiveCategory(context);
        }
        mInstance.setHandler(handler);
        return mInstance;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    @SuppressWarnings("deprecation")
    public void getQTCategories() throws JSONException {
        // Category id 5 is fixed in the path, the same id QtingLiveAlbums uses for its channel
        // pages.
        mRequestUrl = "https://api.open.qingting.fm/v6/media/categories/5?access_token="
                + WifiAudioAplication.getInstance().getQTToken();

        log("mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        QtingLiveCategoryResult categoryLiveResult = new QtingLiveCategoryResult();
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        try {
                            categoryLiveResult = gson.fromJson(response,
                                    QtingLiveCategoryResult.class);

                            if (categoryLiveResult.getErrorno() == 0) {
                                msg.what = 20065;
                                // The list goes into the bundle before its size is logged, so a
                                // null data list throws there, and the catch replaces 20065 with
                                // 20066.
                                bundle.putSerializable("list",
                                        (Serializable) categoryLiveResult.getData());
                                log("live Categories sizeof:"
                                        + categoryLiveResult.getData().size());
                                msg.setData(bundle);
                            } else if (categoryLiveResult.getErrorno() == 20001) {
                                msg.what = 22002;
                            } else {
                                msg.what = 20066;
                            }
                        } catch (Exception e) {
                            msg.what = 20066;
                        }

                        mHandler.sendMessage(msg);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Throwable.toString is the bare class name only when the message is null, so only
                // such an AuthFailureError maps to 22002; all other errors give 20066.
                if (error.toString().equals(
                        "com.android.volley.AuthFailureError")) {
                    msg.what = 22002;
                } else {
                    msg.what = 20066;
                }
                mHandler.sendMessage(msg);

            }
        });

        // The request is queued under the tag "QtingLiveCategory"; the callbacks above run later,
        // after this method has returned.
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "QtingLiveCategory");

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
