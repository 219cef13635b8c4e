// Stand-in for the music SDK's ApiClient (outside code that can't be had): sends each api method as
// a signed HTTP GET to the music api host and returns the answer. The test run's hosts file points
// the host at the stand-in server in stubs/standin/XiamiStandIn.
package com.selvanix.core.api;

import android.content.Context;

import com.google.gson.Gson;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class ApiClient {
    public static final String HOST = "api.xiami.com";
    private final String prefix;
    private final String appKey;
    private final AuthCallback authCallback;
    private String refreshToken;
    private String deviceId;
    private int appVersion;
    private String appVersionName;

    public ApiClient(String prefix, Context context, String appKey, AuthCallback authCallback) {
        this.prefix = prefix;
        this.appKey = appKey;
        this.authCallback = authCallback;
    }

    public void updateOAuth(Context context, String appKey, AuthCallback authCallback, String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void clearCredential() {
        refreshToken = null;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getResponseJsonString(String method, Map<String, Object> params)
            throws NoSuchAlgorithmException, IOException, AuthExpiredException, ResponseErrorException {
        InputStream in = open(method, params);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    public ApiResponse getResponse(String method, Map<String, Object> params) throws IOException, AuthExpiredException {
        try {
            return new Gson().fromJson(getResponseJsonString(method, params), ApiResponse.class);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } catch (ResponseErrorException e) {
            throw new IOException(e);
        }
    }

    public ApiResponse getResponseByApi(String method, Map<String, Object> params) throws IOException, AuthExpiredException {
        return getResponse(method, params);
    }

    public InputStream getResponseWithInputStream(String method, Map<String, Object> params)
            throws IOException, AuthExpiredException {
        try {
            return open(method, params);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } catch (ResponseErrorException e) {
            throw new IOException(e);
        }
    }

    /** Sends the request; the parameters are sorted and signed with MD5 (api_sig). */
    private InputStream open(String method, Map<String, Object> params)
            throws NoSuchAlgorithmException, IOException, AuthExpiredException, ResponseErrorException {
        TreeMap<String, String> query = new TreeMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                query.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        query.put("method", method);
        query.put("api_key", appKey);
        if (deviceId != null) query.put("device_id", deviceId);
        if (appVersionName != null) query.put("app_version", appVersionName + "/" + appVersion);
        if (refreshToken != null) query.put("refresh_token", refreshToken);
        StringBuilder plain = new StringBuilder();
        StringBuilder url = new StringBuilder("http://" + HOST + "/" + prefix + "?");
        for (Map.Entry<String, String> e : query.entrySet()) {
            plain.append(e.getKey()).append(e.getValue());
            url.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        url.append("api_sig=").append(md5(plain.toString()));
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        int code = conn.getResponseCode();
        if (code == 401) {
            if (authCallback != null) authCallback.onAuthExpired(method);
            throw new AuthExpiredException(method + ": authorisation expired");
        }
        if (code != 200) {
            throw new ResponseErrorException(method + ": HTTP " + code);
        }
        return conn.getInputStream();
    }

    public static String md5(String text) throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
