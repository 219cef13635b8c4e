/*
 * Carries one status report for a DownloadRequest to its download listener: a
 * DownloadHelper.DownloadState value, a code that is either an ErrorCode value or the status
 * passed through from the HTTP helper, a progress percent and the cache path. DownloadRunnable
 * builds a new one for each report.
 */
package fm.qingting.sdk.player.download;

public class DownloadResponse
{
    private DownloadRequest mRequest;
    private int mStateCode;
    private int mDownloadState;
    private int mDownloadProgress;
    private String mCachePath;
    
    public DownloadResponse(DownloadRequest request)
    {
        mRequest = request;
        // A fresh response stands for a started, successful download until the setters change it;
        // progress stays 0 and the cache path null.
        mStateCode = ErrorCode.OK;
        mDownloadState = DownloadHelper.DownloadState.STATE_STARTED;
    }

    /**
     * 下载文件的缓存路径,可能为NULL.
     * 
     * @return 缓存路径
     */
    public String getCachePath()
    {
        // Null on every progress report, and on state reports sent before a path was chosen, such
        // as when no SD card is mounted.
        return mCachePath;
    }
    
    public int getDownloadProgress()
    {
        return mDownloadProgress;
    }
    
    /**
     * @return 已来源DownloadRequest对象
     */
    public DownloadRequest getDownloadRequest()
    {
        return mRequest;
    }
    
    public int getDownloadState()
    {
        return mDownloadState;
    }

    public int getStateCode()
    {
        return mStateCode;
    }

    public void setCachePath(String cachePath)
    {
        mCachePath = cachePath;
    }

    public void setDownloadProgress(int downloadProgress)
    {
        mDownloadProgress = downloadProgress;
    }

    public void setDownloadState(int downloadState)
    {
        mDownloadState = downloadState;
    }

    public void setStateCode(int stateCode)
    {
        mStateCode = stateCode;
    }

    /**
     * 可能的错误代码列表
     *
     */
    public class ErrorCode
    {
        /** 协议请求超时 **/
        public static final int TIME_OUT = 601;
        /** 成功 **/
        public static final int OK = 600;
        /** IO错误 **/
        public static final int IO_ERROR = 605;
        /** 未知错误,有数据上来,但没有通过判断 **/
        public static final int UNKONW_HOWT = 602;
        /** 未知错误 **/
        public static final int UNKONW = 603;
        /** 没有内容 **/
        public static final int NOCONTENT = 604;
        /** 没有存储卡 **/
        public static final int NO_SDCARD = 606;
        /** 没有空间 **/
        public static final int NO_SPACE = 607;
    }
}
