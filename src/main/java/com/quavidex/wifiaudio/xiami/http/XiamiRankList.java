/*
 * Fetches the list of rankings in the background and reports it to the caller's Handler.
 * requestList sets the static SDK field and starts a new task with an empty parameter map. On a
 * worker thread the task calls "rank.list" and, unlike the other requests here, parses the whole
 * body straight into the rank type, whose own state field decides success. onPostExecute posts one
 * Message on the main thread with the data or a failure code.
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
import com.quavidex.wifiaudio.base.XiamiRankInfo;
import com.google.gson.Gson;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.sdk.XiamiSDK;

import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class XiamiRankList {

    private static final String TAG = "XiamiRankList";

    private static XiamiRankList mInstance = null;

    private Context mContext = null;
    private Handler mHandler = null;
    private static XiamiSDK mXiamiSDK = null;

    public XiamiRankList(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void requestList() {
        mXiamiSDK = WifiAudioAplication.getXiamiSDK();
        // The map is empty because this request takes no parameters, but the task still reads
        // params[0], so a map must be passed.
        HashMap<String, Object> params = new HashMap<String, Object>();
        RankListAsyncTask task = new RankListAsyncTask();
        task.execute(params);
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    private class RankListAsyncTask extends AsyncTask<HashMap<String, Object>, Integer, XiamiRankInfo> {

        @Override
        public XiamiRankInfo doInBackground(HashMap<String, Object>... params) {
            XiamiRankInfo list = null;
            try {
                HashMap<String, Object> param = params[0];
                String result = mXiamiSDK.xiamiSDKRequest("rank.list", param);
                log("XIAMI_RANK_LIST result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    // There is no separate envelope parse here: the rank type carries the state
                    // itself, and a state other than 0 discards the parsed object.
                    list = gson.fromJson(result, XiamiRankInfo.class);
                    list = (list.getState() == 0) ? list : null;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                list = null;
            } catch (IOException e) {
                e.printStackTrace();
                list = null;
            } catch (AuthExpiredException e) {
                e.printStackTrace();
                list = null;
            } catch (ResponseErrorException e) {
                // ignored; a null result is reported as a failure
            }
            return list;
        }

        @Override
        protected void onPostExecute(XiamiRankInfo result) {
            Message mMsg = new Message();
            Bundle mBundle = new Bundle();
            if (result != null) {
                mMsg.what = 20077;
                // getData supplies the list stored under "list"; the cast to Serializable is
                // checked at run time.
                mBundle.putSerializable("list", (Serializable) result.getData());
            } else {
                log("XIAMI_RANK_LIST onPostExecute FAIL");
                mMsg.what = 20078;
            }
            mMsg.setData(mBundle);
            mHandler.sendMessage(mMsg);
        }

    }

}
