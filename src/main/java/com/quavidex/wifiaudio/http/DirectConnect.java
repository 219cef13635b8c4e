/*
 * Makes a device join a Wi-Fi access point and polls its wireless connection state, reporting each
 * result to the Handler given at construction as a Message what code. connectAp and getCurConnect
 * queue Volley GET requests against the device's httpapi.cgi. connectApHttps instead posts JSON
 * credentials on its own thread through doHttpsPost, which builds an Apache HttpClient from
 * initHttpClient with the TLS socket factory defined here. The connect paths report 21063 on
 * success and 21064 on failure, and getCurConnect turns the device's numeric connect status into
 * one of 21065 to 21068.
 */
package com.quavidex.wifiaudio.http;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavidex.wifiaudio.WifiAudioAplication;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectConnect {
    private static final String TAG = "DirectConnect";

    private static DirectConnect mInstance = null;
    private Context mContext = null;
    private Handler mHandler = null;
    private String mRequestUrl;

    // 0代表正在初始化，1代表正在配置中，2代表正在连接中，3代表已成功连接上，4代表出错
    private static final int STATUS_INIT = 0;
    private static final int STATUS_CONFIG = 1;
    private static final int STATUS_CONNECTING = 2;
    private static final int STATUS_CONNECTED = 3;
    private static final int STATUS_ERROR = 4;

    public DirectConnect(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * All fields are colon-separated and only the password is URI-encoded, so a colon in the SSID
     * would shift the fields. For example, ssid "Home", auth 2 and encry 3 produce
     * wlanConnectAp:Home:1:2:3:<encoded password>:1.
     */
    public void connectAp(String ip, String ssid, int auth, int encry, String password) throws JSONException {
        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=wlanConnectAp:" + ssid + ":1:" + auth + ":" + encry + ":" + Uri.encode(password) + ":1";
        // The URL is rebuilt for the log with *** in place of the password rather than logging
        // mRequestUrl.
        log("connectAp mRequestUrl = " + "http://" + ip + "/cgi-bin/httpapi.cgi?command=wlanConnectAp:" + ssid + ":1:" + auth + ":" + encry + ":***:1");

        StringRequest stringReq = new StringRequest(Request.Method.GET,
                mRequestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                log(response);
                Message msg = new Message();
                // The reply arrives as raw text, so a non-JSON body or a missing ret field lands
                // in the catch and reports 21064 just like a non-OK ret.
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("ret").equalsIgnoreCase("OK")) {
                        msg.what = 21063;
                    } else {
                        msg.what = 21064;
                    }
                } catch (Exception e) {
                    msg.what = 21064;
                }
                mHandler.sendMessage(msg);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21064;
                mHandler.sendMessage(msg);
            }
        });
        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * Sends the Wi-Fi credentials to the device's HTTPS provisioning endpoint.
     */
    public void connectApHttps(String ip, String ssid, String pass) {
        // The HTTPS endpoint is fixed to port 8443, which overrides the default port 443
        // registered in initHttpClient.
        mRequestUrl = "https://" + ip + ":8443" + "/provision/setWifi";

        log(mRequestUrl);
        // doHttpsPost blocks on the network, which Android forbids on the main thread, so the post
        // runs on a new thread and the result goes back through the Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message handle = new Message();
                Bundle bundleRes = new Bundle();
                // Starts as failure so that any path not reaching the success branch reports
                // 21064.
                handle.what = 21064;
                JSONObject AuthObj = new JSONObject();
                try {
                    AuthObj.put("ssid", ssid);
                    AuthObj.put("pwd", pass);
                    String resString = doHttpsPost(mRequestUrl, AuthObj.toString());
                    log("rao connectApHttps:" + resString);
                    JSONObject jsonObject = new JSONObject(resString);
                    // Success is judged by a non-empty macaddr field, not by ret. A reply without
                    // macaddr throws JSONException and a non-200 status throws from doHttpsPost,
                    // and both report 21064.
                    String ret = jsonObject.getString("macaddr");
                    if (!TextUtils.isEmpty(ret)) {
                        log("MSG_POST_AMAZON_AUTH_INFO_SUCC");
                        handle.what = 21063;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    log("Exception:" + e);
                    handle.what = 21064;
                } catch (Exception e) {
                    e.printStackTrace();
                    log("Exception:" + e);
                    handle.what = 21064;
                }
                // This path skips sending when no handler is set, unlike the Volley listeners.
                if (mHandler != null)
                    mHandler.sendMessage(handle);
            }
        }).start();
    }

    /*
     * HTTPS POST of a JSON body; returns the response text
     */
    public synchronized static String doHttpsPost(String urlstr, String body) throws Exception {
        // Being static synchronized, concurrent calls from any instance run one at a time. Both
        // the connect and the read timeouts are 3000 ms, and only a 200 status returns the body
        // text.
        String retSrc = "";
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 3000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 3000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpClient httpClient = initHttpClient(httpParameters);
        // 创建HttpPost对象。
        HttpPost httpPost = new HttpPost(urlstr);

        httpPost.addHeader("Content-Type", "application/json;charset=utf-8");
        httpPost.addHeader("Accept", "application/json");
        // body为utf-8编码，否则乱码
        StringEntity entity = new StringEntity(body, "UTF-8");
        httpPost.setEntity(entity);
        httpPost.setParams(httpParameters);
        HttpResponse response = null;
        try {
            // 执行POST请求
            response = httpClient.execute(httpPost);
        } catch (UnknownHostException e) {
            // An unknown host is rethrown as a plain Exception whose message names the host, and
            // the caller's catch turns it into a failure code.
            throw new Exception("Unable to access " + e.getLocalizedMessage());
        } catch (SocketException e) {
            e.printStackTrace();
        }
        int sCode = response.getStatusLine().getStatusCode();
        if (sCode == 200) {
            HttpEntity resEntity = response.getEntity();
            retSrc = EntityUtils.toString(resEntity); // 获得响应的字符串
        } else {
            // Any other status, e.g. 404, throws "StatusCode is 404" instead of returning the
            // body.
            throw new Exception("StatusCode is " + sCode);
        }
        return retSrc;
    }

    private static HttpClient client = null;

    /**
     * Builds a client whose http scheme uses port 80 and whose https scheme uses
     * SSLSocketFactoryImp on port 443, sharing a thread-safe connection manager. It also writes
     * HTTP/1.1 and UTF-8 into the caller's params object, and if any keystore or TLS setup step
     * throws, it falls back to a default DefaultHttpClient with the same params.
     */
    public synchronized static HttpClient initHttpClient(HttpParams params) {
        HttpClient client;
        if (DirectConnect.client == null) {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null arguments gives an empty keystore that the parent
                // SSLSocketFactory constructor requires.
                trustStore.load(null, null);
                SSLSocketFactory sf = new SSLSocketFactoryImp(trustStore);
                sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "UTF-8");
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));
                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
                client = new DefaultHttpClient(ccm, params);
            } catch (Exception e) {
                e.printStackTrace();
                client = new DefaultHttpClient(params);
            }
        } else {
            client = DirectConnect.client;
        }
        return client;
    }

    public static class SSLSocketFactoryImp extends SSLSocketFactory {
        final SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryImp(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
                UnrecoverableKeyException {
            super(truststore);
            X509TrustManager tm = new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    if (chain == null) {
                        throw new IllegalArgumentException("X509Certificate array is null");
                    }
                    if (!(chain.length > 0)) {
                        throw new IllegalArgumentException("X509Certificate is empty");
                    }
                    if (!(null != authType && authType.equalsIgnoreCase("RSA"))) {
                        throw new CertificateException("AuthType is not RSA");
                    }
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };
            sslContext.init(null, new TrustManager[]{tm}, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * The reply is parsed here rather than by Volley so that bad JSON is caught and reported as
     * 21067.
     */
    public void getCurConnect(String ip) throws JSONException {
        mRequestUrl = "http://" + ip + "/cgi-bin/httpapi.cgi?command=GetCurrentWirelessConnect";
        log("getCurConnect mRequestUrl = " + mRequestUrl);

        StringRequest stringReq = new StringRequest(Request.Method.GET, mRequestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        log(response);
                        Message msg = new Message();
                        // 21067 stays when ret is not OK, when connect is missing or not an int,
                        // or when connect is outside 0 to 4.
                        msg.what = 21067;
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj.getString("ret").equalsIgnoreCase("OK")) {
                                int connectValue = jsonObj.getInt("connect");
                                // Maps the device status: 3 gives 21065, 0, 1 or 2 gives 21066
                                // (still in progress) and 4 gives 21068. For example
                                // {"ret":"OK","connect":2} produces 21066.
                                if (STATUS_CONNECTED == connectValue) {
                                    msg.what = 21065;

                                } else if (STATUS_CONNECTING == connectValue
                                        || STATUS_CONFIG == connectValue
                                        || STATUS_INIT == connectValue) {
                                    msg.what = 21066;

                                } else if (STATUS_ERROR == connectValue) {
                                    msg.what = 21068;
                                }
                            }
                        } catch (Exception e) {
                            msg.what = 21067;
                        }

                        mHandler.sendMessage(msg);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                log("Error: " + error.toString());
                Message msg = new Message();
                msg.what = 21067;
                mHandler.sendMessage(msg);
            }
        });

        WifiAudioAplication.getInstance().addToRequestQueue(stringReq, TAG);
    }

    /**
     * Log output goes to error level under TAG regardless of severity.
     */
    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
