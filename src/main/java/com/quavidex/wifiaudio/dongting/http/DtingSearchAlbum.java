/*
 * Runs an album search for a text key and posts one Message to the caller's Handler. The key is
 * URL-encoded as UTF-8 and sent with the page size and page number; the JSON reply is parsed into
 * DtingAlbumInfo. Success is what 20071 with "count" taken from the server's count field and
 * "album" holding the parsed data list. Everything else is 20072 with no data: a reply code other
 * than 1, any exception while parsing, or a Volley error.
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
import com.quavidex.wifiaudio.base.DtingAlbumInfo;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class DtingSearchAlbum {
    private static final String TAG = "DtingSearchAlbum";

    private Context mContext = null;
    private String mRequestUrl;
    private Handler mHandler;

    public DtingSearchAlbum(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    public void albumSearch(final String key, final int perPageNum, final int pageNum)
            throws JSONException {
        String encodeKey = "";
        try {
            // Spaces become "+" and non-ASCII characters become %XX bytes, so "a b" is sent as
            // "a+b". UTF-8 is always available in Java, so the catch is not expected to run.
            encodeKey = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // With key "a b", perPageNum 20 and pageNum 1 the query ends in "q=a+b&size=20&page=1".
        mRequestUrl = "http://search.dongting.com/" + "album/" + "search/old?q=" + encodeKey + "&size=" + perPageNum +
                "&page=" + pageNum;
        StringRequest mStringRequest = new StringRequest(Method.GET, mRequestUrl, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                log(response);

                Gson gson = new Gson();
                Message msg = new Message();
                // Failure is set first, so a reply code other than 1 needs no else branch and
                // still reports 20072.
                msg.what = 20072;
                Bundle b = new Bundle();

                DtingAlbumInfo dting_album = new DtingAlbumInfo();
                try{
                    dting_album = gson.fromJson(response, DtingAlbumInfo.class);
                    if (dting_album.getCode() == 1) {
                        msg.what = 20071;

                        log("album size:" + dting_album.getCount());

                        // Here count is the server's figure and may differ from the size of the
                        // list in "album".
                        b.putInt("count", dting_album.getCount());
                        // The cast is inside the try, so data that is not Serializable ends as
                        // 20072 rather than a crash.
                        b.putSerializable("album", (Serializable) dting_album.getData());

                        msg.setData(b);
                    }
                }catch(Exception e){
                    msg.what = 20072;
                }

                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 20072;
                mHandler.sendMessage(msg);
            }
        });
        WifiAudioAplication.getInstance().addToRequestQueue(mStringRequest, TAG);
    }

    private void log(String str) {
        Log.e(TAG, str);
    }
}
