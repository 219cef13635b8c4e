/*
 * Runs a paged song search against the "search.songs" endpoint and delivers the results to a
 * Handler. songSearch stores the SDK in a static field, packs the keyword, page size and page
 * number into a parameter map, and starts an AsyncTask. doInBackground makes the blocking SDK
 * call, checks the state of the Gson envelope and converts the data payload into song info.
 * onPostExecute sends a success message with the total, the more flag and the track list, or a
 * failure message. songSearch must set the static SDK field before the task runs, which it does as
 * its first step.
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
import com.quavidex.wifiaudio.base.XiamiSongInfo;
import com.google.gson.Gson;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.sdk.XiamiSDK;

import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 功能描述：歌曲搜索
 */
public class XiamiSearchSong {
    private static final String TAG = "XiamiSearchSong";
    /**
     * Static, so every instance shares it; it is written on each search and read by the background
     * task.
     */
    private static XiamiSDK mXiamiSDK;
    private static XiamiSearchSong mInstance = null;
    private Context mContext = null;
    private Handler mHandler = null;

    /**
     * The handler gets every result message and must not be null.
     */
    public XiamiSearchSong(Context context, Handler msgHandler) {
        mContext = context;
        mHandler = msgHandler;
    }

    /**
     * The keyword, page size and page number go out as "key", "limit" and "page" without
     * validation.
     */
    public void songSearch(String keyName, int PerPageNum, int pageNum) {
        mXiamiSDK = WifiAudioAplication.getXiamiSDK();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("key", keyName);
        params.put("limit", PerPageNum);
        params.put("page", pageNum);
        SongSearchAsyncTask task = new SongSearchAsyncTask();
        // Each search starts a new task, as an AsyncTask instance is single-use.
        task.execute(new HashMap[]{params});
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    private class SongSearchAsyncTask extends
            AsyncTask<HashMap<String, Object>, Integer, XiamiSongInfo> {

        public SongSearchAsyncTask() {

        }

        /**
         * The result is null when the response is empty, when the state is nonzero, or when any of
         * the listed exceptions is caught.
         */
        @Override
        public XiamiSongInfo doInBackground(
                HashMap<String, Object>... params) {
            try {
                HashMap<String, Object> param = params[0];
                String result = mXiamiSDK.xiamiSDKRequest("search.songs", param);
                log("XIAMI_SEARCH_SONGS result:" + result);
              // Declared outside the branches but assigned and returned only on the success path.
              XiamiSongInfo  xiamiSongInfo;
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    // The first parse reads only the envelope, to get its state.
                    XiamiApiResponse response = gson.fromJson(result,
                            XiamiApiResponse.class);
                    // State 0 is the only value treated as success.
                    if (response.getState() == 0) {
                        xiamiSongInfo = gson.fromJson(
                                response.getData(), XiamiSongInfo.class);
                        return xiamiSongInfo;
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
            // Only the catch blocks fall through to this return.
            return null;
        }

        /**
         * A null result selects the failure code; otherwise the bundle is filled from the song
         * info.
         */
        @Override
        protected void onPostExecute(XiamiSongInfo result) {
            Message msg = new Message();
            Bundle b = new Bundle();

            if (result != null) {
                msg.what = 20069;

                // The total and the more flag tell the caller how many matches exist and whether
                // another page is available.
                b.putInt("count", result.getTotal());
                b.putBoolean("more", result.isMore());
                // The cast throws ClassCastException unless the list from getSongs has a
                // Serializable class or is null.
                b.putSerializable("track", (Serializable) result.getSongs());
            } else {
                log("XIAMI_SEARCH_SONGS onPostExecute FAIL");
                msg.what = 20070;

            }
            // Attached on both branches, so the handler always gets a bundle, which is empty on
            // failure.
            msg.setData(b);
            mHandler.sendMessage(msg);

        }
    }

}
