/*
 * Fetches the top-level category list from the Qingting open API and posts the outcome to a
 * handler. getInstance returns one shared instance and swaps in the caller's handler each time.
 * getQTCategories builds a GET URL with the token and parses the reply with Gson into
 * QtingCategoryResult. On success it sends what 20000 with the list under "list". A response
 * errorno of 20001, or an AuthFailureError with no message, becomes 22002, and any other failure
 * becomes 20001.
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
import com.quavidex.wifiaudio.base.QtingCategoryResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class QtingCategory {

    private static final String TAG = "QtingCategory";

    private Context mContext = null;

    private static QtingCategory mInstance = null;

    private Handler mHandler = null;

    private String mRequestUrl;

    public QtingCategory(Context context) {
        this.mContext = context;
    }

    /**
     * The context from the first call is kept; later calls only change which handler receives
     * results.
     */
    public static synchronized QtingCategory getInstance(Context context,
                                                         Handler handler) {
        if (null == mInstance) {
            mInstance = new QtingCategory(context);
        }
        mInstance.setHandler(handler);
        return mInstance;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void getQTCategories() throws JSONException {
        // The token is read once, when the URL is built, and sent as a query parameter.
        mRequestUrl = "https://api.open.qingting.fm/v6/media/categories?access_token="
                + WifiAudioAplication.getInstance().getQTToken();

        log("mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        QtingCategoryResult categoryResult = new QtingCategoryResult();
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        try {
                            categoryResult = gson.fromJson(response,
                                    QtingCategoryResult.class);

                            if (categoryResult.getErrorno() == 0) {
                                msg.what = 20000;
                                // The list is put into the bundle before its size is logged. If
                                // getData() is null, the size call throws, and the catch replaces
                                // 20000 with 20001.
                                bundle.putSerializable("list",
                                        (Serializable) categoryResult.getData());
                                log("Categories sizeof:"
                                        + categoryResult.getData().size());
                                msg.setData(bundle);
                            } else if (categoryResult.getErrorno() == 20001) {
                                msg.what = 22002;
                            } else {
                                msg.what = 20001;
                            }
                        } catch (Exception e) {
                            msg.what = 20001;
                        }

                        mHandler.sendMessage(msg);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // The test matches only when toString is exactly the class name, which happens for
                // an AuthFailureError with a null message.
                if (error.toString().equals(
                        "com.android.volley.AuthFailureError")) {
                    msg.what = 22002;
                } else {
                    msg.what = 20001;
                }
                mHandler.sendMessage(msg);

            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "QtingCategory");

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
