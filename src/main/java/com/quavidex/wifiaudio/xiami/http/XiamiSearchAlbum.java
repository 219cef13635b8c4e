/*
 * Runs a paged album search against the "search.albums" endpoint and delivers the matches to a
 * Handler. albumSearch takes a keyword, a page size and a page number from the caller, stores the
 * SDK in a static field and starts an AsyncTask with these values as parameters. doInBackground
 * parses the Gson envelope and returns the album info only when the state is 0. onPostExecute
 * sends a success message with the total count, the more flag and the album list, or a failure
 * message with an empty bundle. The static SDK field is assigned in albumSearch before the task
 * starts, and the task reads it there.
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

/**
 * 功能描述：专辑搜索
 */
public class XiamiSearchAlbum {
    private static final String TAG = "XiamiSearchAlbum";
    /**
     * Shared by all instances; each search overwrites it before its task starts.
     */
    private static XiamiSDK mXiamiSDK;
    private static XiamiSearchAlbum mInstance = null;
    private Context mContext = null;
    private Handler mHandler = null;

    /**
     * The handler receives the result and must not be null.
     */
    public XiamiSearchAlbum(Context context, Handler msgHandler) {
        mContext = context;
        mHandler = msgHandler;
    }

    /**
     * The page size and page number are passed through unchecked, as "limit" and "page"; the
     * keyword goes in as "key", and any range checking is left to the server.
     */
    public void albumSearch(String keyName,int PerPageNum,int pageNum) {
        mXiamiSDK = WifiAudioAplication.getXiamiSDK();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("key", keyName);
        params.put("limit", PerPageNum);
        params.put("page", pageNum);
        AlbumSearchAsyncTask task = new AlbumSearchAsyncTask();
        // A new task per search, because a finished AsyncTask cannot be executed again.
        task.execute(new HashMap[]{params});
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    private class AlbumSearchAsyncTask extends
            AsyncTask<HashMap<String, Object>, Integer, XiamiAlbumInfo> {

        public AlbumSearchAsyncTask() {

        }

        /**
         * Returns null for an empty response, a nonzero state or any caught exception, so all
         * failures look the same to onPostExecute.
         */
        @Override
        public XiamiAlbumInfo doInBackground(
                HashMap<String, Object>... params) {
            try {
                HashMap<String, Object> param = params[0];
                String result = mXiamiSDK.xiamiSDKRequest(
                        "search.albums", param);
                log("XIAMI_SEARCH_ALBUMS result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    // The envelope is parsed first so its state can be checked before the data
                    // payload is converted.
                    XiamiApiResponse response = gson.fromJson(result,
                            XiamiApiResponse.class);
                    if (response.getState() == 0) {
                        // The data payload is parsed a second time, into the album info type.
                        XiamiAlbumInfo albumInfo = gson.fromJson(
                                response.getData(), XiamiAlbumInfo.class);
                        return albumInfo;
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
            // Reached only after one of the catch blocks.
            return null;
        }

        /**
         * Turns the result into a Message; a null result selects the failure code.
         */
        @Override
        protected void onPostExecute(XiamiAlbumInfo result) {
            Message msg = new Message();
            Bundle b = new Bundle();

            if (result != null) {
                msg.what = 20071;

                // The total count and the more flag let the caller decide whether to ask for the
                // next page.
                b.putInt("count", result.getTotal());
                b.putBoolean("more", result.isMore());
                // The album list must have a Serializable runtime class or be null, otherwise the
                // cast throws ClassCastException.
                b.putSerializable("album", (Serializable) result.getAlbums());
            } else {
                log("XIAMI_SEARCH_ALBUMS onPostExecute FAIL");
                msg.what = 20072;

            }
            // The bundle is attached on both branches, so it is empty on failure.
            msg.setData(b);
            mHandler.sendMessage(msg);

        }
    }

}
