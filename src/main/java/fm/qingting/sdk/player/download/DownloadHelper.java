/*
 * Entry point for downloads: download wraps a request in a DownloadRunnable and queues it on the
 * shared DownloadThreadHelper pool, and the runnable later reports back through the request's
 * listener on the main thread. The file checks pass straight through to FileHelper.
 */
package fm.qingting.sdk.player.download;

public class DownloadHelper
{
    /*
     *
     * 下载辅助方法,完成下载,删除,检查文件功能.
     *
     */

    public static interface IOnDownloadListener
    {
        /**
         * 下载状态回调.
         *
         * @param response
         *            回复内容(下载状态,缓存路径)
         */
        public void onDownload(DownloadResponse response);
    }

    public static interface IOnProgressListener
    {
        public void onProgress(int precent);
    }

    /**
     * 下载可能状态列表
     *
     */
    public class DownloadState
    {
        /** 已经开始 **/
        public static final int STATE_STARTED = 1;
        /** 完成下载 **/
        public static final int STATE_COMPLETED = 2;
        /** 下载失败 **/
        public static final int STATE_FAILED = 3;
        /** 下载中 **/
        public static final int STATE_PROGRESS = 4;
    }

    /**
     * 检查文件存在与否.
     *
     * @param urlPath
     *            缓存文件地址
     * @return 存在则返回true,否则false
     */
    public static boolean isExist(String urlPath)
    {
        // Returns false whenever external storage is not mounted, even if the path exists.
        return FileHelper.isExist(urlPath);
    }

    public static void delete(String filePath)
    {
        // For a directory path, only the files inside are removed and the directories stay.
        FileHelper.delete(filePath);
    }
    
    /**
     * 执行下载请求.
     * 
     * @param request
     *            请求内容
     */

    public static void download(DownloadRequest request)
    {
        // A null request is ignored, so no listener is called for it.
        if (request != null) {
            DownloadThreadHelper.getInstance().execute(
                    new DownloadRunnable(request));
        }
    }

}
