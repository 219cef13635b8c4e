/*
 * Fetches the songs of one collection by its list id in the background and reports them to the
 * caller's Handler. requestCollectDetail sets the shared static SDK field, puts the id in a map
 * and starts a new task. The task sends "collect.detail" on a worker thread and accepts the data
 * only when the envelope state is 0. On the main thread it then posts one Message holding the song
 * list or a failure code.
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
import com.quavidex.wifiaudio.base.XiamiCollectDetailInfo;
import com.google.gson.Gson;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.sdk.XiamiSDK;

import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class XiamiCollectDetail {

    private static final String TAG = "XiamiCollectDetail";

    private static XiamiCollectDetail mInstance = null;

    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * Static and written on the main thread, then read by the worker thread. When two instances
     * request at once, both tasks read whichever value was stored last.
     */
    private static XiamiSDK mXiamiSDK = null;

    public XiamiCollectDetail(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Nothing is returned; the outcome comes back later through mHandler, on the thread that
     * Handler's looper runs.
     */
    public void requestCollectDetail(int listId) {
        mXiamiSDK = WifiAudioAplication.getXiamiSDK();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("list_id", listId);
        CollectDetailAsyncTask task = new CollectDetailAsyncTask();
        task.execute(params);
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    private class CollectDetailAsyncTask extends AsyncTask<HashMap<String, Object>, Integer, XiamiCollectDetailInfo> {

        @Override
        public XiamiCollectDetailInfo doInBackground(HashMap<String, Object>... params) {
            XiamiCollectDetailInfo mDetail = null;
            try {
                HashMap<String, Object> param = params[0];
                String result = mXiamiSDK.xiamiSDKRequest("collect.detail", param);
                log("XIAMI_COLLECT_DETAIL result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    XiamiApiResponse response = gson.fromJson(result, XiamiApiResponse.class);
                    mDetail = response.getState() == 0 ? gson.fromJson(response.getData(), XiamiCollectDetailInfo.class) : null;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                mDetail = null;
            } catch (IOException e) {
                e.printStackTrace();
                mDetail = null;
            } catch (AuthExpiredException e) {
                e.printStackTrace();
                mDetail = null;
            } catch (ResponseErrorException e) {
                // ignored; a null result is reported as a failure
            }
            return mDetail;
        }

        @Override
        protected void onPostExecute(XiamiCollectDetailInfo result) {
            Message mMsg = new Message();
            Bundle mBundle = new Bundle();
            if (result != null) {
                mMsg.what = 20075;
                // Only the songs are forwarded, under "collect"; unlike the recommend page, no
                // count or more flag is put in the Bundle.
                mBundle.putSerializable("collect", (Serializable) result.getSongs());
            } else {
                log("XIAMI_COLLECT_DETAIL onPostExecute FAIL");
                mMsg.what = 20076;
            }
            mMsg.setData(mBundle);
            mHandler.sendMessage(mMsg);
        }

    }

}
