/*
 * Sends alarm and play-plan commands to a device's HTTP API and reports each outcome to the
 * Handler given at construction. Each public method builds a URL from the caller's host string,
 * queues a Volley request under the tag "AlarmHttp", and returns at once. Later the listener reads
 * the reply's "ret" field and posts one Message whose what code is that method's success or
 * failure value. Only queryAlarm attaches data, a Bundle holding the parsed bean. Every method
 * overwrites the shared mRequestUrl field before building its request.
 */
package com.quavidex.wifiaudio.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.entity.AlarmQueryBean;
import com.quavidex.wifiaudio.entity.PlayMixedBean;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmHttp {

    private static final String TAG = "AlarmHttp";
    /**
     * Rewritten by every public method and passed straight into the request it builds, so it holds
     * only the latest call's URL.
     */
    private String mRequestUrl;

    /**
     * Receives every result Message and is used without a null check, so it must be non-null by
     * the time any request completes.
     */
    private Handler mHandler;

    public AlarmHttp(Handler handler) {
        mHandler = handler;
    }

    public void queryAlarm(String url) throws JSONException {

        mRequestUrl = "http://" + url + "/cgi-bin/httpapi.cgi?" + "command=GetAlarmClockAndPlayPlan";

        Log.e(TAG, "mRequestUrl: " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: " + response);
                Message msg = new Message();
                // Starts at the failure code, so every path that does not reach the success branch
                // reports failure.
                msg.what = 21123;

                try {
                    JSONObject object = new JSONObject(response);
                    String state = object.getString("ret");

                    // Only an exact, case-sensitive "OK" counts as success here; the other methods
                    // in this class ignore case, so a reply of "ok" succeeds there but fails here.
                    if ("OK".equals(state)) {
                        msg.what = 21122;

                        Gson gson = new Gson();
                        // The whole response body, not only "ret", is mapped onto the bean. Any
                        // Gson parse error is caught by the handler below and reported as
                        // failure.
                        AlarmQueryBean alarmQueryBean = gson.fromJson(response, AlarmQueryBean.class);

                        Bundle data = new Bundle();
                        // The receiver must read the bean back under the key "alarmQuery"; failure
                        // messages carry no Bundle.
                        data.putSerializable("alarmQuery", alarmQueryBean);
                        msg.setData(data);
                    } else {
                        msg.what = 21123;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                    msg.what = 21123;
                }

                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.toString());
                Message msg = new Message();
                // Network errors, timeouts and HTTP error statuses reported by Volley end in the
                // same failure code as a non-OK reply.
                msg.what = 21123;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, "AlarmHttp");
    }

    /**
     * Posts the JSON form of the given bean to PlayMixedListAsPlan.cgi; an OK reply gives 21124,
     * and a non-OK reply, a missing "ret" or a request error gives 21125.
     */
    public void newAlarmFavorite(String url, PlayMixedBean playMixedBean) throws JSONException {

        mRequestUrl = "http://" + url + "/cgi-bin/PlayMixedListAsPlan.cgi";

        JSONObject jsonString = playMixedBean.toJson();

        Log.e(TAG, "mRequestUrl: " + mRequestUrl);
        Log.e(TAG, "jsonString: " + jsonString.toString());

        // The object is sent as the request body and the reply is expected to be a JSON object; a
        // body that is not valid JSON goes to the error listener instead of onResponse.
        JsonObjectRequest jsonRequst = new JsonObjectRequest(
                Method.POST, mRequestUrl, jsonString,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "onResponse: " + response.toString());
                        Message msg = new Message();
                        try {
                            String state = response.getString("ret");
                            if (state.equalsIgnoreCase("OK")) {
                                msg.what = 21124;
                            } else {
                                msg.what = 21125;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Exception: " + e.toString());
                            msg.what = 21125;
                        }

                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.toString());
                Message msg = new Message();
                msg.what = 21125;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(jsonRequst, "AlarmHttp");

    }

    /**
     * Removes the play plan at the given index, which is sent as-is with no range check; for index
     * 3 the command becomes "RemovePlayPlan:3".
     */
    public void delAlarmFavorite(String url, int index) throws JSONException {

        mRequestUrl = "http://" + url + "/cgi-bin/httpapi.cgi?" + "command=RemovePlayPlan:" + index;

        Log.e(TAG, "mRequestUrl: " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: " + response);
                Message msg = new Message();

                try {
                    JSONObject object = new JSONObject(response);
                    String state = object.getString("ret");

                    if (state.equalsIgnoreCase("OK")) {
                        msg.what = 21126;
                    } else {
                        msg.what = 21127;
                    }
                } catch (Exception e) {
                    // Unlike queryAlarm, a parse failure here is neither logged nor printed; it
                    // only yields 21127.
                    msg.what = 21127;
                }

                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.toString());
                Message msg = new Message();
                msg.what = 21127;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, "AlarmHttp");
    }

    /**
     * Turns the play plan at the given index on or off; index 2 with switchValue true builds
     * "EnablePlayMusicAsPlan:2:1", and false ends in ":0". An OK reply gives 21128, anything else
     * 21129.
     */
    public void enableAlarmFavorite(String url, int index, boolean switchValue) throws JSONException {

        mRequestUrl = "http://" + url + "/cgi-bin/httpapi.cgi?" + "command=EnablePlayMusicAsPlan:" +
                index + ":" + (switchValue ? "1" : "0");

        Log.e(TAG, "mRequestUrl: " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: " + response);
                Message msg = new Message();

                try {
                    JSONObject object = new JSONObject(response);
                    String state = object.getString("ret");

                    if (state.equalsIgnoreCase("OK")) {
                        msg.what = 21128;
                    } else {
                        msg.what = 21129;
                    }
                } catch (Exception e) {
                    msg.what = 21129;
                }

                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.toString());
                Message msg = new Message();
                msg.what = 21129;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, "AlarmHttp");

    }
}
