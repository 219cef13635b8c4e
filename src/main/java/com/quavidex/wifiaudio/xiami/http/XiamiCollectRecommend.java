/*
 * Loads one page of recommended collections in the background and hands it to the caller's
 * Handler. requestCollects refreshes the static SDK field, builds a map with page and limit and
 * starts a new task. On a worker thread the task calls "collect.recommend", unwraps the envelope
 * with Gson and keeps the data only for state 0. onPostExecute then posts one Message on the main
 * thread with the page or a failure code.
 */
package com.quavidex.wifiaudio.xiami.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.XiamiApiResponse;
import com.quavidex.wifiaudio.base.XiamiCollectRecommendInfo;
import com.google.gson.Gson;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.sdk.XiamiSDK;

import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class XiamiCollectRecommend {

    private static final String TAG = "XiamiCollectRecommend";

    private static XiamiCollectRecommend mInstance = null;

    private Context mContext = null;
    private Handler mHandler = null;
    private static XiamiSDK mXiamiSDK = null;

    public XiamiCollectRecommend(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * The arguments come as page size then page number, while the map is filled in the other
     * order; HashMap order does not matter, so requestCollects(20, 1) simply sends limit 20 and
     * page 1.
     */
    public void requestCollects(int PerPageNum, int pageNum) {
        mXiamiSDK = WifiAudioAplication.getXiamiSDK();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page", pageNum);
        params.put("limit", PerPageNum);
        CollectRecommendAsyncTask task = new CollectRecommendAsyncTask();
        task.execute(params);
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    private class CollectRecommendAsyncTask extends AsyncTask<HashMap<String, Object>, Integer, XiamiCollectRecommendInfo> {

        @Override
        public XiamiCollectRecommendInfo doInBackground(HashMap<String, Object>... params) {
            XiamiCollectRecommendInfo mCollect = null;
            try {
                HashMap<String, Object> param = params[0];
                String result = mXiamiSDK.xiamiSDKRequest("collect.recommend", param);
                log("XIAMI_COLLECT_RECOMMEND result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    XiamiApiResponse response = gson.fromJson(result, XiamiApiResponse.class);
                    // The result stays null for an empty body, a non-zero state or any caught
                    // exception, and onPostExecute treats all of these alike.
                    mCollect = response.getState() == 0 ? gson.fromJson(response.getData(), XiamiCollectRecommendInfo.class) : null;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                mCollect = null;
            } catch (IOException e) {
                e.printStackTrace();
                mCollect = null;
            } catch (AuthExpiredException e) {
                e.printStackTrace();
                mCollect = null;
            } catch (ResponseErrorException e) {
                // ignored; a null result is reported as a failure
            }
            return mCollect;
        }

        @Override
        protected void onPostExecute(XiamiCollectRecommendInfo result) {
            Message mMsg = new Message();
            Bundle mBundle = new Bundle();
            if (result != null) {
                mMsg.what = 20073;
                mBundle.putInt("count", result.getTotal());
                mBundle.putBoolean("more", result.isMore());
                // Count and more travel with the collections, so each page message carries its own
                // paging state.
                mBundle.putSerializable("collect", (Serializable) result.getCollects());
            } else {
                log("XIAMI_COLLECT_RECOMMEND onPostExecute FAIL");
                mMsg.what = 20074;
            }
            mMsg.setData(mBundle);
            mHandler.sendMessage(mMsg);
        }

    }

}
