/*
 * Loads a page of popular albums for a category and tag, and posts the result to an Android
 * Handler. Unlike the shared-instance classes, each object gets its handler once in the
 * constructor and keeps it. getHotAlbumsByTag URL-encodes the tag, builds the GET URL with the
 * category id, the page, the page size and the device ID, and queues a Volley request. The reply
 * is parsed with Gson into CategoryAlbumResult and turned into 20050 with page, count and albums,
 * or 20051 on failure.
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
import com.quavidex.wifiaudio.base.CategoryAlbumResult;
import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * 获取分类下的热门专辑
 */
public class HotAlbums {

    private static final String TAG = "HotAlbums";
    private Context mContext = null;
    private String mRequestUrl;
    private static HotAlbums mInstance = null;
    private Handler mHandler;

    /**
     * The handler fixed here receives every reply for this object; there is no way to change it
     * later.
     */
    public HotAlbums(Context mContext,Handler handler) {
        this.mContext = mContext;
        this.mHandler = handler;
    }

    /**
     * @param categaryId //所属频道id
     * @param tag        //所属相关标签
     * @param page       //页数
     * @param PerPageNum //数量
     * @throws JSONException
     */
    public void getHotAlbumsByTag(int categaryId, String tag, int page, int PerPageNum) throws JSONException {
        String s = "";
        try {
            // Encodes the tag for the query string, so "a b" becomes "a+b". If the encoding
            // throws, the tag is sent as an empty string.
            s = URLEncoder.encode(tag, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The category id goes in the path and the tag in the query, so category 2 and tag "x"
        // give ".../categories/2/hot_albums?...&tag=x&...".
        mRequestUrl = "http://3rd.ximalaya.com/categories/" + categaryId + "/hot_albums?i_am=YOUR_APP_ID&tag=" + s + "&page=" + page + "&per_page=" + PerPageNum + "&uni=" + WifiAudioAplication.getInstance().getDeviceID();
        log("mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                CategoryAlbumResult result = new CategoryAlbumResult();

                try {
                    result = gson.fromJson(response, CategoryAlbumResult.class);
                    // Success requires ret 0; the codes and the bundle keys "pager", "count" and
                    // "album" match the keyword album search, so one handler can treat both
                    // results alike.
                    if (result.getRet() == 0) {
                        msg.what = 20050;
                        bundle.putInt("pager", result.getPage());
                        bundle.putInt("count", result.getTotal_count());
                        bundle.putSerializable("album", (Serializable) result.getAlbums());
                    } else {
                        msg.what = 20051;
                    }
                } catch (Exception e) {
                    // Malformed JSON, a missing field or a failed Serializable cast all end here
                    // as 20051 with an empty bundle.
                    msg.what = 20051;
                }
                msg.setData(bundle);
                log("mHandler..." + mHandler);
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Network errors send 20051 without a bundle, so receivers should read extras only
                // on 20050.
                msg.what = 20051;
                mHandler.sendMessage(msg);
            }
        });
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }


    private void log(String text) {
        Log.e(TAG, text);
    }


}
