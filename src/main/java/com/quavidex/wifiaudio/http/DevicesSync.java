/*
 * Sends synchronisation-group commands to a device's CGI HTTP API through the application-wide
 * Volley queue and reports each outcome to the Handler passed to the constructor as a Message
 * whose what code marks success or failure. Each public method builds its URL from the device IP
 * into the shared mRequestUrl field, queues one request tagged with TAG and returns at once. The
 * response or error listener later decides the code and sends a single message, so callers must
 * read results from their Handler, not from return values. Reading the sync info also attaches the
 * parsed client data to the message.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.DeviceSyncInfoEx;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesSync {
    private static final String TAG = "DevicesSync";

    private static DevicesSync mInstance = null;
    private Context mContext = null;
    private Handler mHandler = null;
    private String mRequestUrl;


    /**
     * Posts a JSON body to postsynchronousinfoex.cgi and reports 21026 when the device answers ret
     * OK, otherwise 21027.
     */
    public void setDevicesSyncEx(String ip, int slaveMode, String ssid, String password) throws JSONException {
        mRequestUrl = "http://" + ip + "/cgi-bin/postsynchronousinfoex.cgi";
        log("setDevicesSyncEx mRequestUrl = " + mRequestUrl);
        // The password is masked so it never reaches the log, while mode and SSID are printed in
        // clear.
        log("setDevicesSyncEx getParams slaveMode:" + slaveMode + "  ssid:" + ssid + "  password:***");

        JSONObject postJson = new JSONObject();
        postJson.put("slave", slaveMode);
        // master_ssid is sent only for a non-zero mode, e.g. slaveMode 0 gives the body
        // {"slave":0} and slaveMode 1 with SSID "Home" gives {"slave":1,"master_ssid":"Home"}.
        if (slaveMode != 0) {
            postJson.put("master_ssid", ssid);
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, mRequestUrl, postJson,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        log(response.toString());
                        Message msg = new Message();
                        // Failure is the default so that a non-OK ret or a missing ret field
                        // (JSONException) still produces 21027; only a case-insensitive "OK"
                        // upgrades it.
                        msg.what = 21027;

                        try {
                            if (response.getString("ret").equalsIgnoreCase("OK")) {
                                msg.what = 21026;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            log("e: " + e.toString());
                        }

                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                // Volley routes network failures, non-2xx statuses and bodies that are not valid
                // JSON to this listener, and each of them reports the same failure code as a
                // non-OK reply.
                msg.what = 21027;
                mHandler.sendMessage(msg);
            }
        });

        // Tagging with TAG groups every request from this class on the shared queue under one tag.
        WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * Uses a StringRequest rather than a JSON request so Gson can map the whole reply onto
     * DeviceSyncInfoEx.
     */
    public void getDevicesSyncEx(String ip) throws JSONException {
        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=getSynchronousInfoEx";
        log("getDevicesSyncEx mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Gson gson = new Gson();
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        // 21050 is the failure default and is sent without a data bundle.
                        msg.what = 21050;
                        DeviceSyncInfoEx deviceSyncInfoEx = new DeviceSyncInfoEx();

                        try {
                            // The broad catch covers malformed JSON, a null result or a null ret
                            // (NullPointerException) and a ClassCastException from the cast below,
                            // and in each case the message stays 21050 with no data.
                            deviceSyncInfoEx = gson.fromJson(response, DeviceSyncInfoEx.class);
                            if (deviceSyncInfoEx.getRet().equalsIgnoreCase("OK")) {
                                msg.what = 21048;
                                // The result of getClient is stored under the key "deviceInfo",
                                // which a handler must use to read it back, and it is attached
                                // only on success, code 21048.
                                bundle.putSerializable("deviceInfo", (Serializable) deviceSyncInfoEx.getClient());
                                msg.setData(bundle);
                            }
                        } catch (Exception e) {
                            log("e: " + e.toString());
                        }

                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21050;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * The MAC is appended after a colon without URL-encoding, and the reply must be JSON for the
     * response listener to run: OK gives 21051, anything else gives 21052.
     */
    public void removeSyncDevicesByMac(String ip, String mac) throws JSONException {
        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=removeSynchronousEx:" + mac;
        log("removeSyncDevicesByMac mRequestUrl = " + mRequestUrl);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, mRequestUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        log(response.toString());
                        Message msg = new Message();
                        msg.what = 21052;

                        try {
                            if (response.getString("ret").equalsIgnoreCase("OK")) {
                                msg.what = 21051;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            log("e: " + e.toString());
                        }

                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21052;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * The URL joins volume and MAC with colons, e.g. vol 30 gives
     * command=setSynchronousEx:vol:30:<mac>. An OK reply gives 21057 and any other outcome gives
     * 21058.
     */
    public void SetSlaveDeviceVolByMac(String ip, int vol, String mac) throws JSONException {
        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=setSynchronousEx:vol:" + vol + ":" + mac;
        log("SetSlaveDeviceVolByMac mRequestUrl = " + mRequestUrl);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, mRequestUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        log(response.toString());
                        Message msg = new Message();
                        msg.what = 21058;

                        try {
                            if (response.getString("ret").equalsIgnoreCase("OK")) {
                                msg.what = 21057;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            log("e: " + e.toString());
                        }

                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21058;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * The handler stored here is dereferenced in every listener, so it must be non-null before any
     * request completes.
     */
    public DevicesSync(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    private byte[] getByteArrayFromFile(String filePath) {
        byte[] resultBuff = null;
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;

        try {
            File picFile = new File(filePath);
            if (!picFile.exists() || !picFile.isFile() || !picFile.canRead()) {
                return resultBuff;
            }

            fis = new FileInputStream(picFile);
            baos = new ByteArrayOutputStream();

            int len = 0;
            byte[] buff = new byte[1024];
            while ((len = fis.read(buff)) > 0) {
                baos.write(buff, 0, len);
            }

            resultBuff = baos.toByteArray();

            fis.close();
            fis = null;
            baos.flush();
            baos.close();
            baos = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultBuff;
    }

    /**
     * Every message, including normal responses, is logged at error level under TAG.
     */
    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
