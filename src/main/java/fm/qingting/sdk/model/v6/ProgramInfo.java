/*
 * Serves as the abstract base for programs: it keeps the fields common to live and on-demand
 * programs together with their download state. Subclasses supply playback and download URLs and
 * the live flag. A new program expires 24 hours after it is created. The download file path comes
 * from the last segment of mDownloadPath, and the file size is estimated from the duration when no
 * size is set.
 */
package fm.qingting.sdk.model.v6;

import android.content.Context;

import fm.qingting.sdk.model.download.v6.DownloadHelper;

import java.io.File;

public abstract class ProgramInfo extends BaseInfo implements ContentInterface, DownloadInterface {

    public static final String NO_PLAY_URL = "NO_PLAY_URL";
    private static final long serialVersionUID = 1L;
    private String mChannelId;
    private String mProgramId;
    private String mCategoryId;
    private String mTitle;
    private String mDisplayName;
    private String mSmallThumb;
    private String mMediumThumb;
    private String mLargeThumb;
    private String mDisplayAvatarUrl;
    private String mDescription;
    private double mDuration;
    private long mChatGroupId;
    /**
     * Zero means unknown; getFileSize then replaces it with an estimate based on duration.
     */
    private int mFileSize;

    // Download related
    private int mDownloadFileSize;
    private DownloadHelper.DownloadState mDownloadState;
    private String mDownloadPath;
    /**
     * Written as a side effect of getDownloadFilePath and not read in this class.
     */
    private String mDownloadFilePath;

    public ProgramInfo() {
        // 24 × 3600 × 1000 = 86,400,000 ms, so the expiry is set one day after construction, using
        // the inherited mExpiredTime.
        this.mExpiredTime = System.currentTimeMillis() + 24 * 3600 * 1000;
    }

    @Override
    public String getCategoryId() {
        return mCategoryId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public long getChatGroupId() {
        return mChatGroupId;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getDisplayAvatarUrl() {
        return mDisplayAvatarUrl;
    }

    @Override
    public String getDisplayName() {
        // A null, empty or whitespace-only display name falls back to the title, which itself may
        // be null.
        return mDisplayName == null || mDisplayName.trim().isEmpty() ? getTitle() : mDisplayName;
    }

    @Override
    public String getDownloadFilePath() {
        // Returns null when mDownloadPath is null or blank. Otherwise it keeps the text after the
        // last "/" and places it under DownloadHelper.DOWNLOAD_DIRECTORY. For example,
        // "media/a/b.m4a" gives DOWNLOAD_DIRECTORY + separator + "b.m4a". A path without "/" is
        // used whole.
        String path = null;
        if (this.mDownloadPath != null && !this.mDownloadPath.trim().isEmpty()) {
            final String[] tmpStr = this.mDownloadPath.split("/");
            mDownloadFilePath = tmpStr[tmpStr.length - 1];
            path = DownloadHelper.DOWNLOAD_DIRECTORY + File.separator + mDownloadFilePath;
        }
        return path;
    }

    @Override
    public int getDownloadFileSize() {
        return mDownloadFileSize;
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }

    @Override
    public DownloadHelper.DownloadState getDownloadState() {
        return mDownloadState;
    }

    @Override
    public abstract String getDownloadUrl(Context context, int quality);

    public double getDuration() {
        return mDuration;
    }

    @Override
    public int getFileSize() {
        // Estimates the size as duration × 3000 (24 × 125); a 60.0 duration gives 180,000. The
        // value is cached once it is non-zero, so a later setDuration does not change it. A zero
        // duration keeps it at 0, and the estimate is then repeated on each call.
        if (mFileSize == 0) {
            mFileSize = (int) (getDuration() * 24 * 125);
        }
        return mFileSize;
    }

    public String getLargeThumb() {
        return mLargeThumb;
    }

    public String getMediumThumb() {
        return mMediumThumb;
    }

    /**
     * Implementations pick a stream for the quality value; OnDemandProgramInfo, for one, maps 0, 1
     * and anything else to low, mid and high.
     */
    public abstract String getPlayUrl(Context context, int quality);

    public String getProgramId() {
        return mProgramId;
    }

    public String getSmallThumb() {
        return mSmallThumb;
    }

    public String getTitle() {
        return mTitle;
    }

    public abstract boolean isLive();

    public void setCategoryId(final String mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public void setChannelId(final String mChannelId) {
        this.mChannelId = mChannelId;
    }

    public void setChatGroupId(final long chatGroupId) {
        this.mChatGroupId = chatGroupId;
    }

    public void setDescription(final String mDescription) {
        this.mDescription = mDescription;
    }

    public void setDisplayAvatarUrl(final String mDisplayAvatarUrl) {
        this.mDisplayAvatarUrl = mDisplayAvatarUrl;
    }

    public final void setDisplayName(final String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    @Override
    public void setDownloadFileSize(final int mDownloadFileSize) {
        this.mDownloadFileSize = mDownloadFileSize;
    }

    public void setDownloadPath(final String mDownloadPath) {
        this.mDownloadPath = mDownloadPath;
    }

    @Override
    public void setDownloadState(final DownloadHelper.DownloadState mDownloadState) {
        this.mDownloadState = mDownloadState;
    }

    public void setDuration(final double duration) {
        this.mDuration = duration;
    }

    @Override
    public void setFileSize(final int mFileSize) {
        this.mFileSize = mFileSize;
    }

    public void setLargeThumb(final String mLargeThumb) {
        this.mLargeThumb = mLargeThumb;
    }

    public void setMediumThumb(final String mMediumThumb) {
        this.mMediumThumb = mMediumThumb;
    }

    public void setProgramId(final String mProgramId) {
        this.mProgramId = mProgramId;
    }

    public void setSmallThumb(final String mSmallThumb) {
        this.mSmallThumb = mSmallThumb;
    }

    public void setTitle(final String mTitle) {
        this.mTitle = mTitle;
    }
}
