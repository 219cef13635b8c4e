/*
 * Fetches the details of a single song by its id from the "song.detail" endpoint and sends them to
 * a Handler. requestSongs stores the SDK in a static field and starts an AsyncTask with the id as
 * "song_id". doInBackground parses the Gson envelope and converts the payload into a song entity.
 * It then decrypts the listen_file field with the SDK's Encryptor and writes the result back
 * before returning, so the entity the handler receives holds the decrypted value. onPostExecute
 * sends the entity on success, or a failure code with an empty bundle.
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
import com.quavidex.wifiaudio.entity.XiamiSongEntity;
import com.google.gson.Gson;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.sdk.XiamiSDK;
import com.selvanix.sdk.utils.Encryptor;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 功能描述：单首歌详情
 */
public class XiamiSongDetail {
    private static final String TAG = "XiamiSongDetail";
    /**
     * Shared by all instances; requestSongs sets it before starting the task that reads it.
     */
    private static XiamiSDK mXiamiSDK;
    private static XiamiSongDetail mInstance = null;
    private Context mContext = null;
    private Handler mHandler = null;

    /**
     * The handler must be non-null, because the result message is always sent to it.
     */
    public XiamiSongDetail(Context context, Handler msgHandler) {
        mContext = context;
        mHandler = msgHandler;
    }

    /**
     * The id is sent unchanged as "song_id"; a new task is created on each call, since an
     * AsyncTask runs only once.
     */
    public void requestSongs(int songID) {
        mXiamiSDK = WifiAudioAplication.getXiamiSDK();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("song_id", songID);
        SongDetailAsyncTask task = new SongDetailAsyncTask();
        task.execute(new HashMap[]{params});
    }

    private void log(String str) {
        Log.e(TAG, str);
    }

    private class SongDetailAsyncTask extends AsyncTask<HashMap<String, Object>, Integer, XiamiSongEntity> {

        public SongDetailAsyncTask() {

        }

        @Override
        public XiamiSongEntity doInBackground(
                HashMap<String, Object>... params) {
            // An empty response, a nonzero state and each caught exception all lead to a null
            // return.
            try {
                HashMap<String, Object> param = params[0];
                String result = mXiamiSDK.xiamiSDKRequest("song.detail", param);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    XiamiApiResponse response = gson.fromJson(result,
                            XiamiApiResponse.class);
                    // Only state 0 goes on to parse and decrypt; any other state returns null.
                    if (response.getState() == 0) {
                        XiamiSongEntity artistInfo = gson.fromJson(
                                response.getData(), XiamiSongEntity.class);

                        // 播放地址是加密的，需先解密
                        String decryptUrl = Encryptor
                                .decryptUrl(artistInfo.getListen_file());
                        // The decrypted value replaces the one from the server, so the entity is
                        // changed in place before it reaches onPostExecute.
                        artistInfo.setListen_file(decryptUrl);

                        return artistInfo;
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
            // Reached only when one of the catch blocks ran.
            return null;
        }

        /**
         * A null result selects the failure code; otherwise the entity itself is put in the
         * bundle.
         */
        @Override
        protected void onPostExecute(XiamiSongEntity result) {
            Message msg = new Message();
            Bundle b = new Bundle();

            if (result != null) {
                msg.what = 20087;

                // putSerializable compiles with the entity as its argument, so the entity type
                // must be Serializable; the whole object is sent, not a list.
                b.putSerializable("track", result);

            } else {
                log("XIAMI_SONG_DETAIL onPostExecute FAIL");
                msg.what = 20088;

            }
            // The bundle is set on both branches, so on failure the handler receives an empty
            // bundle.
            msg.setData(b);
            mHandler.sendMessage(msg);

        }
    }

}
