/*
 * Runs a song search for a text key and posts one Message to the caller's Handler. The key is
 * URL-encoded as UTF-8 and sent with the page size and page number; the JSON reply is parsed into
 * DtingSongInfo. Success is what 20069 with "count" taken from the server's rows field and "track"
 * holding the parsed data list. Everything else is 20070 with no data: a reply code other than 1,
 * any exception while parsing, or a Volley error.
 */
package com.quavidex.wifiaudio.dongting.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.DtingSongInfo;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class DtingSearchSong {
    private static final String TAG = "DtingSearchSong";

    private Context mContext = null;
    private String mRequestUrl;
    private Handler mHandler;

    public DtingSearchSong(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    public void songSearch(final String key, final int perPageNum, final int pageNum)
            throws JSONException {
        String encodeKey = "";
        try {
            // Spaces become "+" and non-ASCII characters become %XX bytes, so "a b" is sent as
            // "a+b". UTF-8 is always available in Java, so the catch is not expected to run.
            encodeKey = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // With key "a b", perPageNum 10 and pageNum 3 the query ends in "q=a+b&size=10&page=3".
        mRequestUrl = "http://search.dongting.com/" + "song/" + "search/old?q=" + encodeKey + "&size=" + perPageNum +
                "&page=" + pageNum;
        StringRequest mStringRequest = new StringRequest(Method.GET, mRequestUrl, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                log(response);

                Gson gson = new Gson();
                Message msg = new Message();
                // Failure is the default, so only a reply code of 1 changes what to 20069.
                msg.what = 20070;
                Bundle b = new Bundle();

                DtingSongInfo dting_track = new DtingSongInfo();
                try{
                    dting_track = gson.fromJson(response, DtingSongInfo.class);
                    if (dting_track.getCode() == 1) {
                        msg.what = 20069;

                        log("track total:" + dting_track.getRows());

                        // rows is the server's total, which can be larger than the one page of
                        // songs carried in "track".
                        b.putInt("count", dting_track.getRows());
                        b.putSerializable("track", (Serializable) dting_track.getData());

                        msg.setData(b);
                    }
                }catch(Exception e){
                    msg.what = 20070;
                }

                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 20070;
                mHandler.sendMessage(msg);
            }
        });
        WifiAudioAplication.getInstance().addToRequestQueue(mStringRequest, TAG);
    }

    private void log(String str) {
        Log.e(TAG, str);
    }
}
