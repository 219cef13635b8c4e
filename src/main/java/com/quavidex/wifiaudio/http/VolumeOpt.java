/*
 * Sends volume and mute changes for a slave speaker through a master speaker. Each method forms a
 * setSynchronous command on the master's address that names the slave's address, queues a Volley
 * StringRequest on the application's shared queue and returns. The outcome arrives later as a
 * Message with no data to the constructor's Handler: 21057/21058 for volume and 21059/21060 for
 * mute.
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
 * This class is used for synchronous volume.
 */
public class VolumeOpt {

    private static final String TAG = "VolumeOpt";
    private Handler mHandler;
    private static VolumeOpt mInstance = null;
    private Context mContext = null;

    /**
     * Overwritten by each call; the URL string is captured when each request is built.
     */
    private String mRequestUrl;

    public VolumeOpt(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * setSlaveVolume(String ipAddress, String ipSlaveAddress, int volume)
     * Set slave volume for synchronous
     */
    public void setSlaveVolume(String ipAddress, String ipSlaveAddress, int volume) throws JSONException {
        // The command reads setSynchronous:vol:<volume>:<slave address>, so volume 30 gives
        // setSynchronous:vol:30: followed by the slave's address. Volume is not range-checked
        // here.
        mRequestUrl = "http://"	+ ipAddress
                + "/cgi-bin/httpapi.cgi?command=setSynchronous:vol:" + volume +":"+ipSlaveAddress;
        log("setSlaveVolume mRequestUrl = "+mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                log(result);
                Message msg = new Message();
                try {
                    // The body arrives as text and is parsed here, so malformed JSON, a missing
                    // "ret" or any other exception all fall into the failure code 21058.
                    JSONObject object = new JSONObject(result);
                    String ret = object.getString("ret");
                    if(ret.equalsIgnoreCase("OK")){
                        msg.what = 21057;
                    }else{
                        msg.what = 21058;
                    }
                } catch (Exception e) {
                    msg.what = 21058;
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and HTTP errors also report 21058, the same code as a refused command.
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21058;
                mHandler.sendMessage(msg);
            }
        });

        /* Add your Requests to the RequestQueue to execute */
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "VolumeOpt");
    }

    /**
     * setSlaveMute(String ipAddress, String ipSlaveAddress, int mute)
     * Set slave Mute for synchronous
     */
    public void setSlaveMute(String ipAddress, String ipSlaveAddress, int mute) throws JSONException {
        // The layout matches the volume command with mute in place of vol, so mute 1 gives
        // setSynchronous:mute:1: followed by the slave's address.
        mRequestUrl = "http://"	+ ipAddress
                + "/cgi-bin/httpapi.cgi?command=setSynchronous:mute:" + mute +":"+ipSlaveAddress;
        log("setSlaveMute mRequestUrl = "+mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                log(result);
                Message msg = new Message();
                try {
                    JSONObject object = new JSONObject(result);
                    String ret = object.getString("ret");
                    // Only a ret equal to OK, ignoring case, yields 21059; any other value yields
                    // 21060.
                    if(ret.equalsIgnoreCase("OK")){
                        msg.what = 21059;
                    }else{
                        msg.what = 21060;
                    }
                } catch (Exception e) {
                    msg.what = 21060;
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21060;
                mHandler.sendMessage(msg);
            }
        });

        /* Add your Requests to the RequestQueue to execute */
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "VolumeOpt");
    }



    private void log(String msg) {
        // Logs at error level under the VolumeOpt tag.
        Log.e(TAG, msg);
    }
}
