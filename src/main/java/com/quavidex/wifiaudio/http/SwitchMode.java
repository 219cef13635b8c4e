/*
 * Reads and sets the player's switch mode on a speaker through GET requests to its command
 * endpoint. Both methods build the URL, queue a Volley JsonObjectRequest on the application's
 * shared queue and return. The result comes back later as a Message to the constructor's Handler:
 * 21032/21033 for reading and 21034/21035 for setting. A reply counts as success only when its
 * "ret" is OK, in any letter case.
 */
package com.quavidex.wifiaudio.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class does getting and setting the music mode
 */
public class SwitchMode {

    private static final String TAG = "SwitchMode";
    private Handler mHandler;
    private static SwitchMode mInstance = null;
    private Context mContext = null;
    /**
     * Replaced on each call; each request takes its own copy of the URL when constructed, so
     * overlapping calls do not disturb one another.
     */
    private String mRequestUrl;

    public SwitchMode(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /** getMode
     * Retrieve the music mode.
     * @throws JSONException
     */
    public void getMode(String ipAddress) throws JSONException {
        mRequestUrl = "http://" + ipAddress
                + "/cgi-bin/httpapi.cgi?command=getPlayerCmd:switchmode";
        log("getMode mRequestUrl = "+mRequestUrl);

        // JsonObjectRequest has Volley parse the body before the listener runs. A reply that is
        // not a JSON object goes to the error listener instead, which also yields 21033.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                mRequestUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                log(jsonObject.toString());
                Message msg = new Message();
                Bundle bundle = new Bundle();
                try {
                    String ret = jsonObject.getString("ret");
                    if(ret.equalsIgnoreCase("OK")){
                        // getInt also accepts a numeric string, so "switchmode":"2" and
                        // "switchmode":2 both put 2 in the bundle. A missing or non-numeric value
                        // throws and gives 21033.
                        int mode = jsonObject.getInt("switchmode");
                        bundle.putInt("switchmode",mode);
                        msg.setData(bundle);
                        msg.what = 21032;
                    }else{
                        // A reply that parses but whose ret is not OK sends 21033 with no data
                        // attached.
                        msg.what = 21033;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = 21033;
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21033;
                mHandler.sendMessage(msg);
            }
        });

        /* Add your Requests to the RequestQueue to execute */
        WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq,
                "SwitchMode");

    }

    /** setMode
     * Set the music mode.
     * @param mode
     * @throws JSONException
     */
    public void setMode(String ipAddress, int mode) throws JSONException {
        // The mode is appended as a decimal integer, so mode 1 ends the command in switchmode:1;
        // no range check is made here.
        mRequestUrl = "http://" + ipAddress
                + "/cgi-bin/httpapi.cgi?command=setPlayerCmd:switchmode:" + mode;
        log("setMode mRequestUrl = "+mRequestUrl);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                mRequestUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                log(jsonObject.toString());
                Message msg = new Message();
                Bundle bundle = new Bundle();
                try {
                    String ret = jsonObject.getString("ret");
                    if(ret.equalsIgnoreCase("OK")){
                        // Setting reports only success or failure; the message carries no mode
                        // value.
                        msg.what = 21034;
                    }else{
                        msg.what = 21035;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = 21035;
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21035;
                mHandler.sendMessage(msg);
            }
        });

        /* Add your Requests to the RequestQueue to execute */
        WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq,
                "SwitchMode");
    }

    private void log(String msg) {
        // Logs at error level under the SwitchMode tag.
        Log.e(TAG, msg);
    }
}
