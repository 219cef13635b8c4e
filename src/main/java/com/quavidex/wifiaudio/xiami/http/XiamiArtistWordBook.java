/*
 * Fetches one page of artists for a given type string in the background and passes it to the
 * caller's Handler. requestArtists copies the application's SDK into a static field, packs type,
 * limit and page into a map and starts a new task. The task calls "artist.wordbook" on a worker
 * thread and keeps the parsed data only when the envelope state is 0. onPostExecute posts a single
 * Message with the artist page or a failure code.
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
import com.quavidex.wifiaudio.base.XiamiArtistWordBookInfo;
import com.google.gson.Gson;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.sdk.XiamiSDK;

import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class XiamiArtistWordBook {

    private static final String TAG = "XiamiArtistWordBook";

    private static XiamiArtistWordBook mInstance = null;

    private Context mContext = null;
    private Handler mHandler = null;
    private static XiamiSDK mXiamiSDK = null;

    public XiamiArtistWordBook(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * typeName is sent as given under "type"; even a null value is stored, since HashMap permits
     * null values.
     */
    public void requestArtists(String typeName, int PerPageNum, int pageNum) {
        mXiamiSDK = WifiAudioAplication.getXiamiSDK();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", typeName);
        params.put("limit", PerPageNum);
        params.put("page", pageNum);
        ArtistWordBookAsyncTask task = new ArtistWordBookAsyncTask();
        task.execute(params);
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    private class ArtistWordBookAsyncTask extends AsyncTask<HashMap<String, Object>, Integer, XiamiArtistWordBookInfo> {

        @Override
        public XiamiArtistWordBookInfo doInBackground(HashMap<String, Object>... params) {
            XiamiArtistWordBookInfo mArtists = null;
            try {
                HashMap<String, Object> param = params[0];
                // This call blocks the worker thread until the SDK returns. The raw body is logged
                // at error level before any check, so an empty body is logged too.
                String result = mXiamiSDK.xiamiSDKRequest("artist.wordbook", param);
                log("XIAMI_ARTIST_WORDBOOK result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    XiamiApiResponse response = gson.fromJson(result, XiamiApiResponse.class);
                    // The envelope is parsed first, and its data is parsed into the artist page
                    // only when the state is 0, so a non-zero state ends the same way as an empty
                    // body.
                    mArtists = response.getState() == 0 ? gson.fromJson(response.getData(), XiamiArtistWordBookInfo.class) : null;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                mArtists = null;
            } catch (IOException e) {
                e.printStackTrace();
                mArtists = null;
            } catch (AuthExpiredException e) {
                e.printStackTrace();
                mArtists = null;
            } catch (ResponseErrorException e) {
                // ignored; a null result is reported as a failure
            }
            return mArtists;
        }

        @Override
        protected void onPostExecute(XiamiArtistWordBookInfo result) {
            Message mMsg = new Message();
            Bundle mBundle = new Bundle();
            if (result != null) {
                mMsg.what = 20079;
                mBundle.putInt("count", result.getTotal());
                mBundle.putBoolean("more", result.isMore());
                // The artist list is cast because putSerializable requires a Serializable; count
                // and more come from the same response page.
                mBundle.putSerializable("artist", (Serializable) result.getArtists());
            } else {
                log("XIAMI_ARTIST_WORDBOOK onPostExecute FAIL");
                mMsg.what = 20080;
            }
            mMsg.setData(mBundle);
            mHandler.sendMessage(mMsg);
        }

    }

}
