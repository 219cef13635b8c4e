/*
 * Fetches the cities of one country from the radio content API and passes them to a Handler.
 * getAlbum builds the URL from the country code and queues a Volley GET on the shared queue, then
 * Gson maps the reply onto IheartCountryInfo. The Handler gets 20067 with "count" and the hit list
 * under "album", or 20068 on any failure.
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
import com.quavidex.wifiaudio.base.IheartCountryInfo;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

/**
 * This class is for getting the cities
 * of a country of Iheart radio.
 */
public class IheartCountryRadio {

    private static final String TAG = "IheartCountryRadio";
    private static final String BASE_URL = "http://api2.iheart.com/api/v2/content/cities?countryCode=";
    private Handler mHandler;
    private Context mContext = null;
    /**
     * Starts as the bare base URL and is replaced on each call; the request keeps the string it
     * was built with.
     */
    private String mRequestUrl = BASE_URL;

    public IheartCountryRadio(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * Getting the cities of the given country
     */
    public void getAlbum(String countryCode) throws JSONException {

        // The country code is appended without encoding, so it must already be URL-safe; for
        // example, US ends the URL in countryCode=US.
        mRequestUrl = BASE_URL + countryCode;

        StringRequest stringReq = new StringRequest(Request.Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                log(result);
                Gson gson = new Gson();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // Failure is the default; the code changes only after Gson parses the body.
                msg.what = 20068;
                IheartCountryInfo album = new IheartCountryInfo();
                try {
                    album = gson.fromJson(result,
                            IheartCountryInfo.class);
                    // Any exception after this point, including a null result from Gson, a null
                    // hit list at size() or a failed Serializable cast, is caught and resets the
                    // code to 20068.
                    msg.what = 20067;
                    bundle.putInt("count", album.getTotal());
                    // The list is stored under "album", whereas the category requests use "list".
                    bundle.putSerializable("album", (Serializable) album.getHits());
                    log("Categories sizeof:" + album.getHits().size());
                    msg.setData(bundle);
                } catch (Exception e) {
                    msg.what = 20068;
                }

                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Network errors send 20068 without a bundle.
                msg.what = 20068;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "IheartCountryRadio");

    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }

}
