/*
 * Provides one shared thread pool for all downloads, created on the first getInstance call, with
 * setters that raise values below fixed minimums.
 */
package fm.qingting.sdk.player.download;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadThreadHelper extends ThreadPoolExecutor
{
    private static DownloadThreadHelper mInstance;

    private DownloadThreadHelper()
    {
        // With an unbounded queue, tasks beyond the 10 core threads wait in the queue, so the pool
        // does not grow toward the maximum of 20.
        super(10, 20, 6, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static DownloadThreadHelper getInstance()
    {
        // 一把简单的单例模式
        if (mInstance == null)
        {
            mInstance = new DownloadThreadHelper();
        }
        return mInstance;
    }

    public void setCorePoolSize(int corePoolSize)
    {
        // Values below 2 become 2; the other setters raise keep-alive below 6 seconds and maximum
        // below 4 the same way.
        corePoolSize = (corePoolSize < 2) ? 2 : corePoolSize;
        super.setCorePoolSize(corePoolSize);
    }

    public void setKeepAliveTime(int keepAliveTime)
    {
        keepAliveTime = (keepAliveTime < 6) ? 6 : keepAliveTime;
        super.setKeepAliveTime(keepAliveTime, TimeUnit.SECONDS);
    }

    public void setMaximumPoolSize(int maximumPoolSize)
    {
        maximumPoolSize = (maximumPoolSize < 4) ? 4 : maximumPoolSize;
        super.setMaximumPoolSize(maximumPoolSize);
    }

}
