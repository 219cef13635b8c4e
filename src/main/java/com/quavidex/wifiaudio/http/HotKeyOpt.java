/*
 * Sends preset ("hot key") commands to a speaker at a given IP address and reports each outcome to
 * an Android Handler as a Message whose what field holds a result code. The GET calls go through
 * Volley on the application's shared request queue. The two upload calls read a local file into
 * memory with getByteArrayFromFile and POST it from a new background thread with the Apache
 * HttpClient. Every call overwrites the shared mRequestUrl field and reports to whichever mHandler
 * is current when its response arrives. The Volley callbacks use mHandler without a null check, so
 * a handler must be set before those requests complete; the threaded uploads skip delivery when it
 * is null.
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
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.HotKeyInfo;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HotKeyOpt {
	private static final String TAG = "HotKeyOpt";
	/**
	 * Shared instance, created lazily by getInstance; the public constructors bypass it and build
	 * independent objects.
	 */
	private static HotKeyOpt mInstance = null;
	private Context mContext = null;
	/**
	 * Receives every result Message; the callbacks read this field when the reply arrives, so
	 * pending requests report to the handler set at that moment, not the one set when they were
	 * issued.
	 */
	private Handler mHandler;
	/**
	 * Holds the last URL built by any method; each method writes it before use, and each Volley
	 * request copies its value when it is constructed.
	 */
	private String mRequestUrl;

	/**
	 * Leaves mHandler null, so setHandler has to be called before any Volley-based request
	 * completes.
	 */
	public HotKeyOpt(Context context) {
		super();
		mContext = context;
	}

	public HotKeyOpt(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * Creates the single instance on the first call with that call's context; later calls keep the
	 * first context but always swap in the new handler, so the latest caller also receives the
	 * results of requests still in flight.
	 */
	public static synchronized HotKeyOpt getInstance(Context context,
			Handler handler) {
		if (null == mInstance) {
			mInstance = new HotKeyOpt(context);
		}
		mInstance.setHandler(handler);
		return mInstance;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * 设置热键
	 */
	public void setHotKey(String ipAddr, int index, String tunein)
			throws JSONException {
		// Parameters are appended as they are; for example, index 3 and tunein "abc" give
		// command=ShortcutKeyMusicLists:3:abc.
		mRequestUrl = "http://" + ipAddr + "/cgi-bin/httpapi.cgi?"
				+ "command=ShortcutKeyMusicLists:" + index + ":" + tunein;
		log("mRequestUrl = " + mRequestUrl);
		StringRequest stringReq = new StringRequest(Method.GET, mRequestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						log(response);
						Message message = new Message();
						try {
							// {"ret":"OK"}
							JSONObject jsonObject = new JSONObject(response);
							// The JSONObject constructor throws on non-JSON text and getString
							// throws when "ret" is absent; both land in the catch and produce
							// 21005.
							String retString = jsonObject.getString("ret");
							// The match ignores case, so "ok" also counts as success and sends
							// 21004.
							if (retString.equalsIgnoreCase("OK")) {
								message.what = 21004;
								mHandler.sendMessage(message);
							} else {
								message.what = 21005;
								mHandler.sendMessage(message);
							}
						} catch (Exception e) {
							message.what = 21005;
							mHandler.sendMessage(message);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley sends network failures, timeouts and non-success HTTP statuses
						// here, and they map to the same 21005 as a rejected command.
						log("Error: " + error.toString());
						Message message = new Message();
						message.what = 21005;
						mHandler.sendMessage(message);
					}
				});
		// Volley runs the request off the main thread and delivers both callbacks on the main
		// thread.
		WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks; for example, a 2500-byte file is read
	 * as 1024, 1024 and 452 bytes. Returns null when the path does not exist, is not a regular
	 * file or cannot be read, or when any exception occurs while reading.
	 */
	private byte[] getByteArrayFromFile(String strFilePathName) {
		File file = null;
		byte[] baReadBytes = null;
		try {
			// file得到文件的信息
			file = new File(strFilePathName);
			if (file.exists() && file.isFile() && file.canRead()) {
				FileInputStream inputStream = new FileInputStream(file);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				// read returns -1 at end of file, which ends the loop; with a non-empty buffer it
				// does not return 0 before then.
				while ((len = inputStream.read(buffer)) > 0) {
					bos.write(buffer, 0, len);
				}
				baReadBytes = bos.toByteArray();
				inputStream.close();
				bos.flush();
				bos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return baReadBytes;
	}

	/**
	 * Builds the same ShortcutKeyMusicLists command as setHotKey and uses the same result mapping,
	 * 21004 when ret is OK and 21005 otherwise; only the log text differs.
	 */
	public void setAlbumHotKey(final String strIP, int index, String tunein)
			throws JSONException {

		mRequestUrl = "http://" + strIP + "/cgi-bin/httpapi.cgi?"
				+ "command=ShortcutKeyMusicLists:" + index + ":" + tunein;
		log("setHotKey mRequestUrl = " + mRequestUrl);
		StringRequest stringReq = new StringRequest(Method.GET, mRequestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						log(response);
						Message message = new Message();
						try {
							// {"ret":"OK"}
							JSONObject jsonObject = new JSONObject(response);
							String retString = jsonObject.getString("ret");
							if (retString.equalsIgnoreCase("OK")) {
								message.what = 21004;
								mHandler.sendMessage(message);
							} else {
								message.what = 21005;
								mHandler.sendMessage(message);
							}
						} catch (Exception e) {
							message.what = 21005;
							mHandler.sendMessage(message);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message message = new Message();
						message.what = 21005;
						mHandler.sendMessage(message);
					}
				});
		WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
	}

	/**
	 * Uploads a whole file as the POST body to postmusiclistex.cgi on a new thread, so the
	 * blocking HttpClient call stays off the caller's thread; the outcome reaches the caller only
	 * through mHandler.
	 */
	public void setHotKeyEx(final String strIP, final String strFilePathName) {
		log("setAlbumHotKey ipAddress = " + strIP + " filePathName:"
				+ strFilePathName);

		new Thread(new Runnable() {
			@Override
			public void run() {
				mRequestUrl = "http://" + strIP + "/cgi-bin/postmusiclistex.cgi";

				Message resultMsg = new Message();
				Bundle mBundle = new Bundle();

				// The failure code is set first, so any exception below, from reading the file to
				// parsing the JSON, leaves 21005 in place.
				resultMsg.what = 21005;
				try {

					byte[] btData = getByteArrayFromFile(strFilePathName);
					ByteArrayEntity stringEntity = new ByteArrayEntity(btData);
					// The body is the file's bytes unchanged; only the Content-Type header is set.
					stringEntity.setContentType("multipart/form-data");

					int start = strFilePathName.lastIndexOf("/") + 1;
					int end = strFilePathName.length();
					String fileName = strFilePathName.substring(start, end);
					log("setAlbumHotKey url = " + mRequestUrl);
					org.apache.http.client.methods.HttpPost httpRequest;
					httpRequest = new org.apache.http.client.methods.HttpPost(
							mRequestUrl);
					httpRequest.setEntity(stringEntity);

					org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
					org.apache.http.HttpResponse httpResponse = httpClient
							.execute(httpRequest);
					String str = org.apache.http.util.EntityUtils
							.toString(httpResponse.getEntity());
					log("HttpResponse:" + str);
					// Unlike in setTrackHotKey, this endpoint's reply is parsed as JSON; a missing
					// or non-OK "ret" keeps 21005.
					JSONObject jsonObject = new JSONObject(str);
					String resultStr = jsonObject.getString("ret");
					if (resultStr.equalsIgnoreCase("OK")) {
						log("MSG_SET_HOTKEY_SUCC");
						resultMsg.what = 21004;
					}
				} catch (Exception e) {
					e.printStackTrace();
					log("Exception:" + e);
				}
				// With no handler set by the time the upload finishes, the result is dropped.
				if (mHandler != null) {
					mHandler.sendMessage(resultMsg);
				}
			}
		}).start();
	}

	/**
	 * 设置 Track 单歌曲热键
	 */
	public void setTrackHotKey(final String ipAddr, int index,
			final String strTrackPathName) {
		// Runs on its own thread like setHotKeyEx but reports its own pair of codes: 21006 on
		// success and 21007 otherwise.
		log("setTrackHotKey ipAddress = " + ipAddr + "  key:" + index
				+ " filePathName:" + strTrackPathName);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The key index picks the endpoint; for example, index 2 posts to
				// /cgi-bin/postmusiclist2.cgi.
				mRequestUrl = "http://" + ipAddr + "/cgi-bin/postmusiclist"
						+ index + ".cgi";

				Message resultMsg = new Message();
				Bundle mBundle = new Bundle();
				// This preset failure code survives any exception and any reply other than OK.
				resultMsg.what = 21007;
				try {
					byte[] btData = getByteArrayFromFile(strTrackPathName);
					ByteArrayEntity stringEntity = new ByteArrayEntity(btData);
					stringEntity.setContentType("multipart/form-data");

					int start = strTrackPathName.lastIndexOf("/") + 1;
					int end = strTrackPathName.length();
					String fileName = strTrackPathName.substring(start, end);
					log("setTrackHotKey url = " + mRequestUrl);
					HttpPost httpRequest;
					httpRequest = new HttpPost(mRequestUrl);
					httpRequest.setEntity(stringEntity);

					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient
							.execute(httpRequest);
					String str = EntityUtils.toString(httpResponse.getEntity());
					log("HttpResponse:" + str);

					// 这里的返回是纯文本，不按 JSON 解析
					if (str.equalsIgnoreCase("OK")) {
						log("MSG_SET_TRACK_HOTKEY_SUCC");
						// Only the exact text OK, in any case, matches; a reply with surrounding
						// whitespace or a JSON object yields 21007.
						resultMsg.what = 21006;
					}
				} catch (Exception e) {
					e.printStackTrace();
					log("Exception:" + e);
				}
				if (mHandler != null) {
					mHandler.sendMessage(resultMsg);
				}
			}
		}).start();
	}

	/**
	 * 获取热键
	 */
	public void getHotKey(String ipAddr, int getHotKeyType)
			throws JSONException {
		// getHotKeyType is appended as it is; for example, 1 gives
		// command=getShortcutKeyMusicLists:1.
		mRequestUrl = "http://" + ipAddr + "/cgi-bin/httpapi.cgi?"
				+ "command=getShortcutKeyMusicLists:" + getHotKeyType;
		log("mRequestUrl = " + mRequestUrl);
		StringRequest stringReq = new StringRequest(Method.GET, mRequestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						Message message = new Message();
						Bundle bundle = new Bundle();
						HotKeyInfo hotKeyInfo = new HotKeyInfo();
						try {
							// Gson's result replaces the preset HotKeyInfo; if the reply lacks a
							// field that is used below, the call on it throws and the catch
							// reports 21047.
							hotKeyInfo = gson.fromJson(response,
									HotKeyInfo.class);
							if (hotKeyInfo.getRet().equalsIgnoreCase("OK")) {
								// An album value of 0 marks a track list, sent with its count
								// under "count" and its content under "track"; any other value
								// sends the content under "album" with 21046.
								if (hotKeyInfo.getAlbum() == 0) {
									message.what = 21045;
									bundle.putInt("count", hotKeyInfo
											.getKey_content().getNum());
									bundle.putSerializable("track", hotKeyInfo
											.getKey_content());
								} else {
									message.what = 21046;
									bundle.putSerializable("album", hotKeyInfo
											.getKey_content());
								}
								// The bundle is attached only on success; the 21047 failure
								// message carries no data.
								message.setData(bundle);
							} else {
								message.what = 21047;
							}
						} catch (Exception e) {
							message.what = 21047;
						}

						mHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						log("Error: " + error.toString());
						Message message = new Message();
						// Transport errors use 21025 rather than 21047, so a handler can tell them
						// apart from a rejected or unparsable reply.
						message.what = 21025;
						mHandler.sendMessage(message);
					}
				});
		WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
	}

	/**
	 * All logging, including normal responses, goes out at error level under TAG.
	 */
	private void log(String data) {
		Log.e(TAG, data);
	}

}
