/*
 * Requests the "recommend.daily-songs" list, capped at 30 entries, and passes the result to a
 * Handler as a Message. requestDailySongs loads the SDK into a static field, puts the limit into a
 * parameter map and starts an AsyncTask. In that task, doInBackground calls the SDK and unpacks
 * the Gson-parsed envelope into a song info object, or returns null. onPostExecute then sends
 * either a success code with the songs and a logo string, or a failure code with an empty bundle.
 * The static SDK field must be set before the task reads it, which requestDailySongs does by
 * assigning it first.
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
 * 功能描述：虾米推荐歌曲
 */
public class XiamiRecommendDailySongs {
    private static final String TAG = "XiamiRecommendDailySongs";
    /**
     * Shared by all instances and overwritten on every request; the background task reads the
     * value that was set last.
     */
    private static XiamiSDK mXiamiSDK;
    private static XiamiRecommendDailySongs mInstance = null;
    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * The fixed value sent as "limit" on every daily-songs request.
     */
    private static final int LIMIT_NUM = 30;

    /**
     * The handler must be non-null, because onPostExecute sends to it directly.
     */
    public XiamiRecommendDailySongs(Context context, Handler msgHandler) {
        mContext = context;
        mHandler = msgHandler;
    }

    /**
     * A new task is created per call, since an AsyncTask instance cannot be executed twice.
     */
    public void requestDailySongs() {
        mXiamiSDK = WifiAudioAplication.getXiamiSDK();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("limit", LIMIT_NUM);
        RecommendDailySongAsyncTask task = new RecommendDailySongAsyncTask();
        // execute takes varargs; only the first map is used.
        task.execute(new HashMap[]{params});
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    private class RecommendDailySongAsyncTask extends
            AsyncTask<HashMap<String, Object>, Integer, XiamiRecommendSongInfo> {

        public RecommendDailySongAsyncTask() {

        }

        @Override
        public XiamiRecommendSongInfo doInBackground(
                HashMap<String, Object>... params) {
            // params[0] is the single map that requestDailySongs passes in.
            try {
                HashMap<String, Object> param = params[0];
                String result = mXiamiSDK.xiamiSDKRequest("recommend.daily-songs", param);
                log("XIAMI_RECOMMEND_DAILY_SONGS result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    XiamiApiResponse response = gson.fromJson(result,
                            XiamiApiResponse.class);
                    // Only state 0 counts as success; for any other state the result is null.
                    if (response.getState() == 0) {
                        // The data field of the envelope holds the payload, and a second Gson
                        // parse turns it into the song info.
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
            // Every caught exception falls through to here, so all of them produce the same null
            // as a bad response.
            return null;
        }

        /**
         * Runs with the result of doInBackground; a null result selects the failure code.
         */
        @Override
        protected void onPostExecute(XiamiRecommendSongInfo result) {
            Message msg = new Message();
            Bundle b = new Bundle();

            if (result != null) {
                msg.what = 20104;

                // The cast to Serializable fails at runtime unless the list from getSongs has a
                // Serializable class or is null.
                b.putSerializable("track", (Serializable) result.getSongs());
                // The logo is sent only in the success case; on failure the bundle carries neither
                // key.
                b.putString("logo", result.getLogo());
            } else {
                log("XIAMI_RECOMMEND_DAILY_SONGS onPostExecute FAIL");
                msg.what = 20105;

            }
            // The bundle is set even when it is empty, so the handler can always call getData.
            msg.setData(b);
            mHandler.sendMessage(msg);

        }
    }
}
