/*
 * Fetches one page of an album's tracks and posts it to an Android Handler. getInstance shares one
 * object and rebinds its handler on every call. getTracksbyAlbumId builds a GET URL with the album
 * id in the path, the page, the page size, a fixed ascending sort flag and the device ID, then
 * queues it with Volley. The reply is parsed with Gson into CategoryAlbumTrackResult. Success
 * sends 20060 with page, count and the album's tracks; failure sends 20061.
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
import com.quavidex.wifiaudio.base.CategoryAlbumTrackResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 专辑下的声音列表数据
 */
public class TrackAlbums {

    private static final String TAG = "TrackAlbums";
    private String mRequestUrl;
    private Context mContext = null;
    private static TrackAlbums mInstance = null;
    private Handler mHandler;

    public TrackAlbums(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The instance is created once and keeps its first Context, but each call sets a new handler,
     * so the latest caller receives all pending and future replies.
     */
    public synchronized static TrackAlbums getInstance(Context context, Handler handler) {
        if (mInstance == null) {
            mInstance = new TrackAlbums(context);
        }
        mInstance.setHandler(handler);
        return mInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * @param albumId
     * @param page       //页数
     * @param PerPageNum //每页数量
     * @throws JSONException
     */
    public void getTracksbyAlbumId(int albumId, int page, int PerPageNum) throws JSONException {
        // is_asc=true is always sent, so callers cannot ask for another sort order. Album 7 with
        // page 2 and PerPageNum 30 gives
        // ".../albums/7/tracks?...&page=2&per_page=30&is_asc=true&...".
        mRequestUrl = "http://3rd.ximalaya.com/albums/" + albumId + "/tracks?i_am=YOUR_APP_ID&page=" + page + "&per_page=" + PerPageNum + "&is_asc=true&uni=" + WifiAudioAplication.getInstance().getDeviceID();
        log("mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                CategoryAlbumTrackResult result = new CategoryAlbumTrackResult();

                try {
                    result = gson.fromJson(response, CategoryAlbumTrackResult.class);
                    // ret 0 is the only success case; other values leave the bundle empty and send
                    // 20061.
                    if (result.getRet() == 0) {
                        msg.what = 20060;
                        bundle.putInt("pager", result.getPage());
                        bundle.putInt("count", result.getTotal_count());
                        // Tracks are read from the nested album object. If that object is missing,
                        // the resulting exception is caught below and reported as 20061.
                        bundle.putSerializable("track", (Serializable) result.getAlbum().getTracks());
                    } else {
                        msg.what = 20061;
                    }
                } catch (Exception e) {
                    // Any exception in parsing or field access, including a failed Serializable
                    // cast, becomes 20061.
                    msg.what = 20061;
                }
                // The same codes and the keys "pager", "count" and "track" are used by the track
                // search, so one handler can serve both.
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Transport failures send 20061 with no bundle, so receivers should read extras
                // only after 20060.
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
