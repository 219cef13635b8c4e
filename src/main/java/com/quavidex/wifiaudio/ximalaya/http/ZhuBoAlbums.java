/*
 * Fetches one presenter's albums page by page and posts them to an Android Handler. getInstance
 * shares one object and swaps in the caller's handler on every call. getZhuBoAlbums puts the
 * presenter id in the path, adds the page, the page size and the device ID, and queues a Volley
 * GET. The reply is parsed with Gson into ZhuBoAlbumResult. Success sends 20020 with albums and
 * total count; failure sends 20021.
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
import com.quavidex.wifiaudio.base.ZhuBoAlbumResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 获取单个主播下专辑列表数据
 */
public class ZhuBoAlbums {

    private static final String TAG = "ZhuBoAlbums";
    private String mRequestUrl;
    private Context mContext = null;
    private static ZhuBoAlbums mInstance = null;
    private Handler mHandler;

    public ZhuBoAlbums(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The instance is built once and keeps the first Context; the handler is replaced on each
     * call, so the last registered handler gets all replies.
     */
    public synchronized static ZhuBoAlbums getInstance(Context context, Handler handler) {
        if (mInstance == null) {
            mInstance = new ZhuBoAlbums(context);
        }
        mInstance.setHandler(handler);
        return mInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * @param uId        //主播uId
     * @param page       //页数
     * @param PerPageNum //每页数量
     * @throws JSONException
     */
    public void getZhuBoAlbums(int uId, int page, int PerPageNum) throws JSONException {
        // uId 42 with page 1 and PerPageNum 10 gives
        // ".../zhubo/42/albums?...&page=1&per_page=10&...".
        mRequestUrl = "http://3rd.ximalaya.com/zhubo/" + uId + "/albums?i_am=YOUR_APP_ID&page=" + page + "&per_page=" + PerPageNum + "&uni=" + WifiAudioAplication.getInstance().getDeviceID();
        log("mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                ZhuBoAlbumResult result = new ZhuBoAlbumResult();

                try {
                    result = gson.fromJson(response, ZhuBoAlbumResult.class);
                    // ret 0 is the only success value; anything else sends 20021 with an empty
                    // bundle.
                    if (result.getRet() == 0) {
                        msg.what = 20020;
                        bundle.putSerializable("album", (Serializable) result.getAlbums());
                        // Unlike the other album results, no "pager" key is put here, so callers
                        // must track the page they asked for themselves.
                        bundle.putInt("count", result.getTotal_count());
                    } else {
                        msg.what = 20021;
                    }
                } catch (Exception e) {
                    // Exceptions from parsing, field access or the Serializable cast all become
                    // 20021.
                    msg.what = 20021;
                }
                msg.setData(bundle);
                // The handler is read when the reply arrives, not when the request was queued.
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Network errors post 20021 with no bundle, so "album" and "count" are present
                // only after 20020.
                msg.what = 20021;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    private void log(String text) {
        Log.e(TAG, text);
    }
}
