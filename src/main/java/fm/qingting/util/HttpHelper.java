/*
 * Runs GET and POST requests through one shared Apache HttpClient, built by the first getInstance
 * call and reused afterwards, and returns an HttpResult with status, body text and Last-Modified
 * value. doGet fills '?' placeholders from its arguments, and both doGet and doPost can route a
 * request through a proxy host that receives the real URL in a header; both then call connect.
 * connect adds gzip and If-Modified-Since headers, decodes the body only for status 200, and maps
 * network failures to codes above 600. Timed-out requests are repeated, while getHttpEntity makes
 * one plain attempt and hands back the unread entity.
 */
package fm.qingting.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpHelper {

	private static final String TAG = "HttpPool";
	/**
	 * Pool limits: the per-route cap equals the total of 15, so requests to a single host can take
	 * every pooled connection.
	 */
	private static final int SOCKET_BUFFER_SIZE = 16 * 1024;
	private static final String HEADER_USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0";
	private static final String HEADER_ACCEPT_ENCODING = "gzip, deflate";
	private static final String HEADER_LAST_MODIFIED = "Last-Modified";
	private static final int CONNECTIONS_MAX_TOTAL = 15;
	private static final int CONNECTIONS_MAX_PERROUTE = CONNECTIONS_MAX_TOTAL;
	/**
	 * Waits up to 3000 ms for a free pooled connection, and 6000 ms each to connect and between
	 * reads on the socket.
	 */
	private static final int TIME_OUT_CONNECTIONPOOL = 3000;
	private static final int TIME_OUT_CONNECTION = 1000 * 6;
	private static final int TIME_OUT_SOCKET = TIME_OUT_CONNECTION;

	private static final String ACCEPT_ENCODING = "Accept-Encoding";
	private static final String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";

	/**
	 * Counts repeats, not attempts: the retry loops stop once access_times passes 3, so a request
	 * that keeps timing out is sent up to 4 times.
	 */
	public static final int MAX_HTTP_TRY_TIMES = 3;

	HttpClient mHttpClient;

	/**
	 * When both are non-null, requests go to mProxyHost and the target URL travels in the header
	 * named by mProxyHeaderName.
	 */
	private String mProxyHost = null;
	private String mProxyHeaderName = null;

	private boolean mEnableProxyPost = false;
	private boolean mEnableProxyHttps = false;

	private boolean mEnableDebug = false;

	private Context mContext = null;

	private static HttpHelper mInstance;

	/**
	 * Context and debug flag are kept for logDebug, which broadcasts through the context; the
	 * client settings below apply to every request.
	 */
	private HttpHelper(Context context, boolean enable_debug) {
		mContext = context;

		final HttpParams params = new BasicHttpParams();

		// set connection parameters.
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		// Requests with a body send Expect: 100-continue and wait for the server before sending
		// the body.
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams.setUserAgent(params, HEADER_USER_AGENT);

		// set socket parameters.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// Stale checking is turned off above, so pooled connections are reused without a check
		// that they are still open.
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);

		// time out parameters.
		HttpConnectionParams.setConnectionTimeout(params, TIME_OUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(params, TIME_OUT_SOCKET);

		// connection pool parameters.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(
				CONNECTIONS_MAX_PERROUTE);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		ConnManagerParams.setMaxTotalConnections(params,
				CONNECTIONS_MAX_TOTAL);
		ConnManagerParams.setTimeout(params, TIME_OUT_CONNECTIONPOOL);

		// Redirects are cleared here but the handle-redirects parameter set after the client is
		// built overrides this.
		HttpClientParams.setRedirecting(params, false);

		// Create and initialize scheme registry.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);

		mHttpClient = new DefaultHttpClient(cm, params);
		// Sets the same parameter that setRedirecting cleared, so the finished client follows
		// redirects.
		mHttpClient.getParams().setParameter("http.protocol.handle-redirects",
				true);

		mEnableDebug = enable_debug;
	}

	/**
	 * Replaces each '?' in order with the next argument, for example "a/?/b/?" with {"x","y"}
	 * becomes "a/x/b/y"; every '?' counts, including one that starts a query string. Surplus '?'
	 * stay as they are, and a null args array returns the URL unchanged.
	 */
	private String bindArgsToUrl(String url, String[] args) {
		// 把每一个参数放入请求的url中的"?"位置
		String result = null;
		if (args != null) {
			StringBuffer targetUrl = new StringBuffer(url);
			int argsPosition = 0;
			// 依次查找"?"并替换成参数
			for (int i = 0; i < targetUrl.length() && argsPosition < args.length; i++) {
				// The inserted argument starts at i and the loop moves on from i+1, so scanning
				// continues inside the inserted text.
				if (targetUrl.charAt(i) == '?') {
					targetUrl.deleteCharAt(i);
					targetUrl.insert(i, args[argsPosition]);
					argsPosition++;
				}
			}
			// 如果参数个数过多，进行提示
			if (argsPosition < args.length) {
				// Reached when the URL had fewer '?' than arguments, for example one '?' and two
				// arguments.
				throw new IllegalArgumentException("You should input "
						+ args.length + " Arguments.");
			}
			result = targetUrl.toString();
		} else {
			result = url;
		}
		return result;
	}

	/**
	 * Only the first call builds the client; later calls ignore both arguments, and debug can be
	 * changed afterwards through setEnableDebug.
	 */
	public static synchronized HttpHelper getInstance(Context context,
			boolean enable_debug) {
		if (mInstance == null)
			mInstance = new HttpHelper(context, enable_debug);

		return mInstance;
	}

	/**
	 * A non-null request takes precedence and the response is then ignored, so callers pass one of
	 * the two as null.
	 */
	private String getLogStringForHttp(HttpUriRequest req, HttpResponse res,
			String requestId) {
		StringBuilder sb = new StringBuilder();
		if (req != null) {
			sb.append(">>>>>>> HttpUriRequest: " + req.toString() + "\n");
			sb.append("URL: " + req.getURI() + "\n");
			sb.append("METHOD: " + req.getMethod() + "\n");
			sb.append("REQUESTID: " + requestId + "\n");
			sb.append("Headers: " + "\n");
			Header[] hs = req.getAllHeaders();
			for (int i = 0; i < hs.length; i++) {
				Header h = hs[i];
				sb.append("[" + h.getName() + ": " + h.getValue() + "]");
			}
			sb.append("\n");

			sb.append("Params: " + "\n");
			sb.append(req.getParams().toString());
			sb.append(">>>>>>> HttpUriRequest End  <<<<<<<" + "\n");

		} else if (res != null) {
			sb.append(">>>>>>> HttpResponse: " + res.toString() + "\n");
			sb.append("Headers: " + "\n");
			sb.append("REQUESTID: " + requestId + "\n");
			Header[] hs = res.getAllHeaders();
			for (int i = 0; i < hs.length; i++) {
				Header h = hs[i];
				sb.append("[" + h.getName() + ": " + h.getValue() + "]");
			}
			sb.append("\n");

			sb.append("StatusLine: " + res.getStatusLine() + "\n");
			sb.append(">>>>>>> HttpResponse End  <<<<<<<" + "\n");
		}

		return sb.toString();
	}

	/**
	 * Writes to logcat only in debug mode, and also broadcasts the text with logtype openapihttp
	 * when save_to_local is true.
	 */
	private void logDebug(String log, boolean save_to_local) {
		if (mEnableDebug)
			Log.d("QTAPI", log);

		if (mEnableDebug && save_to_local) {
			Intent intent = new Intent();
			intent.setAction("fm.qingting.sdk.logdb");
			intent.putExtra("log", log);
			intent.putExtra("logtype", "openapihttp");
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Status is the HTTP code from the response, or 601, 602 or 603 when an exception is thrown;
	 * message holds the decoded body only for 200.
	 */
	public HttpResult connect(HttpUriRequest request,
			String ifmodifySinceTime,
			String requestId) {

		HttpResult result = new HttpResult();

		String value = null;
		try {
			// Headers are added to the caller's request object, so a request sent again receives
			// them again.
			request.addHeader(ACCEPT_ENCODING, HEADER_ACCEPT_ENCODING);
			request.addHeader(HEADER_IF_MODIFIED_SINCE, ifmodifySinceTime);

			logDebug(getLogStringForHttp(request, null, requestId), true);

			// Set before execute so that a failure during the exchange leaves "{}" as the message
			// instead of null.
			value = "{}";

			HttpResponse response = mHttpClient.execute(request);

			logDebug(getLogStringForHttp(null, response, requestId), true);

			if (response != null) {
				result.statusCode = response.getStatusLine().getStatusCode();

				// Only 200 reads the body and Last-Modified; a 200 without an entity leaves
				// message null.
				if (result.statusCode == HttpResult.STATUS_CODE_OK) {
					Header lastModifiedHeader = response.getFirstHeader(HEADER_LAST_MODIFIED);

					if (lastModifiedHeader != null)
						result.lastModified = lastModifiedHeader.getValue();

					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instream = entity.getContent();
						Header contentEncoding = response.getFirstHeader("Content-Encoding");
						// Only a gzip Content-Encoding is unwrapped; the body is then read in
						// 1024-byte chunks and decoded as UTF-8.
						if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
							instream = new GZIPInputStream(instream);
						}

						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] resultBuffer = new byte[1024];
						int readedLen = -1;
						while ((readedLen = instream.read(resultBuffer, 0, resultBuffer.length)) != -1) {
							bos.write(resultBuffer, 0, readedLen);
						}
						byte[] resultData = bos.toByteArray();
						value = new String(resultData, "UTF-8");

						result.message = value;

						bos.close();
						instream.close();
					}
				} else {
					// Other statuses, such as 304, leave message null; the entity is consumed so
					// the pooled connection can be reused.
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						try {
							entity.consumeContent();
						} catch (IOException ignored) {
						}
					}
				}
			}

		} catch (Exception e) {
			// This is "{}" when the failure came during or after execute and before the body was
			// decoded.
			result.message = value;

			// Timeouts map to 601, the only code that makes doGet and doPost repeat the request.
			if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
				result.statusCode = HttpResult.STATUS_CODE_TIME_OUT;
			} else if (e instanceof UnknownHostException) {
				result.statusCode = HttpResult.STATUS_CODE_UNKNOW_HOST;
			} else {
				result.statusCode = HttpResult.STATUS_CODE_UNKNOW;
			}

			Log.e(TAG, "url: " + request.getURI() + "; reason: " + e.getMessage());
		}
		return result;
	}

	/**
	 * The overloads without If-Modified-Since send an empty string for that header.
	 */
	public HttpResult doGet(String url, String requestId) {
		return doGet(url, null, "", requestId);
	}

	public HttpResult doGet(String url, String ifmodifySinceTime, String requestId) {
		return doGet(url, null, ifmodifySinceTime, requestId);
	}

	public HttpResult doGet(String url, String[] args, String requestId) {
		return doGet(url, args, "", requestId);
	}

	/**
	 * Throws IllegalArgumentException for a null URL or when bindArgsToUrl finds too few
	 * placeholders.
	 */
	public HttpResult doGet(String url, String[] args, String ifmodifySinceTime, String requestId) {
		if (url == null) {
			throw new IllegalArgumentException("the url must not be null.");
		}
		HttpResult ret = null;
		url = bindArgsToUrl(url, args);

		int access_times = 0;
		do {
			access_times++;
			HttpGet httpRequest = null;

			// A new HttpGet is built on every attempt, with the proxy choice made again each time.
			if (mProxyHost != null && mProxyHeaderName != null) {
				if (url.trim().toLowerCase().startsWith("https://")) {
					if (mEnableProxyHttps) {
						httpRequest = new HttpGet(mProxyHost);
						httpRequest.addHeader(mProxyHeaderName, url);
					} else {
						// HTTPS URLs bypass the proxy unless mEnableProxyHttps is set; with it,
						// the full URL including scheme goes in the header.
						httpRequest = new HttpGet(url);
					}
				} else {
					httpRequest = new HttpGet(mProxyHost);
					String httpUrl = url.replace("http://", "");
					httpRequest.addHeader(mProxyHeaderName, httpUrl);
				}
			} else {
				httpRequest = new HttpGet(url);
			}

			ret = connect(httpRequest, ifmodifySinceTime, requestId);
		} while (ret.statusCode == HttpResult.STATUS_CODE_TIME_OUT && access_times <= MAX_HTTP_TRY_TIMES);

		return ret;
	}

	/**
	 * Unlike doGet, proxy routing here also needs mEnableProxyPost, and the If-Modified-Since
	 * argument is not used since connect receives an empty string.
	 */
	public HttpResult doPost(String url, HashMap<String, String> nvps, String ifmodifySinceTime, String requestId)
			throws Exception {
		Log.d("DEVTRACE", "HttpHelper.doPost: " + url);
		HttpPost httpRequest = null;
		if (mEnableProxyPost && mProxyHost != null && mProxyHeaderName != null) {
			if (url.trim().toLowerCase().startsWith("https://")) {
				if (mEnableProxyHttps) {
					httpRequest = new HttpPost(mProxyHost);
					httpRequest.addHeader(mProxyHeaderName, url);
				} else {
					httpRequest = new HttpPost(url);
				}
			} else {
				httpRequest = new HttpPost(mProxyHost);
				String httpUrl = url.replace("http://", "");
				httpRequest.addHeader(mProxyHeaderName, httpUrl);
			}
		} else {
			httpRequest = new HttpPost(url);
		}

		// Each map entry becomes one form field in the map's iteration order, and a null map
		// yields an empty form body.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (nvps != null) {
			Iterator<String> keys = nvps.keySet().iterator();
			String key;
			while (keys.hasNext()) {
				key = keys.next();
				params.add(new BasicNameValuePair(key, nvps.get(key)));
			}
		}

		httpRequest.setEntity(new UrlEncodedFormEntity(params));

		HttpResult ret = null;

		int access_times = 0;
		// The same HttpPost object and form entity are sent on each repeat.
		do {
			access_times++;
			ret = connect(httpRequest, "", requestId);
		} while (access_times <= MAX_HTTP_TRY_TIMES && ret.statusCode == HttpResult.STATUS_CODE_TIME_OUT);

		return ret;
	}

	/**
	 * One attempt with no extra headers, proxy or retry; the caller owns the returned entity and
	 * has to consume it to release the pooled connection.
	 */
	public HttpResult getHttpEntity(String url) {
		HttpResult ret = new HttpResult();
		
		try {
			HttpGet httpRequest = new HttpGet(url);

			HttpResponse response = mHttpClient.execute(httpRequest);
			if (response != null) {
				ret.statusCode = response.getStatusLine().getStatusCode();
				// Status and entity are stored for any status, so a non-200 body is also handed
				// back unread.
				ret.entity = response.getEntity();
			}
		} catch (IOException e) {
			// Only IOException is caught; a SocketTimeoutException here maps to 603 since only
			// ConnectTimeoutException is checked.
			if (e instanceof ConnectTimeoutException) {
				ret.statusCode = HttpResult.STATUS_CODE_TIME_OUT;
			} else if (e instanceof UnknownHostException) {
				ret.statusCode = HttpResult.STATUS_CODE_UNKNOW_HOST;
			} else {
				ret.statusCode = HttpResult.STATUS_CODE_UNKNOW;
			}

			Log.e(TAG, "url: " + url + "; reason: " + e.getMessage());
		}

		return ret;
	}

	public boolean isEnableDebug() {
		return mEnableDebug;
	}

	public void setEnableDebug(boolean enable_debug) {
		mEnableDebug = enable_debug;
	}

	public void setEnableProxyHttps(boolean https) {
		mEnableProxyHttps = https;
	}

	public void setEnableProxyPost(boolean post) {
		mEnableProxyPost = post;
	}
	
	/**
	 * Inner non-static class, so each instance is tied to a HttpHelper; statusCode stays 0 until a
	 * response or failure sets it.
	 */
	public class HttpResult {
		
		public static final int STATUS_CODE_OK = 200;
		public static final int STATUS_CODE_NOMODIFY = 304;
		/**
		 * Codes from 601 mark local failures and sit outside the range of HTTP status codes.
		 */
		public static final int STATUS_CODE_TIME_OUT = 601;
		public static final int STATUS_CODE_UNKNOW_HOST = 602;
		public static final int STATUS_CODE_UNKNOW = 603;
		public static final int STATUS_CODE_NOCONTENT = 604;

		public int statusCode;
		/**
		 * message is set by connect and entity only by getHttpEntity; lastModified is filled only
		 * from a 200 response that carries the header.
		 */
		public String message;
		public String lastModified;
		public HttpEntity entity;
	}

}
