/*
 * Fetches the live-station genres from the radio content API at a fixed URL and passes them to a
 * Handler. getCategories queues a Volley GET on the shared queue, and Gson maps the reply onto
 * IheartGenresCategoryInfo. The Handler receives 20000 with "count" and the hit list under "list",
 * or 20001 on failure. These codes and bundle keys are the same as those of the country category
 * request.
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
import com.quavidex.wifiaudio.base.IheartGenresCategoryInfo;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

/**
 * This class is for getting the live station genres
 * of Iheart radio.
 */
public class IheartGenresCategory {

    private static final String TAG = "IheartGenresCategory";
    private Handler mHandler;
    private Context mContext = null;
    /**
     * A fixed endpoint with no parameters, so every call requests the same genre list.
     */
    private String mRequestUrl = "http://api2.iheart.com/api/v2/content/liveStationGenres";

    public IheartGenresCategory(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * Getting the genres of live stations
     */
    public void getCategories() throws JSONException {
        StringRequest stringReq = new StringRequest(Request.Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                log(result);
                Gson gson = new Gson();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // Starts at the failure code, so any exception below leaves 20001.
                msg.what = 20001;
                IheartGenresCategoryInfo categories = new IheartGenresCategoryInfo();
                try {
                    categories = gson.fromJson(result,
                            IheartGenresCategoryInfo.class);
                    // A null result from Gson or a null hit list throws after this line and is
                    // caught, resetting the code to 20001.
                    msg.what = 20000;
                    bundle.putInt("count", categories.getTotal());
                    // The hit list must be Serializable for this cast; a failed cast is caught
                    // like any other exception.
                    bundle.putSerializable("list", (Serializable) categories.getHits());
                    log("Categories sizeof:" + categories.getHits().size());
                    msg.setData(bundle);
                } catch (Exception e) {
                    msg.what = 20001;
                }

                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Transport or HTTP errors send 20001 without a bundle.
                msg.what = 20001;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "IheartGenresCategory");

    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }

}
