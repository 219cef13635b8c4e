/*
 * Fetches the track list of one album in the background and hands it to the caller's Handler.
 * requestSongs stores the application's SDK in a static field, puts the album id in a parameter
 * map and starts a new task. The task sends "album.detail" on a worker thread and unwraps the JSON
 * envelope with Gson. Back on the main thread it posts one Message whose what value marks success
 * or failure.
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
import com.quavidex.wifiaudio.base.XiamiAlbumDetailInfo;
import com.quavidex.wifiaudio.base.XiamiApiResponse;
import com.google.gson.Gson;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.sdk.XiamiSDK;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class XiamiAlbumDetail {

    private static final String TAG = "XiamiAlbumDetail";

    private static XiamiAlbumDetail mInstance = null;

    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * Static, so every instance of this class shares it; each request reassigns it before starting
     * the task, which then reads it off the main thread.
     */
    private static XiamiSDK mXiamiSDK = null;

    public XiamiAlbumDetail(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void requestSongs(int albumId) {
        mXiamiSDK = WifiAudioAplication.getXiamiSDK();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("album_id", albumId);
        // A fresh task is built on each call because an AsyncTask instance can be executed only
        // once.
        AlbumDetailAsyncTask task = new AlbumDetailAsyncTask();
        task.execute(params);
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    private class AlbumDetailAsyncTask extends AsyncTask<HashMap<String, Object>, Integer, XiamiAlbumDetailInfo> {

        @Override
        public XiamiAlbumDetailInfo doInBackground(HashMap<String, Object>... params) {
            XiamiAlbumDetailInfo mDetail = null;
            try {
                HashMap<String, Object> param = params[0];
                String result = mXiamiSDK.xiamiSDKRequest("album.detail", param);
                log("XIAMI_ALBUM_DETAIL result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    XiamiApiResponse response = gson.fromJson(result, XiamiApiResponse.class);
                    mDetail = response.getState() == 0 ? gson.fromJson(response.getData(), XiamiAlbumDetailInfo.class) : null;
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
        protected void onPostExecute(XiamiAlbumDetailInfo result) {
            Message mMsg = new Message();
            Bundle mBundle = new Bundle();
            // On failure the Bundle stays empty, so the handler has to tell the two cases apart by
            // what alone.
            if (result != null) {
                mMsg.what = 20085;
                mBundle.putSerializable("track", result.getSongs());
            } else {
                log("XIAMI_ALBUM_DETAIL onPostExecute FAIL");
                mMsg.what = 20086;
            }
            mMsg.setData(mBundle);
            mHandler.sendMessage(mMsg);
        }

    }

}
