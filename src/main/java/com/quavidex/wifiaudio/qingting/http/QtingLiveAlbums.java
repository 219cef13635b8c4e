/*
 * Fetches one page of channels in category 5 of the Qingting open API, filtered by an attribute
 * id, and posts the outcome to the handler given at construction. The GET URL carries the
 * application's token, and Gson parses the reply into QtingAlbumResult. On success the handler
 * gets what 20067, with the total under "count" and the page's list under "album". A response
 * errorno of 20001, or an AuthFailureError with no message, becomes 22002. Any other errorno,
 * parse problem or network error becomes 20068.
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

public class QtingLiveAlbums {

    private static final String TAG = "QtingLiveAlbums";

    private Context mContext = null;

    private static QtingLiveAlbums mInstance = null;

    private Handler mHandler = null;

    private String mRequestUrl;

    /**
     * The handler is fixed here and has no setter, so callers construct their own instance.
     */
    public QtingLiveAlbums(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }



    /**
     * 获取直播专辑列表
     * @param channelId
     * @param pageStart
     * @param PerPageNum
     * @throws JSONException
     */
    public void getQTALivelbumsByChannel(int channelId,int pageStart,
                                         int PerPageNum) throws JSONException {
        // The category segment is hard-coded to 5 and the order segment to 0. For example,
        // channelId 1234, pageStart 2 and PerPageNum 10 give
        // .../categories/5/channels/order/0/attr/1234/curpage/2/pagesize/10?access_token=<token>.
        mRequestUrl = "https://api.open.qingting.fm/v6/media/categories/" + 5 + "/channels/order/0/attr/"
                + channelId
                + "/curpage/" + pageStart + "/pagesize/"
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
                            // A null parse result or a null data list throws after this check, and
                            // the catch turns the message into 20068 even if 20067 was already
                            // set.
                            if (categoryAlbumResult.getErrorno() == 0) {
                                msg.what = 20067;
                                log("live album total:"
                                        + categoryAlbumResult.getTotal());
                                log("live album list size:"
                                        + categoryAlbumResult.getData().size());
                                bundle.putInt("count",
                                        categoryAlbumResult.getTotal());
                                // The cast needs a Serializable list class; otherwise the
                                // ClassCastException is caught and reported as 20068.
                                bundle.putSerializable("album",
                                        (Serializable) categoryAlbumResult
                                                .getData());
                                msg.setData(bundle);
                            } else if (categoryAlbumResult.getErrorno() == 20001) {
                                msg.what = 22002;
                            } else {
                                msg.what = 20068;
                            }
                        } catch (Exception e) {
                            msg.what = 20068;
                        }

                        mHandler.sendMessage(msg);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // This matches only when toString is exactly the class name, that is an
                // AuthFailureError with a null message.
                if (error.toString().equals(
                        "com.android.volley.AuthFailureError")) {
                    msg.what = 22002;
                } else {
                    msg.what = 20068;
                }

                mHandler.sendMessage(msg);

            }
        });

        // The request is queued under the tag "QtingLiveAlbums"; the result reaches the handler
        // after this method has returned.
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
                "QtingLiveAlbums");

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
