/*
 * Wraps a core ApiClient for music requests and shares one static auth callback between that
 * client and every CredentialStore built here. storeToken saves a third-party token under
 * "USER_THIRD_PARTY" and hands the refresh token to the ApiClient. delete removes that entry and
 * clears the client credential. The other query methods catch IOException and
 * AuthExpiredException, print the trace and yield null, but queryMusicJsonString lets its
 * exceptions reach the caller.
 */
package com.selvanix.music.api;

import android.content.Context;

import com.selvanix.core.api.ApiClient;
import com.selvanix.core.api.ApiResponse;
import com.selvanix.core.api.AuthCallback;
import com.selvanix.core.auth.CredentialStore;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.core.util.Logger;
import com.selvanix.music.api.listener.ResponseListener;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class MusicApiClient {
	ApiClient apiClient;
	/**
	 * Static, so every instance and every CredentialStore created here use the same callback
	 * object.
	 */
	private static AuthCallback authCallback = new MusicAuthCallback();

	public MusicApiClient(Context context) {
		apiClient = new ApiClient(ApiConfig.APP_PREFIX, context, ApiConfig.APP_KEY, authCallback);
	}

	public void storeToken(Context context, String openId, String accessToken,
			long expiresIn, String refreshToken) {
		CredentialStore localCredentialStore = new CredentialStore(context, authCallback);
		localCredentialStore.store("USER_THIRD_PARTY", openId, accessToken, expiresIn);
		apiClient.updateOAuth(context, ApiConfig.APP_KEY, authCallback, refreshToken);
	}

	public ApiResponse queryMusicByApi(String path, Map<String, Object> params) {
		// Stays null when either caught exception occurs, so callers must check for null before
		// using the result.
		ApiResponse response = null;
		try {
			response = apiClient.getResponseByApi(path, params);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AuthExpiredException e) {
			e.printStackTrace();
		}
		return response;
	}

	public ApiResponse queryMusic(String path, Map<String, Object> params) {
		ApiResponse response = null;
		try {
			response = apiClient.getResponse(path, params);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AuthExpiredException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Reports through the listener with code 0 when the status is "ok" and 1 for any other status.
	 * On a caught exception the listener is never called, and a null listener makes this a plain
	 * request.
	 */
	public void queryMusic(String path, Map<String, Object> params, ResponseListener listener) {
		try {
			ApiResponse response = apiClient.getResponse(path, params);
			if (response.getStatus().equals("ok")) {
				if (listener != null) {
					listener.onResponse(0, response);
				}
			} else if (listener != null) {
				listener.onResponse(1, response);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AuthExpiredException e) {
			e.printStackTrace();
		}
	}

	public InputStream getResponseStream(String path, Map<String, Object> params) {
		try {
			return apiClient.getResponseWithInputStream(path, params);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AuthExpiredException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	  * <p>方法用途：获取api的json字符串</p>
	  * @param path  请求的api
	  * @param params  请求api的参数集合
	  * @return  json字符串
	  * @throws NoSuchAlgorithmException  普通异常
	  * @throws IOException  普通异常
	  * @throws AuthExpiredException  普通异常
	  */
	public String queryMusicJsonString(String path, Map<String, Object> params) 
			throws NoSuchAlgorithmException, IOException, AuthExpiredException, ResponseErrorException {
		return apiClient.getResponseJsonString(path, params);
	}

	public void delete(Context context) {
		CredentialStore localCredentialStore = new CredentialStore(context, authCallback);
		try {
			// An exception from either call is logged by its message and not rethrown, so the
			// caller gets no signal of failure. If the store delete throws, clearCredential is
			// skipped.
			localCredentialStore.delete("USER_THIRD_PARTY", null);
			apiClient.clearCredential();
		} catch (Exception localException) {
			Logger.e(localException.getMessage());
		}
	}

	public void setDeviceId(String deviceId) {
		this.apiClient.setDeviceId(deviceId);
	}

	public void setAppVersion(int version) {
		this.apiClient.setAppVersion(version);
	}

	public void setAppVersionName(String versionName) {
		this.apiClient.setAppVersionName(versionName);
	}

}
