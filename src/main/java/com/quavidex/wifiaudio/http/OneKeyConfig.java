/*
 * Sends one-touch configuration and device-name commands to a device's HTTP API, and reports each
 * outcome to the caller's Handler as a numeric message code. Each public method builds a GET URL
 * from the given IP address and queues a Volley StringRequest on the application-wide queue under
 * TAG. It then returns at once, and the result arrives later through the Handler. Replies are
 * parsed as JSON with a "ret" field that must equal "OK", ignoring case, for success; some
 * commands also read an integer "state". Network errors, bodies that are not JSON and non-OK
 * replies all map to that method's failure code, so the Handler gets one message per request
 * whatever happens.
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

public class OneKeyConfig {
    private static final String TAG = "OneKeyConfig";

    /**
     * The three rename constants are the integer "state" values that getRenameStatus compares
     * against: 0, 1 and 2 select messages 21074, 21075 and 21076.
     */
    private static final int STATUS_RENAME_INIT = 0;
    private static final int STATUS_RENAME_ALREADY = 1;
    private static final int STATUS_RENAME_NEED = 2;
    /**
     * getStatus treats a "state" equal to this value, 2, as configuration complete; it is compared
     * only against replies to getOneTouchConfigure.
     */
    private static final int STATUS_CONNECTTING = 2;

    private static OneKeyConfig mInstance = null;
    private Context mContext = null;
    private Handler mHandler;
    /**
     * Overwritten by every public method before its request is built; the queued request was given
     * the string itself, so a later call does not change the URL of one already in flight.
     */
    private String mRequestUrl;

    /**
     * The handler receives every result message, so it must be non-null before any request
     * completes; the context is stored but not read by the methods here.
     */
    public OneKeyConfig(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Asks the device to turn on one-touch configure; the Handler gets 21072 when "ret" is "OK"
     * and 21073 otherwise, including for a missing "ret", a body that is not JSON, or a transport
     * error.
     */
    public void setStatus(String ipAddress) throws JSONException {
        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi?command=setOneTouchConfigure:1";
        log("setStatus mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET,
                mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        JSONObject object;
                        // Only what is set on the message, with no arg or obj attached, so the
                        // code alone carries the result.
                        Message msg = new Message();
                        try {
                            object = new JSONObject(response);
                            String status = object.getString("ret");

                            if (status.equalsIgnoreCase("OK")) {
                                msg.what = 21072; // set succeeded
                            } else {
                                msg.what = 21073; // set failed
                            }

                        } catch (Exception e) {
                            msg.what = 21073;
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21073;
                mHandler.sendMessage(msg);
            }
        });

        // The queue sends the request asynchronously; this method returns before any reply, and
        // the result reaches only the Handler.
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * Queries one-touch progress: {"ret":"OK","state":2} yields 21069 and {"ret":"OK","state":1}
     * yields 21070, while {"ret":"fail"}, or an OK reply without an integer "state", yields 21071.
     */
    public void getStatus(String ipAddress) throws JSONException {
        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi?command=getOneTouchConfigure";
        log("getStatus mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET,
                mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        JSONObject object;
                        Message msg = new Message();
                        try {
                            object = new JSONObject(response);
                            String status = object.getString("ret");
                            if (status.equalsIgnoreCase("OK")) {

                                int complate = object.getInt("state");
                                if (STATUS_CONNECTTING == complate) {
                                    msg.what = 21069; // configuration complete
                                } else {
                                    msg.what = 21070; // configuration not complete
                                }
                            } else {
                                msg.what = 21071; // query failed
                            }

                        } catch (Exception e) {
                            msg.what = 21071;
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21071;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * Queries the device-name step of one-touch setup and maps "state" to one of three codes;
     * every other outcome, including a non-OK "ret", reports 21077.
     */
    public void getRenameStatus(String ipAddress) throws JSONException {
        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi?command=getOneTouchConfigureSetDeviceName";
        log("getRenameStatus mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET,
                mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        JSONObject object;
                        Message msg = new Message();
                        // Starting at the failure code means an OK reply whose state matches none
                        // of 0, 1 or 2, for example 5, still reports 21077 instead of a zero code.
                        msg.what = 21077; // query failed
                        try {
                            object = new JSONObject(response);
                            String status = object.getString("ret");
                            if (status.equalsIgnoreCase("OK")) {
                                int nameStatus = object.getInt("state");
                                if (STATUS_RENAME_INIT == nameStatus) {
                                    msg.what = 21074;
                                } else if (STATUS_RENAME_ALREADY == nameStatus) {
                                    msg.what = 21075;
                                } else if (STATUS_RENAME_NEED == nameStatus) {
                                    msg.what = 21076;
                                }
                            }
                        } catch (Exception e) {
                            msg.what = 21077;
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21077;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * Marks the device-name step as set; like getRenameStatus it presets the failure code 21079
     * and switches to 21078 only on an OK "ret".
     */
    public void setRenameStatus(String ipAddress) throws JSONException {
        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi?command=setOneTouchConfigureSetDeviceName:1";
        log("setRenameStatus mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET,
                mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        JSONObject object;
                        Message msg = new Message();
                        msg.what = 21079; // set failed
                        try {
                            object = new JSONObject(response);
                            String status = object.getString("ret");
                            if (status.equalsIgnoreCase("OK")) {
                                msg.what = 21078; // set succeeded
                            }
                        } catch (Exception e) {
                            msg.what = 21079;
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21079;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * Sends ChangeNetworkConnect and reports with the same 21072 and 21073 codes as setStatus, so
     * a Handler cannot tell the two replies apart by code alone.
     */
    public void setNetworkStatus(String ipAddress) throws JSONException {
        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi?command=ChangeNetworkConnect";
        log("setNetworkStatus mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(Request.Method.GET,
                mRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        log(response);
                        JSONObject object;
                        Message msg = new Message();
                        msg.what = 21073; // change failed
                        try {
                            object = new JSONObject(response);
                            String status = object.getString("ret");
                            if (status.equalsIgnoreCase("OK")) {
                                msg.what = 21072; // change succeeded
                            }
                        } catch (Exception e) {
                            // Here the exception is logged, and the preset 21073 is what gets
                            // sent.
                            log("Exception: " + e.toString());
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21073;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * Every log line, including normal responses and request URLs, goes out at error level under
     * TAG.
     */
    private void log(String message) {
        Log.e(TAG, message);
    }

}
