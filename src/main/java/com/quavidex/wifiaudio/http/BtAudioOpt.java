package com.quavidex.wifiaudio.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.BtDeviceListInfo;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BtAudioOpt {
    private static final String TAG = "BtAudioOpt";
    private static BtAudioOpt mInstance = null;

    /**
     * Overwritten by every call. Each request is built with the URL as it stands at that moment,
     * so a later call does not change a request that is already queued.
     */
    private String mRequestUrl;
    private Context mContext = null;
    /**
     * Receives every result message. It must be non-null, because each listener calls sendMessage
     * on it without a check.
     */
    private Handler mHandler;

    public BtAudioOpt(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Queues a Bluetooth:Search command and returns before the device answers. The reply is posted
     * later as 21108 or 21109. Nothing in this method body throws the declared JSONException,
     * since parsing only happens inside the listener.
     */
    public void startSearch(String ipAddress) throws JSONException {

        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi" + "?command=Bluetooth:Search";
        // Initialize a new JsonObjectRequest instance

        log("startSearch mRequestUrl = " + mRequestUrl);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(JsonObjectRequest.Method.GET,
                mRequestUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        log(response.toString());
                        Message msg = new Message();
                        // Starts from the failure code so that a reply without a readable ret
                        // field still produces a message.
                        msg.what = 21109;
                        JSONObject data = response;
                        try {
                            // getString throws when ret is absent, which lands in the catch and
                            // leaves 21109. Because the comparison ignores case, a ret of "ok" and
                            // a ret of "OK" both give 21108.
                            if (data.getString("ret").equalsIgnoreCase("OK")) {
                                msg.what = 21108;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            log("e: " + e.toString());
                        }

                        // Sent after the try/catch, so exactly one message goes out per response,
                        // whichever branch ran.
                        mHandler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("Error: " + error.toString());

                        Message msg = new Message();
                        // A network or HTTP error carries no data, only the failure code.
                        msg.what = 21109;
                        mHandler.sendMessage(msg);
                    }
                });
        WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq,
                "BtAudioOpt");
    }

    /**
     * Fetches the device list as a raw string and maps it with Gson onto BtDeviceListInfo. It
     * posts 21114 with a bundle on an OK reply, or 21115 without one.
     */
    public void getDevices(String ipAddress) throws JSONException {

        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi" + "?command=Bluetooth:GetDeviceList";

        log("getDevices mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(StringRequest.Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                log(response);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                msg.what = 21115;
                Gson gson = new Gson();
                BtDeviceListInfo deviceInfo = new BtDeviceListInfo();
                try {
                    // The catch takes any Exception rather than only JSONException. That covers
                    // Gson syntax errors and also the null that Gson returns for an empty body,
                    // whose getRet call would then throw. Both cases leave 21115.
                    deviceInfo = gson.fromJson(response, BtDeviceListInfo.class);
                    if (deviceInfo.getRet().equalsIgnoreCase("OK")) {
                        msg.what = 21114;
                        // The state comes from getStatus, and the list from getBdlist is stored
                        // through a Serializable cast. The receiver must read it back with
                        // getSerializable("deviceInfo") and cast it to the same list type.
                        bundle.putInt("state", deviceInfo.getStatus());
                        bundle.putSerializable("deviceInfo", (Serializable) deviceInfo.getBdlist());
                        msg.setData(bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log("e: " + e.toString());
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21115;
                mHandler.sendMessage(msg);
            }

        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "BtAudioOpt");
    }

    /**
     * The mac string is appended as given after "Bluetooth:Connect:", so a colon-separated address
     * adds its colons directly to the command text.
     */
    public void connectBt(String ipAddress, String mac) throws JSONException {

        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi" + "?command=Bluetooth:Connect:" + mac;

        log("connectBt mRequestUrl = " + mRequestUrl);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(JsonObjectRequest.Method.GET,
                mRequestUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        log(response.toString());
                        Message msg = new Message();
                        // Same default-to-failure pattern as startSearch, with 21110 for an OK ret
                        // and 21111 for everything else.
                        msg.what = 21111;
                        JSONObject data = response;
                        try {
                            if (data.getString("ret").equalsIgnoreCase("OK")) {
                                msg.what = 21110;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            log("e: " + e.toString());
                        }

                        mHandler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("Error: " + error.toString());
                        Message msg = new Message();
                        msg.what = 21111;
                        mHandler.sendMessage(msg);
                    }
                });
        WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq,
                "BtAudioOpt");
    }

    /**
     * Sends Bluetooth:Disconnect with no device argument. Replies map to 21112 for an OK ret and
     * to 21113 otherwise, including request errors.
     */
    public void disconnectBt(String ipAddress) throws JSONException {

        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi" + "?command=Bluetooth:Disconnect";
        // Initialize a new JsonObjectRequest instance

        log("startSearch mRequestUrl = " + mRequestUrl);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(JsonObjectRequest.Method.GET,
                mRequestUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        log(response.toString());
                        Message msg = new Message();
                        msg.what = 21113;
                        JSONObject data = response;
                        try {
                            if (data.getString("ret").equalsIgnoreCase("OK")) {
                                msg.what = 21112;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            log("e: " + e.toString());
                        }

                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21113;
                mHandler.sendMessage(msg);
            }
        });
        WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq,
                "BtAudioOpt");
    }

    /**
     * Every trace, including normal responses and full request URLs, is written at error priority
     * under TAG.
     */
    private void log(String message) {
        Log.e(TAG, message);
    }
}
