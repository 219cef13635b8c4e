/*
 * Renames a speaker through its HTTP API. It can rename the addressed speaker itself, or a slave
 * speaker by sending the command to the addressed one. Each method builds a GET URL to
 * /cgi-bin/httpapi.cgi, stores it in mRequestUrl, queues a Volley StringRequest tagged
 * "DevicesName" on the application's shared queue, and returns before any reply. The listener
 * posts 21022 to the caller's Handler when the JSON reply's ret equals OK, ignoring case. It posts
 * 21023 for any other ret, an unparsable body or a request error. Both methods use the same pair
 * of codes, so the handler cannot tell them apart by code.
 */
package com.quavidex.wifiaudio.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesName {
    private static final String TAG = "DevicesName";
    private static DevicesName mInstance = null;

    private String mRequestUrl;
    private Context mContext = null;
    private Handler mHandler;

    public DevicesName(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * The name is concatenated into the query as given, so "Kitchen" gives
     * command=setDeviceName:Kitchen.
     */
    public void setDevicesName(String ipAddress, String devicesName) throws JSONException {

        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi" + "?command=setDeviceName:" + devicesName;

        log("setDevicesName mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(
                StringRequest.Method.GET, mRequestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        try {
                            // A reply that is not JSON, or that has no ret field, throws into the
                            // catch and is reported exactly like a rejected rename.
                            JSONObject data = new JSONObject(response);
                            if (data.getString("ret").equalsIgnoreCase("OK")) {
                                msg.what = 21022;
                            } else {
                                msg.what = 21023;
                            }
                        } catch (Exception ex) {
                            msg.what = 21023;
                        }

                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures only log here. The handler receives 21023 with no bundle and no error
                // detail.
                log("Error: " + error.toString());

                Message msg = new Message();
                msg.what = 21023;
                mHandler.sendMessage(msg);
            }

        });

        WifiAudioAplication.getInstance().addToRequestQueue(
                stringReq, "DevicesName");
    }

    /**
     * The new name comes before the slave IP, so the command reads
     * setSynchronous:setDeviceName:<name>:<slaveIp>, and the request is sent to ipAddress.
     */
    public void setSlaveDevicesName(String ipAddress, String ipSlaveAddress, String devicesName) throws JSONException {

        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi" + "?command=setSynchronous:setDeviceName:" + devicesName + ":" + ipSlaveAddress;

        log("setSlaveDevicesName mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(
                StringRequest.Method.GET, mRequestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        try {
                            JSONObject data = new JSONObject(response);
                            // Checked the same way as setDevicesName, so a slave rename succeeds
                            // or fails with the same codes.
                            if (data.getString("ret").equalsIgnoreCase("OK")) {
                                msg.what = 21022;
                            } else {
                                msg.what = 21023;
                            }
                        } catch (Exception ex) {
                            msg.what = 21023;
                        }

                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());

                Message msg = new Message();
                msg.what = 21023;
                mHandler.sendMessage(msg);
            }

        });

        WifiAudioAplication.getInstance().addToRequestQueue(
                stringReq, "DevicesName");
    }
    /**
     * Logs at error priority under TAG, including full request URLs and normal replies.
     */
    private void log(String message) {
        Log.e(TAG, message);
    }
}
