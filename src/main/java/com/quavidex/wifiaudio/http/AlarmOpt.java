/*
 * Synchronises the device clock and manages its alarm clock over the device's HTTP API, reporting
 * each result to the Handler given at construction. Most methods queue a Volley request tagged
 * "AlarmOpt" and post one Message from the listener with a success or failure code. getDeviceTime
 * and getAlarmClock also map the reply with Gson and attach the object in a Bundle. setAlarmClock
 * instead reads a local file into memory and posts it with Apache HttpClient on a new thread.
 * Every request method rewrites the shared mRequestUrl field.
 */
package com.quavidex.wifiaudio.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.AlarmClockInfo;
import com.quavidex.wifiaudio.base.DeviceTimeInfo;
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
 * 与设备进行对时及闹钟相关操作
 */
public class AlarmOpt {

	private static AlarmOpt mInstance = null;
	private Handler mHandler;
	private String mRequestUrl;
	private Context mContext = null;
	private static final String TAG = "AlarmOpt";

	/**
	 * Only stores the context and handler, so the instance can issue requests as soon as it is
	 * built.
	 */
	public AlarmOpt(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * 从文件变为数组
	 * */
	private byte[] getByteArrayFromFile(String filePathName) {
		// Stays null unless the whole file is read, so a missing or unreadable file, or a failed
		// read, returns null to the caller.
		byte[] resolts = null;
		File inFile;
		try {
			inFile = new File(filePathName);
		} catch (Exception e) {
			e.printStackTrace();
			return resolts;
		}
		// Checking existence, type and read permission first sends the common bad-path cases
		// straight to the null return, without opening a stream.
		if (inFile.exists() && inFile.isFile() && inFile.canRead()) {
			try {
				FileInputStream fis = new FileInputStream(inFile);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] temp = new byte[1024];
				int size = 0;
				// read returns -1 at end of file, which ends the loop; each pass copies only the
				// bytes actually filled, so a 2500-byte file is gathered as 1024 + 1024 + 452.
				while ((size = fis.read(temp)) > 0) {
					baos.write(temp, 0, size);
				}
				resolts = baos.toByteArray();
				fis.close();

				baos.flush();
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resolts;
	}

	/**
	 * 与设备进行对时
	 * */
	public void setTimeSyn(String url, String time) throws JSONException {
		// The time string is appended after "setTimeSync:" exactly as given, so it must already be
		// in the form the device expects.
		mRequestUrl = "http://" + url
				+ "/cgi-bin/httpapi.cgi?command=setTimeSync:" + time;
		log("setTimeSyn mRequestUrl = " + mRequestUrl);
		// Volley parses the reply as a JSON object; a non-JSON reply goes to onErrorResponse and
		// ends in 21037.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,
				mRequestUrl, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						log(response.toString());
						Message msg = new Message();
						Bundle data = new Bundle();
						String state;
						try {
							state = response.getString("ret");
							if (state.equalsIgnoreCase("OK")) {
								msg.what = 21036;
							} else {
								msg.what = 21037;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = 21037;
						}
						mHandler.sendMessage(msg);

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg = new Message();
						msg.what = 21037;
						mHandler.sendMessage(msg);
					}
				});
		WifiAudioAplication.getInstance()
				.addToRequestQueue(jsonObjReq, "AlarmOpt");
	}

	/**
	 * 获取设备时间
	 */
	public void getDeviceTime(String url) throws JSONException {
		mRequestUrl = "http://" + url
				+ "/cgi-bin/httpapi.cgi?command=getDeviceTime";
		log("getDeviceTime mRequestUrl = " + mRequestUrl);
		StringRequest stringReq = new StringRequest(Method.GET, mRequestUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						log(response.toString());
						Message msg = new Message();
						Bundle data = new Bundle();
						Gson getDeviceTime = new Gson();
						DeviceTimeInfo mdevTimeInfo = new DeviceTimeInfo();
						try {
							// Gson maps the whole reply onto DeviceTimeInfo; any exception from
							// the mapping or the ret check is caught and gives 21081.
							mdevTimeInfo = getDeviceTime.fromJson(response,
									DeviceTimeInfo.class);
							if (mdevTimeInfo.getRet().equalsIgnoreCase("OK")) {
								msg.what = 21080;
								// The receiver reads the mapped object under the key "deviceTime".
								data.putSerializable("deviceTime", (Serializable) mdevTimeInfo);
								msg.setData(data);
							} else {
								msg.what = 21081;
							}
						} catch (Exception e) {
							msg.what = 21081;
						}
						mHandler.sendMessage(msg);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg = new Message();
						msg.what = 21081;
						mHandler.sendMessage(msg);
					}
				});
		WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
				"AlarmOpt");
	}

	/**
	 * 向设备中添加闹钟
	 * */
	public void setAlarmClock(final String url, final String filePathName) {
		log("setAlarmClock ipAddress = " + url + " filePathName:"
				+ filePathName);
		// The upload runs on its own thread because it makes a blocking HttpClient call outside
		// the Volley queue, and Android does not allow network calls on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mRequestUrl = "http://" + url + "/cgi-bin/postsetalarmclock.cgi";
				Message msg = new Message();
				Bundle data = new Bundle();
				// Preset to the failure code; it becomes 21038 only when the reply parses and its
				// ret equals "OK" ignoring case, so a non-OK reply also reports 21039.
				msg.what = 21039;
				try {
					byte[] b = getByteArrayFromFile(filePathName);
					ByteArrayEntity entity = new ByteArrayEntity(b);
					// 设置请求参数
					entity.setContentType("multipart/form-data");
					String temp = filePathName;
					int pos1 = temp.lastIndexOf("/") + 1;
					int pos2 = temp.length();
					temp = temp.substring(pos1, pos2);
					String url_new = mRequestUrl;
					log("setAlarmClock ex url = " + url_new);
					HttpPost httpPost = new HttpPost(url_new);
					httpPost.setEntity(entity);
					DefaultHttpClient httpClient = new DefaultHttpClient();
					// 得到http请求，返回过来的信息
					HttpResponse httpResponse = httpClient.execute(httpPost);
					String responseStr = EntityUtils.toString(httpResponse
							.getEntity());
					log("HttpResponse:" + responseStr);
					if (new JSONObject(responseStr).getString("ret")
							.equalsIgnoreCase("OK")) {
						{
							log("MSG_PUSH_PLAYLIST_EX_SUCC");
							msg.what = 21038;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					log("Exception:" + e);
					msg.what = 21039;
				}
				// Only this method checks the handler for null before posting; the Message goes
				// from the worker thread to the handler's own thread.
				if (mHandler != null)
					mHandler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * 获取设备中的ID为index的闹钟
	 * */
	public void getAlarmClock(String url, int index) throws JSONException {
		// Asks for the alarm at the given index; for index 1 the command becomes
		// "getAlarmClock:1".
		mRequestUrl = "http://" + url
				+ "/cgi-bin/httpapi.cgi?command=getAlarmClock:" + index;
		log("getAlarmClock mRequestUrl = " + mRequestUrl);
		StringRequest stringReq = new StringRequest(Method.GET, mRequestUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						log(response);
						Message msg = new Message();
						Bundle data = new Bundle();
						Gson getAlarmClock = new Gson();
						AlarmClockInfo alarmClock = new AlarmClockInfo();
						try {
							alarmClock = getAlarmClock.fromJson(response,
									AlarmClockInfo.class);
							// Three outcomes: ret OK with enable above zero posts 21040 with the
							// alarm under "deviceInfo"; ret OK with enable zero or below posts
							// 21041 with no data; any other case, including a parse error, posts
							// 21042. For example, enable "1" gives 21040 and "0" gives 21041.
							if (alarmClock.getRet().equalsIgnoreCase("OK")) {
								if (Integer.valueOf(alarmClock.getEnable()) > 0) {
									msg.what = 21040;
									data.putSerializable("deviceInfo",
											alarmClock);
									msg.setData(data);
								} else {
									msg.what = 21041;
								}
							} else {
								msg.what = 21042;
							}
						} catch (Exception e) {
							msg.what = 21042;
						}
						mHandler.sendMessage(msg);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg = new Message();
						msg.what = 21042;
						mHandler.sendMessage(msg);
					}
				});
		WifiAudioAplication.getInstance().addToRequestQueue(stringReq,
				"AlarmOpt");
	}

	/**
	 * 停止闹钟
	 * */
	public void stopAlarm(String url) throws JSONException {
		// Sends alarmStop; an OK reply gives 21043, and a non-OK reply, a missing ret, a non-JSON
		// reply or a network error gives 21044.
		mRequestUrl = "http://" + url
				+ "/cgi-bin/httpapi.cgi?command=alarmStop";
		log("stopAlarm mRequestUrl = " + mRequestUrl);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET,
				mRequestUrl, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						log(response.toString());
						Message msg = new Message();
						Bundle data = new Bundle();
						String state;
						try {
							state = response.getString("ret");
							if (state.equalsIgnoreCase("OK")) {
								msg.what = 21043;
							} else {
								msg.what = 21044;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = 21044;
						}
						mHandler.sendMessage(msg);

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message msg = new Message();
						msg.what = 21044;
						mHandler.sendMessage(msg);
					}
				});
		WifiAudioAplication.getInstance()
				.addToRequestQueue(jsonObjReq, "AlarmOpt");
	}

	/**
	 * All output goes through Log.e under the tag "AlarmOpt", whatever the message's importance.
	 */
	private void log(String message) {
		Log.e(TAG, message);
	}
}
