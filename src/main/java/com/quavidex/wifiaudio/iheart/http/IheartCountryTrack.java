/*
 * Fetches the live stations of one city from the radio content API and passes them to a Handler.
 * getTrack encodes the city name into the query, queues a Volley GET on the shared queue, and Gson
 * maps the reply onto IheartTrackInfo. The Handler gets 20060 with "count" and the hit list under
 * "track", or 20061 on any failure.
 */
package com.quavidex.wifiaudio.iheart.http;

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
import com.quavidex.wifiaudio.base.IheartTrackInfo;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * This class is for getting the live stations
 * of a city of Iheart radio.
 */
public class IheartCountryTrack {

    private static final String TAG = "IheartCountryTrack";
    private static final String BASE_URL = "http://api2.iheart.com/api/v2/content/liveStations?city=";
    private Handler mHandler;
    private Context mContext = null;
    /**
     * Replaced by each call with the encoded city URL; each request captures its own string.
     */
    private String mRequestUrl = BASE_URL;

    public IheartCountryTrack(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * Getting the live stations of the given city
     */
    public void getTrack(String name) throws JSONException {

        // The city name is form encoded, so spaces or ampersands in it stay part of the value.
        try {
            // Form encoding turns a space into +, so "San Jose" becomes San+Jose. A null name
            // throws NullPointerException from here to the caller.
            mRequestUrl = BASE_URL + URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, the previous URL would be kept.
            e.printStackTrace();
        }

        StringRequest stringReq = new StringRequest(Request.Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                log(result);
                Gson gson = new Gson();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // Failure by default; only a mapping that completes without exception keeps the
                // success code.
                msg.what = 20061;
                IheartTrackInfo track = new IheartTrackInfo();
                try {
                    track = gson.fromJson(result,
                            IheartTrackInfo.class);
                    // The success code is set before the fields are read, so a null result, a null
                    // hit list at size() or a failed Serializable cast is caught and resets it to
                    // 20061.
                    msg.what = 20060;
                    bundle.putInt("count", track.getTotal());
                    bundle.putSerializable("track", (Serializable) track.getHits());
                    log("Categories sizeof:" + track.getHits().size());
                    msg.setData(bundle);
                } catch (Exception e) {
                    msg.what = 20061;
                }

                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Network or HTTP errors send 20061 with no bundle.
                msg.what = 20061;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "IheartCountryTrack");

    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }

}
