/*
 * Queries a speaker's HTTP API for its device description and for its storage state, and reports
 * each result to the caller's Handler. Both methods build a GET URL to /cgi-bin/httpapi.cgi, store
 * it in mRequestUrl, queue a Volley StringRequest on the application's shared queue tagged
 * "DevicesInfo", and return at once. The listeners parse the body, choose a message code and post
 * it. Data is attached only when the reply's ret field equals OK, ignoring case. HTTP or network
 * errors produce the failure code with no data.
 */
package com.quavidex.wifiaudio.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.entity.DeviceInfoEntity;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesInfo {
    private static final String TAG = "DevicesInfo";
    private static DevicesInfo mInstance = null;

    private String mRequestUrl;
    private Context mContext = null;
    private Handler mHandler;

    public DevicesInfo(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void getDevicesInfo(String ipAddress) throws JSONException {

        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi" + "?command=GetDeviceInfo";

        log("mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(
                StringRequest.Method.GET, mRequestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        Gson gson = new Gson();
                        DeviceInfoEntity deviceInfo = new DeviceInfoEntity();
                        try {
                            // Gson returns null for an empty body, and the following getRet call
                            // would then throw. The broad catch turns this case, and any malformed
                            // JSON, into 21021.
                            deviceInfo = gson.fromJson(
                                    response, DeviceInfoEntity.class);
                            if (deviceInfo.getRet().equalsIgnoreCase("OK")) {
                                msg.what = 21020;
                                // The whole entity goes into the bundle under "deviceInfo". Since
                                // there is no cast, DeviceInfoEntity must be Serializable for this
                                // line to compile.
                                bundle.putSerializable("deviceInfo", deviceInfo);
                                msg.setData(bundle);
                            } else {
                                msg.what = 21021;
                            }
                        } catch (Exception ex) {
                            msg.what = 21021;
                        }

                        mHandler.sendMessage(msg);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21021;
                mHandler.sendMessage(msg);
            }

        });

        WifiAudioAplication.getInstance().addToRequestQueue(
                stringReq, "DevicesInfo");
    }

    /**
     * Reads the tf and usb fields of the StorageDeviceOnlineState reply. It posts them as strings
     * with 21104, or posts 21105 with no data otherwise.
     */
    public void getDevicesOnlineState(String ipAddress) throws JSONException {

        mRequestUrl = "http://" + ipAddress + "/cgi-bin/httpapi.cgi" + "?command=StorageDeviceOnlineState";

        log("getDevicesOnlineState mRequestUrl = " + mRequestUrl);
        StringRequest stringReq = new StringRequest(
                StringRequest.Method.GET, mRequestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        // Defaults to the failure code so that a body that is not JSON, or has no
                        // ret field, still yields one message.
                        msg.what = 21105;
                        try {
                            JSONObject data = new JSONObject(response);
                            if (data.getString("ret").equalsIgnoreCase("OK")) {
                                msg.what = 21104;
                                // Android's getString coerces a number or boolean to its text, so
                                // the handler always reads these two values with getString.
                                bundle.putString("tf", data.getString("tf"));
                                bundle.putString("usb", data.getString("usb"));
                                msg.setData(bundle);
                            }
                        } catch (Exception ex) {
                            log("Exception:" + ex);
                        }
                        mHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21105;
                mHandler.sendMessage(msg);
            }

        });

        WifiAudioAplication.getInstance().addToRequestQueue(
                stringReq, "DevicesInfo");
    }

    /**
     * Logs at error priority under TAG, whether the text is a URL, a normal body or a failure.
     */
    private void log(String message) {
        Log.e(TAG, message);
    }
}
