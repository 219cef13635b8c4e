/*
 * Fetches recommended songs from the "recommend.back-songs" endpoint with a fixed limit and
 * reports the outcome to a Handler supplied by the caller. requestBackSongs fetches the SDK from
 * the application object, builds the parameter map and starts an AsyncTask. In that task,
 * doInBackground makes the blocking SDK call and parses the JSON envelope with Gson, and
 * onPostExecute posts a Message with either the song list or a failure code. The SDK lives in a
 * static field that the request method sets before the task runs, so the task relies on that order
 * of steps.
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
import com.quavidex.wifiaudio.base.XiamiRecommendSongInfo;
import com.google.gson.Gson;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.sdk.XiamiSDK;

import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 功能描述：推荐歌曲（recommend.back-songs）
 */
public class XiamiRecommendBackSongs {
    private static final String TAG = "XiamiRecommendBackSongs";
    /**
     * Static, so every instance shares it; it is reassigned on each request just before the task
     * starts, and doInBackground reads it from here.
     */
    private static XiamiSDK mXiamiSDK;
    private static XiamiRecommendBackSongs mInstance = null;
    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * Sent as the "limit" parameter; callers cannot change it.
     */
    private static final int LIMIT_NUM = 30;

    /**
     * onPostExecute sends to this handler without a null check, so a non-null handler is a
     * precondition.
     */
    public XiamiRecommendBackSongs(Context context, Handler msgHandler) {
        mContext = context;
        mHandler = msgHandler;
    }

    /**
     * Each call creates a fresh task, because an AsyncTask instance can be executed only once.
     */
    public void requestBackSongs() {
        mXiamiSDK = WifiAudioAplication.getXiamiSDK();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("limit", LIMIT_NUM);
        RecommendBackSongAsyncTask task = new RecommendBackSongAsyncTask();
        // The map is wrapped in an array to fill the varargs parameter; doInBackground reads only
        // element 0.
        task.execute(new HashMap[]{params});
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    private class RecommendBackSongAsyncTask extends
            AsyncTask<HashMap<String, Object>, Integer, XiamiRecommendSongInfo> {

        public RecommendBackSongAsyncTask() {

        }

        /**
         * An empty response, a nonzero state and every caught exception all end in null, so the
         * caller sees a single failure path.
         */
        @Override
        public XiamiRecommendSongInfo doInBackground(
                HashMap<String, Object>... params) {
            try {
                HashMap<String, Object> param = params[0];
                String result = mXiamiSDK.xiamiSDKRequest("recommend.back-songs", param);
                log("XIAMI_RECOMMEND_BACK_SONGS result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    // Parsing happens in two stages: first the envelope, to read the state, and
                    // then its data payload into the song info.
                    XiamiApiResponse response = gson.fromJson(result,
                            XiamiApiResponse.class);
                    // A state of 0 is treated as success; any other value discards the payload.
                    if (response.getState() == 0) {
                        XiamiRecommendSongInfo recommendSong = gson.fromJson(
                                response.getData(), XiamiRecommendSongInfo.class);
                        return recommendSong;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AuthExpiredException e) {
                // 授权过期
                e.printStackTrace();
            } catch (ResponseErrorException e) {
                // 返回的异常
            }
            // Reached only after one of the caught exceptions.
            return null;
        }

        /**
         * The bundle is attached on both branches, so on failure the handler receives an empty
         * bundle.
         */
        @Override
        protected void onPostExecute(XiamiRecommendSongInfo result) {
            Message msg = new Message();
            Bundle b = new Bundle();

            if (result != null) {
                msg.what = 20106;

                // The cast succeeds only if the runtime class of the list from getSongs is
                // Serializable or the list is null; otherwise it throws ClassCastException.
                b.putSerializable("track", (Serializable) result.getSongs());
            } else {
                log("XIAMI_RECOMMEND_BACK_SONGS onPostExecute FAIL");
                msg.what = 20107;

            }
            msg.setData(b);
            mHandler.sendMessage(msg);

        }
    }
}
