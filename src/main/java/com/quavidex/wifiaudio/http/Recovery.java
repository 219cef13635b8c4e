/*
 * Asks an audio device to restore its factory settings with a single HTTP GET to its httpapi.cgi
 * command endpoint, queued on the application's Volley queue. The result goes to the caller's
 * Handler as message code 21008 for an OK reply or 21009 otherwise.
 */
package com.quavidex.wifiaudio.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备恢复出厂设置
 */
public class Recovery {

    private static final String TAG = "Recovery";

    private Context mContext = null;
    private Handler mHandler;

    private String mRequestUrl;

    private static Recovery mInstance = null;

    /**
     * The handler passed here receives the result message. It is used without a null check, so it
     * must not be null when a reply arrives.
     */
    public Recovery(Context ctx, Handler handler) {
        mContext = ctx;
        mHandler = handler;
    }

    public void restoreToDefault(String ipAddress) throws JSONException {

        mRequestUrl = "http://" + ipAddress
                + "/cgi-bin/httpapi.cgi?command=restoreToDefault";

        log("mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String ret = jsonObject.getString("ret");
                            // ret is compared ignoring case. A non-JSON body or a missing ret key
                            // throws and lands in the catch, giving 21009 like any other reply.
                            if (ret.equalsIgnoreCase("OK")) {
                                msg.what = 21008;
                            } else {
                                msg.what = 21009;
                            }
                        } catch (Exception e) {
                            msg.what = 21009;
                        }

                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley request errors, including timeouts and HTTP error statuses, also
                        // produce 21009.
                        log("Error: " + error.toString());
                        Message msg = new Message();
                        msg.what = 21009;
                        mHandler.sendMessage(msg);
                    }
                });

        // Returns at once, and the outcome arrives later only through the handler.
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    private void log(String text) {
        Log.e(TAG, text);
    }

}
