/*
 * Loads the "recommend.hot-songs" list with a limit of 30 and hands it to a Handler.
 * requestHotSongs reads the SDK into a static field, fills the parameter map and runs an
 * AsyncTask. doInBackground makes the SDK call, parses the response envelope with Gson, checks its
 * state and converts the data payload. onPostExecute then sends a Message whose what code tells
 * success from failure, and on success its bundle carries a logo and the track list. The task
 * depends on the static SDK field, which requestHotSongs assigns before calling execute.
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
 * 功能描述：热门歌曲
 */
public class XiamiRecommendHotSongs {
    private static final String TAG = "XiamiRecommendHotSongs";
    /**
     * Static and shared across instances; it is set at the start of requestHotSongs so the
     * background task finds it populated.
     */
    private static XiamiSDK mXiamiSDK;
    private static XiamiRecommendHotSongs mInstance = null;
    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * Upper bound passed as "limit" for the hot-songs request.
     */
    private static final int LIMIT_NUM = 30;

    /**
     * A non-null handler is required, because the result message is always sent to it.
     */
    public XiamiRecommendHotSongs(Context context, Handler msgHandler) {
        mContext = context;
        mHandler = msgHandler;
    }

    /**
     * Every call builds its own task, since an AsyncTask can run only once.
     */
    public void requestHotSongs() {
        mXiamiSDK = WifiAudioAplication.getXiamiSDK();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("limit", LIMIT_NUM);
        RecommendHotSongAsyncTask task = new RecommendHotSongAsyncTask();
        // The one-element array satisfies the varargs signature of execute.
        task.execute(new HashMap[]{params});
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    private class RecommendHotSongAsyncTask extends
            AsyncTask<HashMap<String, Object>, Integer, XiamiRecommendSongInfo> {

        public RecommendHotSongAsyncTask() {

        }

        /**
         * Returns the parsed song info on success; an empty response, a nonzero state or any
         * caught exception each give null.
         */
        @Override
        public XiamiRecommendSongInfo doInBackground(
                HashMap<String, Object>... params) {
            try {
                HashMap<String, Object> param = params[0];
                String result = mXiamiSDK.xiamiSDKRequest("recommend.hot-songs", param);
                log("XIAMI_RECOMMEND_HOT_SONGS result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    // The first parse reads only the envelope; the payload in its data field is
                    // converted after the state check.
                    XiamiApiResponse response = gson.fromJson(result,
                            XiamiApiResponse.class);
                    // State 0 means success; any other state is reported as failure.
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
            // Only the catch blocks reach this return, so exceptions end up as the same null as
            // other failures.
            return null;
        }

        /**
         * Picks the message code from whether the result is null and fills the bundle on success.
         */
        @Override
        protected void onPostExecute(XiamiRecommendSongInfo result) {
            Message msg = new Message();
            Bundle b = new Bundle();

            if (result != null) {
                msg.what = 20108;

                // Order does not matter here; the logo and the track list go under separate keys
                // in the same bundle.
                b.putString("logo", result.getLogo());
                // If getSongs returns a list whose class is not Serializable, this cast throws
                // ClassCastException; a null list passes the cast.
                b.putSerializable("track", (Serializable) result.getSongs());
            } else {
                log("XIAMI_RECOMMEND_HOT_SONGS onPostExecute FAIL");
                msg.what = 20109;

            }
            // Attached on both branches, so on failure the handler sees an empty bundle.
            msg.setData(b);
            mHandler.sendMessage(msg);

        }
    }
}
