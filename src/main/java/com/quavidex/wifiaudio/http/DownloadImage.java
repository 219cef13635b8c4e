/*
 * Fetches an image over HTTP with a blocking Apache HttpClient GET and writes the body into the
 * image cache directory from Constants. downloadImageByUrl reads the whole response into memory,
 * hands the bytes to saveByteArrayToFile and returns true only when the status was 200 and the
 * write succeeded. Because the call blocks, it must run off Android's main thread. getInstance
 * keeps one shared instance.
 */
package com.quavidex.wifiaudio.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quavidex.wifiaudio.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadImage {
    private final static String TAG = "DownloadImage";

    private static DownloadImage mInstance = null;
    private Context mContext = null;
    private Handler mHandler = null;

    public DownloadImage(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Synchronized lazy creation: the first call fixes the context and handler, and later
     * arguments are ignored.
     */
    public synchronized static DownloadImage getInstance(Context context, Handler handler) {
        if (null == mInstance) {
            mInstance = new DownloadImage(context, handler);
        }
        return mInstance;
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

            byte[] buff = new byte[1024];
            int len = 0;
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
     * Returns false without touching the disk when the path is null. Missing parent directories
     * are created before writing, and a FileNotFoundException or IOException is printed and leaves
     * the result false.
     */
    private boolean saveByteArrayToFile(String filePathName, byte[] byteData) {
        boolean result = false;
        if (filePathName != null) {
            String realPathName = filePathName;
            int numC = 0;

            File file = new File(realPathName);
            while (file.exists()) {
                numC++;
                realPathName = filePathName + numC;
                file = new File(realPathName);
            }

            file.getParentFile().mkdirs();
            try {
                FileOutputStream outStream = new FileOutputStream(filePathName);
                outStream.write(byteData);
                outStream.close();
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * fileName is appended to Constants.IMAGE_CACHE_PATH with no separator added, so the two must
     * join into a valid path as given.
     */
    public boolean downloadImageByUrl(String url, String fileName) {
        log("downloadImageByUrl url = " + url + "  fileName:" + fileName);
        String filePathName = Constants.IMAGE_CACHE_PATH + fileName;

        HttpGet getRequest = null;
        getRequest = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        boolean result = false;
        try {
            HttpResponse response = httpClient.execute(getRequest);
            int returnCode = 0;
            returnCode = response.getStatusLine().getStatusCode();

            HttpEntity entity = response.getEntity();

            // The body is saved even when the status is not 200. For example, a 404 reply with a
            // body still writes a file but returns false.
            byte[] byteData = EntityUtils.toByteArray(entity);
            boolean saved = saveByteArrayToFile(filePathName, byteData);
            result = (returnCode == HttpStatus.SC_OK) && saved;
            log("downloadImageByUrl upload result = " + returnCode);
        } catch (Exception e) {
            // Network and parse errors are wrapped in an unchecked RuntimeException rather than
            // returned as false, so callers must catch it.
            throw new RuntimeException(e);
        }
        return result;
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
