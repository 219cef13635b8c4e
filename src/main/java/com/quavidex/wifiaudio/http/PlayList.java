/*
 * Sends playlist commands to a networked audio device over HTTP and reports each outcome to the
 * caller as an Android Message on the Handler given at construction. Four upload methods read a
 * local file into memory on a new thread, POST its bytes to a device CGI endpoint and map the JSON
 * "ret" field of the reply to a success or failure code. The other methods queue Volley GET
 * requests against the device's httpapi.cgi command endpoint and do the same mapping in their
 * callbacks. The list-fetching methods also attach the track count and track list to the message.
 * Every method overwrites the shared mRequestUrl before its request goes out.
 */
package com.quavidex.wifiaudio.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.PlayListCurrentResult;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to one Handler. Every method returns before the device answers, so
 * callers learn the result only through the message code. Codes come in success/failure pairs per
 * operation, for example 21014/21015 for setPlayList.
 */
public class PlayList {

    private static final String TAG = "PlayList";

    private Context mContext = null;
    /**
     * Target for all result messages. The thread-based upload methods skip sending when it is
     * null, but the Volley callbacks call it directly, so those request methods need a non-null
     * handler.
     */
    private Handler mHandler;

    /**
     * Holds the URL built by whichever method ran most recently. Upload threads write it from
     * their worker thread, so its value reflects the latest call, not necessarily the request
     * still in flight.
     */
    private String mRequestUrl;

    private static PlayList mInstance = null;

    public PlayList(Context ctx, Handler handler) {
        mContext = ctx;
        mHandler = handler;
    }


    /**
     * Uploads the file at filePathName to postmusiclistload.cgi on a background thread. It posts
     * 21014 if the device answers with ret equal to OK in any letter case, and 21015 otherwise.
     */
    public void setPlayList(final String ipAddress, final String filePathName) {

        log("setPlayList ipAddress = " + ipAddress + " filePathName:" + filePathName);
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String requestUrl = "http://" + ipAddress + "/cgi-bin/postmusiclistload.cgi";
                mRequestUrl = requestUrl;
                // A fresh Message is made for each call. msg.what starts at the failure code, so
                // any path that does not reach the OK branch reports failure.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                msg.what = 21015;
                try {
                    // getByteArrayFromFile yields null for a missing, non-regular or unreadable
                    // file, or after a read error. Any exception that follows inside this try ends
                    // with the failure code.
                    byte[] b = getByteArrayFromFile(filePathName);
                    ByteArrayEntity arrayEntity = new ByteArrayEntity(b);
                    arrayEntity.setContentType("multipart/form-data");
                    // Derives the bare file name. For "/sdcard/list.txt", lastIndexOf gives 7, the
                    // increment makes 8 and the substring is "list.txt". With no slash, the index
                    // becomes 0 and the whole path is kept.
                    int nPo = filePathName.lastIndexOf("/");
                    nPo++;
                    String filename = filePathName.substring(nPo, filePathName.length());
                    log("playlist url = " + requestUrl);

                    // The raw file bytes form the entire request body, and a new DefaultHttpClient
                    // is created for each upload.
                    HttpPost httpPost = new HttpPost(requestUrl);
                    httpPost.setEntity(arrayEntity);
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpResponse res;
                    // This network call blocks, which is why the work runs on a separate thread
                    // rather than the caller's.
                    res = client.execute(httpPost);
                    String resStr = EntityUtils.toString(res.getEntity());
                    log("HttpResponse:" + resStr);
                    // A body that is not JSON, or that lacks a "ret" key, throws here and falls to
                    // the catch, leaving the failure code.
                    JSONObject jsonObject = new JSONObject(resStr);
                    String ret = jsonObject.getString("ret");

                    // equalsIgnoreCase accepts "OK", "ok" or "Ok". Any other value keeps the
                    // preset failure code.
                    if (ret.equalsIgnoreCase("OK")) {
                        log("MSG_PUSH_PLAYLIST_SUCC");
                        msg.what = 21014;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    log("Exception:" + e);
                    // Failure is set again here for exceptions raised at any step, from building
                    // the entity through JSON parsing.
                    msg.what = 21015;
                }

                // The message is sent from the worker thread. Handler queues it on its own looper,
                // so the receiver runs on the thread that handler is bound to.
                if (PlayList.this.mHandler != null) {
                    PlayList.this.mHandler.sendMessage(msg);
                }
            }

        }).start();
    }

    /**
     * Same flow as setPlayList, but posts to postmusiclistloadex.cgi and uses 21018 for success
     * and 21019 for failure.
     */
    public void setPlayListEx(final String ipAddress, final String filePathName) {
        log("setPlayListEx ipAddress = " + ipAddress + " filePathName:" + filePathName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String requestUrl = "http://" + ipAddress + "/cgi-bin/postmusiclistloadex.cgi";
                mRequestUrl = requestUrl;
                Message msg = new Message();
                Bundle bundle = new Bundle();
                msg.what = 21019;
                try {
                    byte[] b = getByteArrayFromFile(filePathName);
                    ByteArrayEntity arrayEntity = new ByteArrayEntity(b);
                    arrayEntity.setContentType("multipart/form-data");
                    int nPo = filePathName.lastIndexOf("/");
                    nPo++;
                    String filename = filePathName.substring(nPo, filePathName.length());
                    log("playlist ex url = " + requestUrl);
                    HttpPost httpPost = new HttpPost(requestUrl);
                    httpPost.setEntity(arrayEntity);
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpResponse res;
                    res = client.execute(httpPost);
                    String resStr = EntityUtils.toString(res.getEntity());
                    log("HttpResponse:" + resStr);
                    JSONObject jsonObject = new JSONObject(resStr);
                    String ret = jsonObject.getString("ret");

                    if (ret.equalsIgnoreCase("OK")) {
                        log("MSG_PUSH_PLAYLIST_EX_SUCC");
                        msg.what = 21018;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    log("Exception:" + e);
                    msg.what = 21019;
                }

                if (PlayList.this.mHandler != null) {
                    PlayList.this.mHandler.sendMessage(msg);
                }
            }

        }).start();
    }

    // 根据播放列表索引播放歌曲
    public void setPlayListIndex(String ipAddress, int index) throws JSONException {

        // Builds a GET URL that appends the index as decimal text to the setPlayerCmd:playlist:
        // command; for index 3 the command ends in ":playlist:3". The index is passed through as
        // given, and the device's reply decides the outcome.
        mRequestUrl = "http://" + ipAddress
                + "/cgi-bin/httpapi.cgi?command=setPlayerCmd:playlist:" + index;

        log("mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        // Maps the reply to 21016 when ret is OK in any case. It maps to 21017 for
                        // any other value, for a parse failure or for a missing ret key.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String ret = jsonObject.getString("ret");
                            if (ret.equalsIgnoreCase("OK")) {
                                msg.what = 21016;
                            } else {
                                msg.what = 21017;
                            }
                        } catch (Exception e) {
                            msg.what = 21017;
                        }

                        // Sent directly on mHandler with no null check, so a handler must have
                        // been supplied at construction.
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors and HTTP error statuses reported by Volley also give
                        // 21017, so the receiver sees one failure code for every failed path.
                        log("Error: " + error.toString());
                        Message msg = new Message();
                        msg.what = 21017;
                        mHandler.sendMessage(msg);
                    }
                });

        // Hands the request and TAG to the queue held by WifiAudioAplication. This call returns at
        // once, and the listeners above run when the reply or error arrives.
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * Same upload flow against postmusiclistplay.cgi, with 21087 on success and 21088 otherwise.
     */
    public void setPlayListPlay(final String ipAddress, final String filePathName) {
        log("setPlayListPlay ipAddress = " + ipAddress + " filePathName:" + filePathName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String requestUrl = "http://" + ipAddress + "/cgi-bin/postmusiclistplay.cgi";
                mRequestUrl = requestUrl;
                Message msg = new Message();
                Bundle bundle = new Bundle();
                msg.what = 21088;
                try {
                    byte[] b = getByteArrayFromFile(filePathName);
                    ByteArrayEntity arrayEntity = new ByteArrayEntity(b);
                    arrayEntity.setContentType("multipart/form-data");
                    int nPo = filePathName.lastIndexOf("/");
                    nPo++;
                    String filename = filePathName.substring(nPo, filePathName.length());
                    log("playlist ex url = " + requestUrl);
                    HttpPost httpPost = new HttpPost(requestUrl);
                    httpPost.setEntity(arrayEntity);
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpResponse res;
                    res = client.execute(httpPost);
                    String resStr = EntityUtils.toString(res.getEntity());
                    log("HttpResponse:" + resStr);
                    JSONObject jsonObject = new JSONObject(resStr);
                    String ret = jsonObject.getString("ret");

                    if (ret.equalsIgnoreCase("OK")) {
                        log("MSG_PUSH_PLAYLIST_AND_PLAY_SUCC");
                        msg.what = 21087;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    log("Exception:" + e);
                    msg.what = 21088;
                }

                if (PlayList.this.mHandler != null) {
                    PlayList.this.mHandler.sendMessage(msg);
                }
            }

        }).start();
    }

    /**
     * Same upload flow against postinsertplaylistinfo.cgi, with 21055 on success and 21056
     * otherwise.
     */
    public void InsertPlayListEx(final String ipAddress, final String filePathName) {
        log("InsertPlayListEx ipAddress = " + ipAddress + " filePathName:" + filePathName);
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String requestUrl = "http://" + ipAddress + "/cgi-bin/postinsertplaylistinfo.cgi";
                mRequestUrl = requestUrl;
                Message msg = new Message();
                Bundle bundle = new Bundle();
                msg.what = 21056;
                try {
                    byte[] b = getByteArrayFromFile(filePathName);
                    ByteArrayEntity arrayEntity = new ByteArrayEntity(b);
                    arrayEntity.setContentType("multipart/form-data");
                    int nPo = filePathName.lastIndexOf("/");
                    nPo++;
                    String filename = filePathName.substring(nPo, filePathName.length());
                    log("insert playlist ex url = " + requestUrl);
                    HttpPost httpPost = new HttpPost(requestUrl);
                    httpPost.setEntity(arrayEntity);
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpResponse res;
                    res = client.execute(httpPost);
                    String resStr = EntityUtils.toString(res.getEntity());
                    log("HttpResponse:" + resStr);
                    JSONObject jsonObject = new JSONObject(resStr);
                    String ret = jsonObject.getString("ret");

                    if (ret.equalsIgnoreCase("OK")) {
                        log("MSG_PUSH_PLAYLIST_EX_SUCC");
                        msg.what = 21055;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    log("Exception:" + e);
                    msg.what = 21056;
                }

                if (PlayList.this.mHandler != null) {
                    PlayList.this.mHandler.sendMessage(msg);
                }
            }

        }).start();
    }

    // 删除播放列表中的指定歌曲
    public void delPlayListByIndex(String ipAddress, int index) throws JSONException {

        // Asks the device to delete the playlist entry at index through DeletePlaylistMusic. It
        // gives 21061 for an OK reply and 21062 for any other reply, a parse error or a request
        // error.
        mRequestUrl = "http://" + ipAddress
                + "/cgi-bin/httpapi.cgi?command=DeletePlaylistMusic:" + index;

        log("delPlayListByIndex mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String ret = jsonObject.getString("ret");
                            if (ret.equalsIgnoreCase("OK")) {
                                msg.what = 21061;
                            } else {
                                msg.what = 21062;
                            }
                        } catch (Exception e) {
                            msg.what = 21062;
                        }

                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("Error: " + error.toString());
                        Message msg = new Message();
                        msg.what = 21062;
                        mHandler.sendMessage(msg);
                    }
                });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * Reads a whole file into memory in 1024-byte chunks. Returns null when the path does not
     * exist, is not a regular file or cannot be read, or when an exception is thrown before the
     * array is built.
     */
    private byte[] getByteArrayFromFile(String fileName) {
        byte[] bs = null;
        try {
            File file = new File(fileName);

            if (!file.exists())
                return bs;

            if (!file.isFile())
                return bs;

            if (!file.canRead())
                return bs;

            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            // read returns -1 at end of file, which ends the loop. Each write copies only count
            // bytes, so a short final read does not append stale buffer contents.
            while ((count = fis.read(buffer)) > 0) {
                baos.write(buffer, 0, count);
            }
            // bs is assigned before the streams are closed, so an exception from close still
            // leaves the full array to be returned by the final return.
            bs = baos.toByteArray();

            fis.close();
            baos.flush();
            baos.close();

            return bs;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bs;
    }

    /**
     * 获取设备播放列表
     */
    public void getPlayList(String ipAddress) throws JSONException {

        // Fetches the device's current playlist with GetCurrentPlaylist:, and Gson maps the reply
        // onto PlayListCurrentResult.
        mRequestUrl = "http://" + ipAddress
                + "/cgi-bin/httpapi.cgi?command=GetCurrentPlaylist:";

        log("mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        PlayListCurrentResult playListCurrentResult = new PlayListCurrentResult();
                        try {
                            // A malformed body, or a result whose ret is null, throws inside this
                            // try and gives 21025.
                            playListCurrentResult = gson.fromJson(response,
                                    PlayListCurrentResult.class);
                            if (playListCurrentResult.getRet().equalsIgnoreCase("OK")) {
                                msg.what = 21024;
                                log("num:" + playListCurrentResult.getNum());

                                // On success the data travels in the message Bundle: key "count"
                                // holds getNum() and key "track" holds the track list cast to
                                // Serializable. A list type that is not Serializable throws here,
                                // and the catch replaces the code with 21025.
                                bundle.putInt("count", playListCurrentResult.getNum());
                                bundle.putSerializable("track",
                                        (Serializable) playListCurrentResult.getMusiclist());
                                msg.setData(bundle);
                            } else {
                                msg.what = 21025;
                            }
                        } catch (Exception e) {
                            msg.what = 21025;
                        }

                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("Error: " + error.toString());
                        Message msg = new Message();
                        msg.what = 21025;
                        mHandler.sendMessage(msg);
                    }
                });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * 获取SD卡播放列表
     */
    public void getTfPlayList(String ipAddress) throws JSONException {

        // Requests the SD card playlist through GetTfCardPlaylistInfo. On success the Bundle
        // layout matches getPlayList, under codes 21100 and 21101.
        mRequestUrl = "http://" + ipAddress
                + "/cgi-bin/httpapi.cgi?command=GetTfCardPlaylistInfo";

        log("getTfPlayList mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Message msg = new Message();
                        // Unlike getPlayList, the failure code 21101 is preset here and the catch
                        // only logs, so a non-OK ret or parse error is reported through this
                        // preset. Because 21100 is set before the Bundle is filled, an exception
                        // while filling it still sends 21100, with no data attached.
                        msg.what = 21101;
                        Bundle bundle = new Bundle();
                        PlayListCurrentResult playListCurrentResult = new PlayListCurrentResult();
                        try {
                            playListCurrentResult = gson.fromJson(response,
                                    PlayListCurrentResult.class);
                            if (playListCurrentResult.getRet().equalsIgnoreCase("OK")) {
                                msg.what = 21100;
                                log("num:" + playListCurrentResult.getNum());

                                bundle.putInt("count", playListCurrentResult.getNum());
                                bundle.putSerializable("track",
                                        (Serializable) playListCurrentResult.getMusiclist());
                                msg.setData(bundle);
                            }
                        } catch (Exception e) {
                            log("Exception:" + e);
                        }

                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("Error: " + error.toString());
                        Message msg = new Message();
                        msg.what = 21101;
                        mHandler.sendMessage(msg);
                    }
                });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    // 根据SD卡中的播放列表的位置索引播放歌曲
    public void setTfPlayListIndex(String ipAddress, int index) throws JSONException {

        // Plays the SD card playlist entry at index through PlayTfCard:; for index 0 the command
        // is "PlayTfCard:0". Replies map to 21096 for OK and 21097 otherwise.
        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi?command=PlayTfCard:"
                + index;

        log("setTfPlayListIndex mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String ret = jsonObject.getString("ret");
                            if (ret.equalsIgnoreCase("OK")) {
                                msg.what = 21096;
                            } else {
                                msg.what = 21097;
                            }
                        } catch (Exception e) {
                            msg.what = 21097;
                        }

                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("Error: " + error.toString());
                        Message msg = new Message();
                        msg.what = 21097;
                        mHandler.sendMessage(msg);
                    }
                });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * 获取usb设备播放列表
     */
    public void getUsbDiskPlayList(String ipAddress) throws JSONException {

        // USB disk counterpart of getTfPlayList, using GetUsbDiskPlaylistInfo with codes 21102 and
        // 21103 and the same preset-failure handling.
        mRequestUrl = "http://" + ipAddress
                + "/cgi-bin/httpapi.cgi?command=GetUsbDiskPlaylistInfo";

        log("getUsbDiskPlayList mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Message msg = new Message();
                        // The code is preset to failure as in getTfPlayList, so a late exception
                        // after 21102 is set behaves the same way there.
                        msg.what = 21103;
                        Bundle bundle = new Bundle();
                        PlayListCurrentResult playListCurrentResult = new PlayListCurrentResult();
                        try {
                            playListCurrentResult = gson.fromJson(response,
                                    PlayListCurrentResult.class);
                            if (playListCurrentResult.getRet().equalsIgnoreCase("OK")) {
                                msg.what = 21102;
                                log("num:" + playListCurrentResult.getNum());

                                bundle.putInt("count", playListCurrentResult.getNum());
                                bundle.putSerializable("track",
                                        (Serializable) playListCurrentResult.getMusiclist());
                                msg.setData(bundle);
                            }
                        } catch (Exception e) {
                            log("Exception:" + e);
                        }

                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("Error: " + error.toString());
                        Message msg = new Message();
                        msg.what = 21103;
                        mHandler.sendMessage(msg);
                    }
                });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    // 根据USB播放列表的位置索引播放歌曲
    public void setUsbDiskPlayListIndex(String ipAddress, int index) throws JSONException {

        // Plays the USB playlist entry at index through PlayUsbDisk:, with 21098 for an OK reply
        // and 21099 for anything else or a request error.
        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi?command=PlayUsbDisk:"
                + index;

        log("setUsbDiskPlayListIndex mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String ret = jsonObject.getString("ret");
                            if (ret.equalsIgnoreCase("OK")) {
                                msg.what = 21098;
                            } else {
                                msg.what = 21099;
                            }
                        } catch (Exception e) {
                            msg.what = 21099;
                        }

                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("Error: " + error.toString());
                        Message msg = new Message();
                        msg.what = 21099;
                        mHandler.sendMessage(msg);
                    }
                });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * All logging goes out at error level under the tag "PlayList", including progress messages
     * and full device replies.
     */
    private void log(String text) {
        Log.e(TAG, text);
    }

}
