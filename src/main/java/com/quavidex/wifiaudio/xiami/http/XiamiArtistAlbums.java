/*
 * Loads one page of an artist's albums in the background and delivers it to the caller's Handler.
 * requestArtistAlbums fills the static SDK field from the application, builds a map with artist
 * id, page size and page number, and starts a new task. The task calls "artist.albums" on a worker
 * thread and unwraps the response envelope with Gson. It then posts a single Message on the main
 * thread carrying either the page or a failure code.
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
import com.quavidex.wifiaudio.base.XiamiAlbumInfo;
import com.quavidex.wifiaudio.base.XiamiApiResponse;
import com.google.gson.Gson;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.sdk.XiamiSDK;

import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class XiamiArtistAlbums {

    private static final String TAG = "XiamiArtistAlbums";

    private static XiamiArtistAlbums mInstance = null;

    private Context mContext = null;
    private Handler mHandler = null;
    private static XiamiSDK mXiamiSDK = null;

    public XiamiArtistAlbums(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * PerPageNum becomes "limit" and pageNum becomes "page"; both are passed on without any range
     * check here.
     */
    public void requestArtistAlbums(int artistId, int PerPageNum, int pageNum) {
        mXiamiSDK = WifiAudioAplication.getXiamiSDK();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("artist_id", artistId);
        params.put("limit", PerPageNum);
        params.put("page", pageNum);
        ArtistAlbumsAsyncTask task = new ArtistAlbumsAsyncTask();
        task.execute(params);
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    private class ArtistAlbumsAsyncTask extends AsyncTask<HashMap<String, Object>, Integer, XiamiAlbumInfo> {

        @Override
        public XiamiAlbumInfo doInBackground(HashMap<String, Object>... params) {
            XiamiAlbumInfo mAlbum = null;
            try {
                HashMap<String, Object> param = params[0];
                String result = mXiamiSDK.xiamiSDKRequest("artist.albums", param);
                log("XIAMI_ARTIST_ALBUMS result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    XiamiApiResponse response = gson.fromJson(result, XiamiApiResponse.class);
                    // A state of 0 is the only case that counts as success; the data field is then
                    // parsed a second time into the album page, and for any other state the result
                    // stays null.
                    mAlbum = response.getState() == 0 ? gson.fromJson(response.getData(), XiamiAlbumInfo.class) : null;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                mAlbum = null;
            } catch (IOException e) {
                e.printStackTrace();
                mAlbum = null;
            } catch (AuthExpiredException e) {
                e.printStackTrace();
                mAlbum = null;
            } catch (ResponseErrorException e) {
                // ignored; a null result is reported as a failure
            }
            return mAlbum;
        }

        @Override
        protected void onPostExecute(XiamiAlbumInfo result) {
            Message mMsg = new Message();
            Bundle mBundle = new Bundle();
            if (result != null) {
                mMsg.what = 20083;
                // The total count and the more flag are copied alongside the album list, so a
                // caller paging through results receives both with every page.
                mBundle.putInt("count", result.getTotal());
                mBundle.putBoolean("more", result.isMore());
                // The cast is needed because putSerializable takes a Serializable; if the returned
                // list object does not implement Serializable, the cast throws ClassCastException
                // at run time.
                mBundle.putSerializable("album", (Serializable) result.getAlbums());
            } else {
                log("XIAMI_ARTIST_ALBUMS onPostExecute FAIL");
                mMsg.what = 20084;
            }
            mMsg.setData(mBundle);
            mHandler.sendMessage(mMsg);
        }

    }

}
