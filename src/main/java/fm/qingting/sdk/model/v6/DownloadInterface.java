/*
 * Declares what a downloadable item must provide: a URL for a context and bitrate, a local file
 * path, and get/set pairs for file size, downloaded size and DownloadHelper state.
 */
package fm.qingting.sdk.model.v6;

import android.content.Context;

import fm.qingting.sdk.model.download.v6.DownloadHelper;

public interface DownloadInterface {
	public String getDownloadUrl(Context context, int bitrate);

	public String getDownloadFilePath();

	public void setDownloadFileSize(int downloadFileSize);

	public void setDownloadState(DownloadHelper.DownloadState downloadState);

	public DownloadHelper.DownloadState getDownloadState();

	public int getDownloadFileSize();

	public int getFileSize();

	public void setFileSize(int fileSize);
}
