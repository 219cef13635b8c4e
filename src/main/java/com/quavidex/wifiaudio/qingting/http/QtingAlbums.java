/*
 * Fetches one page of a category's channel list from the Qingting open API, filtered by an
 * attribute id, and reports the outcome to the handler given at construction. The URL embeds the
 * token from the application object, and Gson parses the GET response into QtingAlbumResult. On
 * success the handler gets what 20050, with the total under "count" and this page's list under
 * "album". A response errorno of 20001, or an AuthFailureError with no message, becomes 22002. Any
 * other errorno, parse problem or network error becomes 20051.
 */
package com.quavidex.wifiaudio.qingting.http;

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
import com.quavidex.wifiaudio.base.QtingAlbumResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

public class QtingAlbums {

    private static final String TAG = "QtingAlbums";

    private Context mContext = null;

    private static QtingAlbums mInstance = null;

    private Handler mHandler = null;

    private String mRequestUrl;

    /**
     * There is no setter for the handler, so each caller builds its own instance around its
     * handler.
     */
    public QtingAlbums(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public void getQTAlbumsByTag(int categoryId, int channelId, int pageStart,
                                 int PerPageNum) throws JSONException {
        // For example, categoryId 545, channelId 0, pageStart 1 and PerPageNum 20 give
        // .../categories/545/channels/order/0/attr/0/curpage/1/pagesize/20?access_token=<token>.
        // The order segment is always 0, and the token is read when the URL is built.
        mRequestUrl = "https://api.open.qingting.fm/v6/media/categories/"
                + categoryId
                + "/channels/order/0/attr/"
                + channelId
                + "/curpage/"
                + pageStart
                + "/pagesize/"
                + PerPageNum
                + "?access_token="
                + WifiAudioAplication.getInstance().getQTToken();

        log("mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        QtingAlbumResult categoryAlbumResult = new QtingAlbumResult();
                        try {
                            categoryAlbumResult = gson.fromJson(response,
                                    QtingAlbumResult.class);
                            // If parsing yields null or getData() is null, the exception is
                            // caught, and what is overwritten with 20051 even after 20050 was set.
                            if (categoryAlbumResult.getErrorno() == 0) {
                                msg.what = 20050;
                                log("album total:"
                                        + categoryAlbumResult.getTotal());
                                log("album list size:"
                                        + categoryAlbumResult.getData().size());
                                bundle.putInt("count",
                                        categoryAlbumResult.getTotal());
                                // The cast needs the list's concrete class to be Serializable; a
                                // ClassCastException lands in the catch as 20051.
                                bundle.putSerializable("album",
                                        (Serializable) categoryAlbumResult
                                                .getData());
                                msg.setData(bundle);
                            } else if (categoryAlbumResult.getErrorno() == 20001) {
                                msg.what = 22002;
                            } else {
                                msg.what = 20051;
                            }
                        } catch (Exception e) {
                            msg.what = 20051;
                        }

                        mHandler.sendMessage(msg);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Throwable.toString gives the bare class name only when the message is null, so
                // this test picks out an AuthFailureError without a message; every other error
                // becomes 20051.
                if (error.toString().equals(
                        "com.android.volley.AuthFailureError")) {
                    msg.what = 22002;
                } else {
                    msg.what = 20051;
                }

                mHandler.sendMessage(msg);

            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "QtingAlbums");

    }

    /**
     * log日志
     *
     * @param message
     */
    private void log(String message) {
        Log.e(TAG, message);
    }

}
