/*
 * Holds what one download needs: the source URL, the program id used as file name, the target
 * folder, whether only a preview is fetched, what fraction of the content to fetch, and the two
 * listeners. DownloadRunnable reads these through the getters when it runs on a pool thread.
 */
package fm.qingting.sdk.player.download;

public class DownloadRequest
{
    private boolean mIsPartial;
    private String mSrcUrl;
    private String mProgramId;
    /**
     * Only used to build the preview file name when mIsPartial is true.
     */
    private int mPreviewSecond;
    /**
     * Fraction of the content length to download; 1 means the whole file, and 0.5 stops once half
     * of the reported length is written.
     */
    private float mPrecent;
    private String mFolder;
    
    private DownloadHelper.IOnDownloadListener mDownloadListener;
    private DownloadHelper.IOnProgressListener mProgressListener;

    /**
     * 下载请求.
     * 
     * @param programId
     *            节目ID,唯一fliename
     * @param srcUrl
     *            下载地址
     */
    public DownloadRequest(String programId, String srcUrl)
    {
        mProgramId = programId;
        mSrcUrl = srcUrl;
        // The folder is copied from FileHelper at construction time, so a later
        // FileHelper.setDownloadFolder does not change this request.
        mFolder = FileHelper.getDownloadFolder();
        mPrecent = 1;
        // Creates the folder under external storage if it is missing, replacing a plain file of
        // the same name.
        FileHelper.checkFolder(mFolder);
    }

    public String getFolder()
    {
        return mFolder;
    }
    
    public boolean getIsPartial()
    {
        return mIsPartial;
    }

    public DownloadHelper.IOnDownloadListener getOnDownloadListener()
    {
        return mDownloadListener;
    }

    public DownloadHelper.IOnProgressListener getOnProgressListener()
    {
        return mProgressListener;
    }

    public float getPrecent()
    {
        return mPrecent;
    }

    public int getPreviewLength()
    {
        return mPreviewSecond;
    }

    public String getProgramId()
    {
        return mProgramId;
    }

    public String getSrcUrl()
    {
        return mSrcUrl;
    }

    /**
     * 设置下载目录,默认为FileHelper.getDownloadFolder().
     * 
     * @param folder
     *            下载目录
     */
    public void setFolder(String folder)
    {
        mFolder = folder;
        FileHelper.checkFolder(mFolder);
    }

    /**
     * 设置是否为部分下载
     * @param isPartial
     */
    public void setIsPartial(boolean isPartial)
    {
        mIsPartial = isPartial;
    }
    
    /**
     * 设置下载完成回调.
     *
     * @param listener
     *            下载完成回调
     */
    public void setOnDownloadListener(DownloadHelper.IOnDownloadListener listener)
    {
        mDownloadListener = listener;
    }

    /**
     * 设置下载状况回调.
     *
     * @param listener
     *            下载进度回调
     */
    public void setOnProgressListener(DownloadHelper.IOnProgressListener listener)
    {
        mProgressListener = listener;
    }

    public void setPrecent(float precent)
    {
        mPrecent = precent;
    }

    public void setPreviewLength(int previewSecond)
    {
        mPreviewSecond = previewSecond;
    }

}
