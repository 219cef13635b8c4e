/*
 * Runs blocking HTTP GETs for the download threads through one shared, lazily built client whose
 * pooled, thread-safe connection manager lets several threads call it at once. getHttpEntity turns
 * each request into an HttpResult: the HTTP status and the unread entity on success, or an
 * ErrorCode value and no entity when the request throws an IOException. The caller reads the
 * entity's stream, and the pool keeps the connection until that entity is consumed.
 */
package fm.qingting.sdk.player.download;

import android.util.Log;

import fm.qingting.sdk.player.download.DownloadResponse.ErrorCode;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The http client of the download threads: one GET per call, the entity left for the caller to
 * read.
 */
class DownloadHttpHelper
{
    private static final String TAG = "QTDownload";
    /**
     * 10 000 ms, used both to open the connection and as the longest wait between bytes read.
     */
    private static final int TIME_OUT = 1000 * 10;

    private static DownloadHttpHelper mInstance;

    private HttpClient mHttpClient;

    private DownloadHttpHelper()
    {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
        HttpConnectionParams.setSoTimeout(params, TIME_OUT);
        // Built only to borrow its default scheme registry (http and https) for the thread-safe
        // connection manager below.
        DefaultHttpClient client = new DefaultHttpClient(params);
        mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
                client.getConnectionManager().getSchemeRegistry()), params);
    }

    public static synchronized DownloadHttpHelper getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new DownloadHttpHelper();
        }
        return mInstance;
    }

    public HttpResult getHttpEntity(String url)
    {
        HttpResult ret = new HttpResult();
        try
        {
            HttpResponse response = mHttpClient.execute(new HttpGet(url));
            ret.statusCode = response.getStatusLine().getStatusCode();
            ret.entity = response.getEntity();
        }
        catch (IOException e)
        {
            // Both timeout kinds map to TIME_OUT, and any other IOException except an unknown host
            // falls to UNKONW. Exceptions that are not IOExceptions, such as a malformed url
            // rejected by HttpGet, are not caught here.
            if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException)
                ret.statusCode = ErrorCode.TIME_OUT;
            else if (e instanceof UnknownHostException)
                ret.statusCode = ErrorCode.UNKONW_HOWT;
            else
                ret.statusCode = ErrorCode.UNKONW;
            Log.e(TAG, "url: " + url + "; reason: " + e.getMessage());
        }
        return ret;
    }

    public class HttpResult
    {
        public int statusCode;
        public HttpEntity entity;
    }
}
