/*
 * Requests one page of songs for a ranking list, parses the JSON reply with Gson and posts exactly
 * one Message to the Handler given to the constructor. On success the message has what 20060 and a
 * Bundle with "count" and "track", where "track" holds only songs that have at least one audition
 * entry or one url entry. Any other result gets what 20061 with no data: a reply code other than
 * 1, any exception while parsing or filtering, or a Volley network error. Each call rebuilds
 * mRequestUrl and queues its own request under the class tag, so several calls can be in flight at
 * once.
 */
package com.quavidex.wifiaudio.dongting.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.DtingRankTrackInfo;
import com.quavidex.wifiaudio.base.DtingTrackDetail;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DtingRankTrack {
    private static final String TAG = "DtingRankTrack";

    private Context mContext = null;
    private String mRequestUrl;
    private Handler mHandler;

    public DtingRankTrack(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    public void getSong(String rid, int page) throws JSONException {
        // rid and page are put into the path and query as given, so rid must already be URL-safe;
        // for example rid "5" and page 2 give ".../ranklist/5/songs?page=2".
        mRequestUrl = "http://api.dongting.com/channel/" + "ranklist/" + rid + "/songs?page=" + page;
        StringRequest mStringRequest = new StringRequest(Method.GET, mRequestUrl, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                log(response);

                Gson gson = new Gson();
                Message msg = new Message();
                Bundle b = new Bundle();
                DtingRankTrackInfo dting_rank_track = new DtingRankTrackInfo();
                try {
                    dting_rank_track = gson.fromJson(response, DtingRankTrackInfo.class);

                    // Only a reply code of 1 counts as success. An empty body makes Gson return
                    // null, so getCode throws and the catch below reports failure.
                    if (dting_rank_track.getCode() == 1) {
                        msg.what = 20060;
                        List<DtingTrackDetail> songList = new ArrayList<DtingTrackDetail>();
                        songList.clear();
                        // A reply with code 1 but no data list throws here and also ends in the
                        // catch.
                        for (int i = 0; i < dting_rank_track.getData().size(); i++) {
                            DtingTrackDetail song = dting_rank_track.getData().get(i);

                            // keep only tracks that have something playable
                            if ((song.getAuditionList() != null && song.getAuditionList().size() > 0)
                                    || (song.getUrlList() != null && song.getUrlList()
                                    .size() > 0)) {

                                songList.add(song);
                            }
                        }

                        log("song size:" + songList.size());
                        // count is the size after filtering, not the server's total. Ten songs of
                        // which three have neither list give count 7.
                        b.putInt("count", songList.size());
                        b.putSerializable("track", (Serializable) songList);
                        msg.setData(b);
                    } else {
                        msg.what = 20061;
                    }
                } catch (Exception e) {
                    log("Exception:" + e);
                    msg.what = 20061;
                }

                // Sent whether or not parsing worked; the Handler must check what before reading
                // the Bundle.
                mHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 20061;
                mHandler.sendMessage(msg);
            }
        });
        WifiAudioAplication.getInstance().addToRequestQueue(mStringRequest, TAG);
    }

    /**
     * Logs at error level, and the full response body is logged as well.
     */
    private void log(String str) {
        Log.e(TAG, str);
    }
}
