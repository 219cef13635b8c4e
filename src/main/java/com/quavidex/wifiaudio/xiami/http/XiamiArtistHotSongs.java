/*
 * Requests one page of an artist's popular songs in the background and reports it to the caller's
 * Handler. requestArtistSongs loads the SDK into a field shared by all instances and passes artist
 * id, limit and page as a map to a new task. The task runs "artist.hot-songs" on a worker thread
 * and checks the JSON envelope for state 0 before parsing its data. onPostExecute then posts one
 * Message on the main thread with the songs or a failure code.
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

public class XiamiArtistHotSongs {

    private static final String TAG = "XiamiArtistHotSongs";

    private static XiamiArtistHotSongs mInstance = null;

    private Context mContext = null;
    private Handler mHandler = null;
    private static XiamiSDK mXiamiSDK = null;

    public XiamiArtistHotSongs(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void requestArtistSongs(int artistId, int PerPageNum, int pageNum) {
        // The SDK is fetched here rather than in the constructor, so every request picks up the
        // SDK the application holds at that moment.
        mXiamiSDK = WifiAudioAplication.getXiamiSDK();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("artist_id", artistId);
        params.put("limit", PerPageNum);
        params.put("page", pageNum);
        ArtistHotSongsAsyncTask task = new ArtistHotSongsAsyncTask();
        task.execute(params);
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    private class ArtistHotSongsAsyncTask extends AsyncTask<HashMap<String, Object>, Integer, XiamiSongInfo> {

        @Override
        public XiamiSongInfo doInBackground(HashMap<String, Object>... params) {
            XiamiSongInfo mSongs = null;
            try {
                HashMap<String, Object> param = params[0];
                // Each of the three checked exceptions caught below is printed and turns into a
                // null result, which onPostExecute reports with the failure code.
                String result = mXiamiSDK.xiamiSDKRequest("artist.hot-songs", param);
                log("XIAMI_ARTIST_HOT_SONGS result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    XiamiApiResponse response = gson.fromJson(result, XiamiApiResponse.class);
                    mSongs = response.getState() == 0 ? gson.fromJson(response.getData(), XiamiSongInfo.class) : null;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                mSongs = null;
            } catch (IOException e) {
                e.printStackTrace();
                mSongs = null;
            } catch (AuthExpiredException e) {
                e.printStackTrace();
                mSongs = null;
            } catch (ResponseErrorException e) {
                // ignored; a null result is reported as a failure
            }
            return mSongs;
        }

        @Override
        protected void onPostExecute(XiamiSongInfo result) {
            Message mMsg = new Message();
            Bundle mBundle = new Bundle();
            if (result != null) {
                mMsg.what = 20081;
                mBundle.putInt("count", result.getTotal());
                mBundle.putBoolean("more", result.isMore());
                // Songs go under "track", the same key the album detail request uses, while count
                // and more carry the paging state.
                mBundle.putSerializable("track", (Serializable) result.getSongs());
            } else {
                log("XIAMI_ARTIST_HOT_SONGS onPostExecute FAIL");
                // No extras are set on failure, so a reader asking for count or more on this path
                // gets the Bundle defaults of 0 and false.
                mMsg.what = 20082;
            }
            mMsg.setData(mBundle);
            mHandler.sendMessage(mMsg);
        }

    }

}
