/*
 * Loads the tag list for one category and posts it to an Android Handler. getInstance shares a
 * single object and rebinds its handler on every call. getCategorieTagById puts the category id
 * into the request path, queues a Volley GET, and parses the reply with Gson into
 * CategoryTagResult. It sends 20040 with the tags under "list" on success and 20041 on any
 * failure.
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
import com.quavidex.wifiaudio.base.CategoryTagResult;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 获取热门分类下的所有标签
 */
public class CategoriesTag {

    private static final String TAG = "CategoriesTag";
    private String mRequestUrl;
    private Context mContext = null;
    private static CategoriesTag mInstance = null;
    private Handler mHandler;

    public CategoriesTag(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Lazily creates one instance; the Context from the first call is kept, while the handler is
     * overwritten each time, so only the latest handler gets answers.
     */
    public synchronized static CategoriesTag getInstance(Context context, Handler handler) {

        if (mInstance == null) {
            mInstance = new CategoriesTag(context);
        }
        mInstance.setHandler(handler);
        return mInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }


    /**
     * @param categaryId //频道id
     * @throws JSONException
     */
    public void getCategorieTagById(int categaryId) throws JSONException {
        // The id is placed in the path rather than the query, so categaryId 3 yields
        // ".../categories/3/tags?...". No paging is requested.
        mRequestUrl = "http://3rd.ximalaya.com/categories/" + categaryId + "/tags?i_am=YOUR_APP_ID&uni=" + WifiAudioAplication.getInstance().getDeviceID();
        log("mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                CategoryTagResult result = new CategoryTagResult();

                try {
                    result = gson.fromJson(response, CategoryTagResult.class);
                    // A ret of 0 is the sole success case; every other ret leaves the bundle empty
                    // and sends 20041.
                    if (result.getRet() == 0) {
                        msg.what = 20040;
                        // If the tag list is not Serializable the cast throws and the catch maps
                        // it to 20041.
                        bundle.putSerializable("list", (Serializable) result.getTags());
                    } else {
                        msg.what = 20041;
                    }
                } catch (Exception e) {
                    // Parsing problems of any kind are folded into the same 20041 code as a bad
                    // ret, so the handler cannot tell them apart.
                    msg.what = 20041;
                }
                msg.setData(bundle);
                // mHandler is read when the response arrives, so a getInstance call made in
                // between redirects this reply.
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // A Volley error sends 20041 with no bundle, so extras exist only after 20040.
                msg.what = 20041;
                mHandler.sendMessage(msg);
            }
        });
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    private void log(String text) {
        Log.e(TAG, text);
    }
}
