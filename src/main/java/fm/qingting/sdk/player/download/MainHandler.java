/*
 * Runs download callbacks on the main thread: messages posted from pool threads are dispatched by
 * their what code to the matching listener.
 */
package fm.qingting.sdk.player.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

class MainHandler extends Handler
{

    public MainHandler()
    {
        // Binding to the main looper lets the static instance be created on any thread.
        super(Looper.getMainLooper());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void handleMessage(Message msg)
    {
        // Exceptions from a malformed message or from a listener are caught and dropped, so one
        // failing callback does not reach the main loop.
        try
        {
            // 回调中的异常一律忽略
            switch (msg.what)
            {
            case DownloadRunnable.MSG_PROGRESS:
            {
                // Expects a map with keys progress (an Integer) and listener; a missing progress
                // value throws and is swallowed.
                HashMap map = (HashMap) msg.obj;
                int progress = (Integer) map.get("progress");
                DownloadHelper.IOnProgressListener listener = (DownloadHelper.IOnProgressListener) map
                        .get("listener");
                if (listener != null)
                {
                    listener.onProgress(progress);
                }
                break;
            }

            case DownloadRunnable.MSG_STATE:
            {
                // Progress reports from DownloadRunnable arrive here too, as responses with
                // STATE_PROGRESS.
                DownloadResponse response = (DownloadResponse) msg.obj;
                if (response.getDownloadRequest().getOnDownloadListener() != null)
                {
                    response.getDownloadRequest().getOnDownloadListener().onDownload(response);
                }
                break;
            }

            default:
                break;
            }
        }
        catch (Exception e)
        {
        }
    }
};
