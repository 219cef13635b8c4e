/*
 * Fetches the list of countries from a radio content API at a fixed URL and hands it to a Handler.
 * getCategories queues a Volley GET on the application's shared queue, and Gson maps the reply
 * onto IheartCountryCategoryInfo. The Handler then receives 20000 with the total under "count" and
 * the hit list under "list", or 20001 on any failure.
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
import com.quavidex.wifiaudio.base.IheartCountryCategoryInfo;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

/**
 * This class is for getting the list of countries
 * of Iheart radio.
 */
public class IheartCountryCategory {

    private static final String TAG = "IheartCountryCategory";
    private Handler mHandler;
    private Context mContext = null;
    /**
     * A fixed endpoint with no parameters added, so every call asks for the same list.
     */
    private String mRequestUrl = "http://api2.iheart.com/api/v2/content/countries";

    public IheartCountryCategory(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * Getting the categories of country radios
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
                // Defaults to the failure code, so any exception below leaves 20001.
                msg.what = 20001;
                IheartCountryCategoryInfo categories = new IheartCountryCategoryInfo();
                try {
                    categories = gson.fromJson(result,
                            IheartCountryCategoryInfo.class);
                    // The success code is set before the fields are read. Any later exception,
                    // such as a null result from Gson or a null hit list reaching size(), is
                    // caught and resets it to 20001.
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
                // Transport or HTTP errors send 20001 with no bundle.
                msg.what = 20001;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "IheartCountryCategory");

    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }

}
