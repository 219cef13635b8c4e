/*
 * Reads and sets a speaker's channel through its HTTP command API. A write can target the
 * addressed device itself or, through a setSynchronous command, a slave identified by its IP. Each
 * method builds a GET URL to /cgi-bin/httpapi.cgi, keeps it in mRequestUrl, queues a Volley
 * StringRequest on the application's shared queue tagged "ChannelOpt", and returns. The response
 * listener turns the body into a Message code for the caller's Handler: 21000 or 21001 for reads,
 * and 21002 or 21003 for both kinds of write. Because the two writes share codes, a handler cannot
 * tell a direct write from a slave write by code alone.
 */
package com.quavidex.wifiaudio.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelOpt {
    private static final String TAG = "ChannelOpt";
    private static ChannelOpt mInstance = null;

    private String mRequestUrl;
    private Context mContext = null;
    private Handler mHandler;

    public ChannelOpt(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Expects the body to be a bare integer rather than JSON.
     */
    public void getChannel(String ipAddress) throws JSONException {

        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi" + "?command=getPlayerCmd:slave_channel";

        log("mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(StringRequest.Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                log(response);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                int channel = 0;
                try {
                    // Integer.valueOf does not trim its input. A body of "1" gives channel 1 and
                    // code 21000, while "1\n", an empty body or any JSON text throws and gives
                    // 21001.
                    channel = Integer.valueOf(response);
                    msg.what = 21000;
                    bundle.putInt("channel", channel);
                } catch (Exception ex) {
                    msg.what = 21001;
                }
                // Attached on both branches, so a 21001 message carries an empty bundle, and
                // getInt("channel") on it returns 0.
                msg.setData(bundle);
                mHandler.sendMessage(msg);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());

                Message msg = new Message();
                msg.what = 21001;
                mHandler.sendMessage(msg);
            }

        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "ChannelOpt");
    }


    public void setChannel(String ipAddress, int channel) throws JSONException {

        // The int is appended in decimal, so channel 2 gives command=setPlayerCmd:slave_channel:2.
        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi" + "?command=setPlayerCmd:slave_channel:" + channel;


        log("setChannel mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(StringRequest.Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                log(response);
                Message msg = new Message();
                try {
                    // Unlike getChannel, this reply is parsed as JSON. A non-JSON body or a
                    // missing ret throws into the catch and gives 21003.
                    JSONObject data = new JSONObject(response);
                    if (data.getString("ret").equalsIgnoreCase("OK")) {
                        msg.what = 21002;
                    } else {
                        msg.what = 21003;
                    }
                } catch (Exception ex) {
                    msg.what = 21003;
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());

                Message msg = new Message();
                msg.what = 21003;
                mHandler.sendMessage(msg);
            }

        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "ChannelOpt");
    }

    /**
     * The request goes to ipAddress, with the channel and then the slave's IP as the last command
     * arguments. Channel 1 therefore gives command=setSynchronous:slave_channel:1:<slaveIp>.
     */
    public void setSlaveChannel(String ipAddress, String ipSlaveAddress, int channel) throws JSONException {

        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi" + "?command=setSynchronous:slave_channel:" + channel + ":" + ipSlaveAddress;
        log("setSlaveChannel mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(StringRequest.Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                log(response);
                Message msg = new Message();
                try {
                    JSONObject data = new JSONObject(response);
                    if (data.getString("ret").equalsIgnoreCase("OK")) {
                        msg.what = 21002;
                    } else {
                        msg.what = 21003;
                    }
                } catch (Exception ex) {
                    msg.what = 21003;
                }
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());

                Message msg = new Message();
                msg.what = 21003;
                mHandler.sendMessage(msg);
            }

        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "ChannelOpt");
    }

    /**
     * Logs at error priority under TAG, whether the text is a URL, a normal body or a failure.
     */
    private void log(String message) {
        Log.e(TAG, message);
    }
}
