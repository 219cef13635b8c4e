/*
 * Performs one download on a pool thread: it fetches the HTTP entity, retrying on timeout, picks
 * the local cache file, checks storage and any earlier partial file, then streams the body into
 * the file in append mode. Each state change and each chunk's progress becomes a DownloadResponse
 * posted to the shared main-thread handler, which calls the request's download listener. A failed
 * transfer deletes the cache file.
 */
package fm.qingting.sdk.player.download;

import android.os.Message;
import android.util.Log;

import fm.qingting.exception.QtException;
import fm.qingting.sdk.player.download.DownloadHelper.DownloadState;
import fm.qingting.sdk.player.download.DownloadResponse.ErrorCode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpEntity;

class DownloadRunnable implements Runnable
{
    /*
     * 负责下载文件
     * 
     * 回调和发布消息都应该使用mMainHandler!
     */

    // Handler
    private static final MainHandler mMainHandler = new MainHandler();
    private DownloadRequest mRequest;
    /**
     * Stays null until storage is confirmed; every state report carries its current value.
     */
    private String cachePath=null;

    private final String TAG = "QTDownload";
    /**
     * Message kinds understood by MainHandler; MSG_PROGRESS expects a map rather than a
     * DownloadResponse.
     */
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_STATE = 2;

    public DownloadRunnable(DownloadRequest request)
    {
        mRequest = request;
    }

    /**
     * Progress goes out as a MSG_STATE response with STATE_PROGRESS, so it reaches the download
     * listener rather than the progress listener; nothing is sent without a download listener.
     */
    private void dispatchDownloadProgress(int progress)
    {
        // 回调
        if (mRequest.getOnDownloadListener() != null)
        {
            DownloadResponse response = new DownloadResponse(mRequest);
            response.setDownloadState(DownloadState.STATE_PROGRESS);
            response.setStateCode(ErrorCode.OK);
            response.setDownloadProgress(progress);
            Message msg = mMainHandler.obtainMessage(MSG_STATE, response);
            mMainHandler.sendMessage(msg);
        }
    }

    /**
     * Without a download listener no report is built, but the download itself still runs.
     */
    private void dispatchDownloadState(int state, int stateCode)
    {
        // 回调
        if (mRequest.getOnDownloadListener() != null)
        {
            Log.d(TAG, "dispatchDownloadState: " + state + " Error Code " + stateCode);
            DownloadResponse response = new DownloadResponse(mRequest);
            response.setDownloadState(state);
            response.setStateCode(stateCode);
            response.setCachePath(cachePath);
            Message msg = mMainHandler.obtainMessage(MSG_STATE, response);
            mMainHandler.sendMessage(msg);
        }
    }

    public void run()
    {
        DownloadHttpHelper.HttpResult  result;
        int count = 0;
        while (true)
        {
            // 超时重新请求
            result = DownloadHttpHelper.getInstance().getHttpEntity(mRequest.getSrcUrl());
            // A TIME_OUT on the first or second attempt retries, so at most three requests are
            // made and the last result is kept whatever it is.
            ++count;
            if (result.statusCode == ErrorCode.TIME_OUT && count < 3)
            {
                continue;
            }
            else
            {
                break;
            }
        }

        if (result.statusCode == 200)
        {
            HttpEntity httpEntity = result.entity;
            if (FileHelper.hasSDCard() == false)
            {
                dispatchDownloadState(DownloadState.STATE_FAILED, ErrorCode.NO_SDCARD);
            }
            else
            {
                // Previews use a file name ending in the preview length, so a preview never
                // resumes into or overwrites the full file.
                if (mRequest.getIsPartial())
                    cachePath = FileHelper.getPreviewFilePath(mRequest.getFolder(), mRequest.getProgramId(),
                            mRequest.getPreviewLength());
                else
                    cachePath = FileHelper.getFilePath(mRequest.getFolder(), mRequest.getProgramId());
                Log.d(TAG, "Will download: " + mRequest.getSrcUrl() + " at " + cachePath);
                File cacheFile = new File(cachePath);

                // The existing file's size is the resume point; a missing file gives 0.
                int localLength = (int) cacheFile.length();
                // getContentLength is negative when the length is unknown, which makes any
                // existing file count as longer and get deleted below.
                int contentLength = (int) httpEntity.getContentLength();
                // 有足够的空间来下载?
                if (FileHelper.hasFree(contentLength) == false)
                {
                    Log.d(TAG, "Download Status: " + DownloadState.STATE_FAILED + " Error Code " + ErrorCode.NO_SPACE);
                    dispatchDownloadState(DownloadState.STATE_FAILED, ErrorCode.NO_SPACE);
                }
                else
                {
                    // A local file longer than the content cannot be a prefix of it, so it is
                    // discarded and the download starts from zero.
                    if (localLength > contentLength)
                    {
                        // 本地文件损坏
                        cacheFile.delete();
                        localLength = 0;
                    }
                    else if (localLength == contentLength)
                    {
                        // 已经下载完成了,不必重复下载
                        Log.d(TAG, "Download Status: " + DownloadState.STATE_COMPLETED + " Error Code " + ErrorCode.OK);
                        // An equal length means the file is already complete, so the run ends with
                        // a COMPLETED report and no stream is opened.
                        dispatchDownloadState(DownloadState.STATE_COMPLETED, ErrorCode.OK);
                        return;
                    }

                    BufferedInputStream bis = null;
                    BufferedOutputStream bos = null;
                    try
                    {
                        bis = new BufferedInputStream(httpEntity.getContent());
                        // Append mode keeps the bytes already on disk so new data continues after
                        // them.
                        bos = new BufferedOutputStream(new FileOutputStream(cacheFile, true));
                        // 开始下载
                        dispatchDownloadState(DownloadState.STATE_STARTED, ErrorCode.OK);
                        // 断点续传处理
                        long skipSize = -1;
                        long actualSkipSize = 0;
                        // Discards the first localLength bytes of the response so appended data
                        // lines up with the file; skip may return fewer bytes than asked, and a
                        // return of 0 ends the loop.
                        while (actualSkipSize < localLength && skipSize != 0)
                        {
                            skipSize = localLength - actualSkipSize;
                            skipSize = bis.skip(skipSize);
                            actualSkipSize += skipSize;
                        }

                        byte[] buf = new byte[1024];
                        int tmpBytes = -1;
                        // 总长度
                        contentLength=(int) (contentLength*mRequest.getPrecent());
                        // 当前下载进度
                        int tmpPrecent = 0;
                        int precent = 0;
                        while ((tmpBytes = bis.read(buf, 0, buf.length)) != -1)
                        {
                            bos.write(buf, 0, tmpBytes);
                            localLength += tmpBytes;
                            // Example: 1000 bytes with fraction 0.5 gives a target of 500; after a
                            // 512-byte chunk the percent computes to 102 and is clamped to 100.
                            tmpPrecent = (int) ((localLength * 100.0f) / contentLength);
                            tmpPrecent = (tmpPrecent > 100) ? 100 : tmpPrecent;
                            precent = tmpPrecent;
                            dispatchDownloadProgress(precent);

                            // The target only applies when the length is positive; otherwise
                            // reading runs to the end of the stream. The whole last chunk is
                            // written first, so the file may pass the target slightly.
                            if (contentLength > 0 && (localLength >= contentLength || precent >= 100))
                            {
                                // 已达到目标长度
                                break;
                            }
                        }

                        // 完成
                        dispatchDownloadState(DownloadState.STATE_COMPLETED, ErrorCode.OK);

                    }
                    catch (Exception e)
                    {
                        // Any failure while streaming is wrapped with the path and both lengths,
                        // reported as IO_ERROR, and the partial file is deleted, so the next run
                        // starts from zero.
                        QtException qte = new QtException("DownloadHelper.run()", 196609, e,
                                Arrays.asList(cachePath,String.valueOf(localLength),String.valueOf(contentLength)));
                        qte.printStackTrace();
                        dispatchDownloadState(DownloadState.STATE_FAILED, ErrorCode.IO_ERROR);
                        Log.d(TAG, "Download Status: " + DownloadState.STATE_COMPLETED + " Error Code " + ErrorCode.OK);
                        // 为未下载完成的数据删除掉.
                        FileHelper.delete(cachePath);
                    }
                    finally
                    {
                        try
                        {
                            if (bis != null)
                                bis.close();
                            if (bos != null)
                                bos.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        else
        {
            if (result.entity != null)
            {
                try
                {
                    // For non-200 results the entity is drained, its errors ignored, and the raw
                    // status code is passed on as the state code.
                    result.entity.consumeContent();
                }
                catch (IOException ignored)
                {
                }
            }
            dispatchDownloadState(DownloadState.STATE_FAILED, result.statusCode);
        }
    }
}
