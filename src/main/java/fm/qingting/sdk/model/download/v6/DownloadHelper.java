/*
 * Holds the download folder path, built from AppEnvironment's storage path plus QTRadioDownload, a
 * download-state enum and a lazily created shared instance.
 */
package fm.qingting.sdk.model.download.v6;

import fm.qingting.common.AppEnvironment;

import java.io.File;

public class DownloadHelper {

	public static final String DOWNLOAD_DIRECTORY = AppEnvironment.getStroageDirectoryPath() + File.separator + "QTRadioDownload";
	
	public enum DownloadState {
		UNDOWNLOAD,
		PREPARED,
		DOWNLOADING,
		DOWNLOADED,
		PAUSED,
		FAILED,
	}
	
	private static DownloadHelper instance = null;
	public static DownloadHelper getInstance() {
		if (instance == null) {
			instance = new DownloadHelper();
		}
		return instance;
	}
}
