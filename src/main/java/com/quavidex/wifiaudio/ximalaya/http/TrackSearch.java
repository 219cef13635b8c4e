/*
 * Searches remote tracks by keyword and reports the outcome to an Android Handler. getInstance
 * shares one object and rebinds its handler on every call. getTrackSearch URL-encodes the keyword,
 * builds a GET URL with the page, the page size and the device ID, and queues a Volley
 * StringRequest. The body is parsed with Gson into TrackSearchResult and becomes a Message whose
 * what is 20060 with page, total count and track list on success, or 20061 on any failure.
 */
package com.quavidex.wifiaudio.ximalaya.http;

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
import com.quavidex.wifiaudio.base.TrackSearchResult;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * 声音搜索
 */
public class TrackSearch {

    private static final String TAG = "TrackSearch";
    private String mRequestUrl;
    private Context mContext = null;
    private static TrackSearch mInstance = null;
    private Handler mHandler;

    public TrackSearch(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The first call builds the instance; every call overwrites its handler, so replies reach
     * whichever handler was registered most recently, even for earlier requests.
     */
    public synchronized static TrackSearch getInstance(Context context, Handler handler) {
        if (mInstance == null) {
            mInstance = new TrackSearch(context);
        }
        mInstance.setHandler(handler);
        return mInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * @param buzzword
     * @param page       //页数
     * @param PerPageNum //每页数量
     * @throws JSONException
     */
    public void getTrackSearch(String buzzword, int page, int PerPageNum) throws JSONException {
        String s = "";
        try {
            // UTF-8 form encoding turns "a b" into "a+b" and escapes non-ASCII characters. Should
            // encoding fail, s keeps its empty value and the query is sent blank.
            s = URLEncoder.encode(buzzword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The tracks list is read directly from the top-level result here, whereas the album track
        // list is nested under an album object.
        mRequestUrl = "http://3rd.ximalaya.com/search/tracks?i_am=YOUR_APP_ID&q=" + s + "&page=" + page + "&per_page=" + PerPageNum + "&uni=" + WifiAudioAplication.getInstance().getDeviceID();
        log("mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                TrackSearchResult result = new TrackSearchResult();

                try {
                    result = gson.fromJson(response, TrackSearchResult.class);
                    // Only ret 0 produces data; any other ret sends 20061 with an empty bundle.
                    if (result.getRet() == 0) {
                        // These are the same codes and bundle keys that the album track list uses,
                        // so a handler receiving both cannot tell them apart by what alone.
                        msg.what = 20060;
                        bundle.putInt("pager", result.getPage());
                        bundle.putInt("count", result.getTotal_count());
                        bundle.putSerializable("track", (Serializable) result.getTracks());
                    } else {
                        msg.what = 20061;
                    }
                } catch (Exception e) {
                    // Bad JSON, a missing field or a failed Serializable cast lands here and is
                    // reported as 20061.
                    msg.what = 20061;
                }
                msg.setData(bundle);
                // mHandler is read at delivery time, so a getInstance call between request and
                // reply redirects this message.
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Volley errors send 20061 without a bundle, so extras exist only after 20060.
                msg.what = 20061;
                mHandler.sendMessage(msg);
            }
        });
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    private void log(String text) {
        Log.e(TAG, text);
    }
}
