/*
 * Loads a page of popular presenters for a category and posts it to an Android Handler. The
 * handler is given to the constructor and stays fixed for the object. getHotZhuBoCategorie builds
 * a GET URL with the category id in the path plus the page, the page size and the device ID,
 * queues it with Volley, and parses the reply with Gson into ZhuBoResult. Success posts 20030 with
 * the list, total count, page and category id; any failure posts 20031.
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
import com.quavidex.wifiaudio.base.ZhuBoResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 获取热门分类下的热门主播
 */
public class HotZhuBoCategorie {

    private static final String TAG = "HotZhuBoCategorie";
    private Context mContext = null;
    private String mRequestUrl;
    private static HotZhuBoCategorie mInstance = null;
    private Handler mHandler;

    /**
     * Each instance keeps the handler it was built with, so replies for this object always reach
     * that handler.
     */
    public HotZhuBoCategorie(Context mContext, Handler handler) {
        this.mContext = mContext;
        this.mHandler = handler;
    }

    /**
     * @param categaryId //频道id
     * @param page       //页数
     * @param PerPageNum //每页数量
     * @throws JSONException
     */
    public void getHotZhuBoCategorie(int categaryId, int page, int PerPageNum) throws JSONException {
        // With categaryId 5, page 1 and PerPageNum 20 the path is
        // ".../zhubo_categories/5/hot_zhubos" and the query carries page=1 and per_page=20.
        mRequestUrl = "http://3rd.ximalaya.com/zhubo_categories/" + categaryId + "/hot_zhubos?i_am=YOUR_APP_ID&page=" + page + "&per_page=" + PerPageNum + "&uni=" + WifiAudioAplication.getInstance().getDeviceID();
        log("mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                ZhuBoResult result = new ZhuBoResult();

                try {
                    result = gson.fromJson(response, ZhuBoResult.class);
                    // Only ret 0 fills the bundle; any other ret yields 20031 and an empty bundle.
                    if (result.getRet() == 0) {
                        msg.what = 20030;
                        bundle.putSerializable("list", (Serializable) result.getZhubos());
                        bundle.putInt("count", result.getTotal_count());
                        bundle.putInt("pager", result.getPage());
                        // The "id" value comes from the response's category id, not from the
                        // categaryId argument, so it reflects what the server reports.
                        bundle.putInt("id", result.getCategory_id());
                    } else {
                        msg.what = 20031;
                    }
                } catch (Exception e) {
                    // A parse error, a null field access or a failed Serializable cast all
                    // collapse into 20031.
                    msg.what = 20031;
                }
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Volley errors post 20031 with no bundle attached, so the keys above are present
                // only after 20030.
                msg.what = 20031;
                mHandler.sendMessage(msg);
            }
        });
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }


    private void log(String text) {
        Log.e(TAG, text);
    }
}
