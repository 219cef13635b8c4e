/*
 * Searches remote albums by keyword and reports the outcome to an Android Handler. getInstance
 * hands out one shared object and rebinds its handler on every call. getAlbumsSearch builds a GET
 * URL from the URL-encoded keyword, the page, the page size and the app's device ID, then queues a
 * Volley StringRequest. The response body is parsed with Gson into CategoryAlbumResult and turned
 * into a Message. On success its what is 20050 and it carries the page, the total count and the
 * album list; on any failure its what is 20051.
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
 * 专辑搜索
 */
public class AlbumsSearch {

    private static final String TAG = "AlbumsSearch";
    private String mRequestUrl;
    private Context mContext = null;
    private static AlbumsSearch mInstance = null;
    private Handler mHandler;

    public AlbumsSearch(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Creates the shared instance on the first call only. Later calls keep the first Context but
     * swap in the new handler, so replies go to whichever handler was set last, even for requests
     * queued before the swap.
     */
    public synchronized static AlbumsSearch getInstance(Context context,Handler handler) {
        if (mInstance == null) {
            mInstance = new AlbumsSearch(context);
        }
        mInstance.setHandler(handler);
        return mInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     *
     * @param keyword  搜索关键字
     * @param page //页数
     * @param PerPageNum //每页数量
     * @throws JSONException
     */
    public void getAlbumsSearch(String keyword,int page, int PerPageNum) throws JSONException{
        String s="";
        try {
            // Spaces become "+" and non-ASCII text becomes UTF-8 percent escapes, so "a b" becomes
            // "a+b". If encoding fails, s stays empty and the q parameter goes out blank.
            s= URLEncoder.encode(keyword,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mRequestUrl = "http://3rd.ximalaya.com/search/albums?i_am=YOUR_APP_ID&q="+s+"&page="+page+"&per_page="+PerPageNum+"&uni="+ WifiAudioAplication.getInstance().getDeviceID();
        log("mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                Message msg = new Message();
                Bundle bundle = new Bundle();

                try {
                    CategoryAlbumResult result = gson.fromJson(response, CategoryAlbumResult.class);
                    // A ret of 0 is the only case that fills the bundle; any other ret sends 20051
                    // with an empty bundle.
                    if (result.getRet() == 0) {
                        msg.what = 20050;
                        bundle.putInt("pager", result.getPage());
                        bundle.putInt("count", result.getTotal_count());
                        // The cast throws if the returned list is not Serializable, and the catch
                        // below turns that into 20051.
                        bundle.putSerializable("album", (Serializable) result.getAlbums());
                    } else {
                         msg.what = 20051;
                    }
                } catch (Exception e) {
                    msg.what = 20051;
                }
                msg.setData(bundle);
                log("mHandler..." + mHandler);
                // mHandler is read here when the reply arrives, not when the request was made.
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Network and HTTP errors send 20051 with no bundle attached, so receivers should
                // read the extras only after 20050.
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
